/*
 * Lists manager meetings for one date, passed as a preformatted string to GET get_manager_meets.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetManagerMeets {

    @GET("/index2.php?method=get_manager_meets")
    Call<RawGetManagerMeets> getManagerMeets(@Query("date") String date
    );

}
