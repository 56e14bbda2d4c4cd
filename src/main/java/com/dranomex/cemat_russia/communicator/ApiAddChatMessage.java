/*
 * Posts a chat message as multipart form fields (expo, recipient, text, token, lgn) to a URL
 * supplied with each call.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiAddChatMessage {

    @Multipart
    @POST
    Call<RawAddChatMessage> post(@Url String url,
                                 @Part("expo_id") RequestBody expo_id,
                                 @Part("touser") RequestBody touser,
                                 @Part("msg") RequestBody msg,
                                 @Part("token") RequestBody token,
                                 @Part("lgn") RequestBody lgn
    );

}
