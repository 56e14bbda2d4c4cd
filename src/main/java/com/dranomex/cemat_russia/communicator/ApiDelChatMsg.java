/*
 * Deletes a chat message by id through a multipart POST to a URL the caller supplies, sending
 * token and lgn as form fields beside the id.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiDelChatMsg {

    @Multipart
    @POST
    Call<RawApiAnswer> post(@Url String url,
                                    @Part("id") RequestBody id,
                                    @Part("token") RequestBody token,
                                    @Part("lgn") RequestBody lgn
    );

}
