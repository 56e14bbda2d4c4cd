/*
 * Loads the questions of one survey through GET get_survey_questions. Unlike most calls here, the
 * expo, company and survey ids are ints, so ids beyond the int range cannot be passed.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveyQuestions {

    @GET("/index.php?method=get_survey_questions")
    Call<RawGetSurveyQuestions> getSurveyQuestions(@Query("expo_id") int expo_id,
                                                   @Query("comp_id") int comp_id,
                                                   @Query("survey_id") int survey_id
    );

}
