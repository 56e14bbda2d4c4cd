/*
 * Deletes a program question by its id through GET del_program_question and returns a generic
 * RawApiAnswer.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiDelProgramQuestion {

    @GET("/index.php?method=del_program_question")
    Call<RawApiAnswer> delProgramQuestion(
            @Query("question_id") long question_id
    );

}
