/*
 * Fetches data for several expositions at once. expo_ids and ds_names are single strings and
 * datestart is sent as text, so the caller formats all three.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpositionsData {

    @GET("/index.php?method=get_expositions_data")
    Call<RawGetExpositionsData> GetExpositionsData(@Query("expo_ids") String expo_ids,
                                                   @Query("ds_names") String ds_names,
                                                   @Query("datestart") String datestart
    );

}
