/*
 * Lists the surveys of a company at an exposition through GET get_surveys, taking both ids as int.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetSurveys {

    @GET("/index.php?method=get_surveys")
    Call<RawGetSurveys> getSurveys(@Query("expo_id") int expo_id,
                                   @Query("comp_id") int comp_id
    );

}
