/*
 * Loads one exposition's data by expo_id through GET get_exposition as RawGetExposition.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExposition {

    @GET("/index.php?method=get_exposition")
    Call<RawGetExposition> getExposition(@Query("expo_id") long expo_id
    );

}
