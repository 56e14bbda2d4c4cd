/*
 * Retrieves answer results for one program question of an exposition through GET
 * get_program_question_result, keyed by expo and question ids.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetQuizResults {
    /**
     * Результаты ответов на вопрос
     */
    @GET("/index.php?method=get_program_question_result")
    Call<RawGetQuizResults> apiGetQuizResults(@Query("expo_id") long expo_id,
                                              @Query("question_id") long question_id
    );

}
