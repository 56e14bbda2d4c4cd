/*
 * Submits a question on a program item through GET add_program_question. The program, speaker and
 * pid_question ids are primitive longs, so they are always sent, with the text as question_text.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddProgramQuestion {

    @GET("/index.php?method=add_program_question")
    Call<RawAddProgramQuestion> addProgramQuestion(
            @Query("program_id") long program_id,
            @Query("speaker_id") long speaker_id,
            @Query("pid_question") long pid_question,
            @Query("question_text") String question_text
    );

}
