/*
 * Stores one answer to a survey question through GET add_survey_answer, identifying company, expo,
 * survey and question by numeric id and the respondent by cart key.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddSurveyAnswer {

    /**
     * Selected values travel as one string; a null string, such as an empty value_other, is
     * omitted from the URL.
     */
    @GET("/index.php?method=add_survey_answer")
    Call<RawApiAnswer> apiAddSurveyAnswer(  @Query("comp_id") long comp_id,
                                            @Query("expo_id") long expo_id,
                                            @Query("survey_id") long survey_id,
                                            @Query("cartkey") String cartkey,
                                            @Query("question_id") long question_id,
                                            @Query("values") String values,
                                            @Query("value_other") String value_other,
                                            @Query("datecheck") String datecheck,
                                            @Query("lang") String lang
    );

}
