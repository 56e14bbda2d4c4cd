/*
 * Sends one free-text message as the msg query parameter of add_message and reads a RawApiAnswer.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMessage {

    @GET("/index.php?method=add_message")
    Call<RawApiAnswer> addMessage(@Query("msg") String msg
    );

}
