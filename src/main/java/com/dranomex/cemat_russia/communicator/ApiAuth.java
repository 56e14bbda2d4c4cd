/*
 * Logs in with lgn and pswd as query parameters of auth and parses the reply as RawAuth.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAuth {

    @GET("/index.php?method=auth")
    Call<RawAuth> auth(@Query("lgn") String lgn,
                       @Query("pswd") String pswd);

}
