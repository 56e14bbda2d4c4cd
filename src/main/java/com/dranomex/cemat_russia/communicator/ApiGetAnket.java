/*
 * Fetches the anket data for one exposition id through GET get_anket.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAnket {

    @GET("/index.php?method=get_anket")
    Call<RawGetAnket> getAnket(@Query("expo_id") long expo_id
    );

}
