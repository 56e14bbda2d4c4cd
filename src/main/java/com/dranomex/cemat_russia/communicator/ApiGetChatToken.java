/*
 * Requests a chat token from a URL the caller supplies for a user id, sending the device id under
 * the devicekey key along with app, hash and lgn.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiGetChatToken {

    @GET()
    Call<RawGetChatToken> post(@Url String url,
                               @Query("user_id") long user_id,
                               @Query("devicekey") String android_id,
                               @Query("app") String app,
                               @Query("hash") String hash,
                               @Query("lgn") String lgn
    );

}
