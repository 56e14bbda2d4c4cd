/*
 * Downloads a file from a URL the caller supplies, with lgn, pswd and devicekey appended as query
 * parameters.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiDownloadFile {

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url,
                                    @Query("lgn") String lgn,
                                    @Query("pswd") String pswd,
                                    @Query("devicekey") String devicekey
    );

}
