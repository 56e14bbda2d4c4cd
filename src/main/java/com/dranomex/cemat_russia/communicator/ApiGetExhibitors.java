/*
 * Downloads the exhibitor list of one exposition through GET get_exhibitors as RawGetExhibitors.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExhibitors {

    @GET("/index.php?method=get_exhibitors")
    Call<RawGetExhibitors> getExhibitors(@Query("expo_id") long expo_id);

}
