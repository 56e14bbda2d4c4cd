/*
 * Multipart POST to /index2.php that attaches an extra item to a meeting: a type, a value and a
 * file part, sent with credentials, device key, language, expo and meet ids, and datecheck.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiAddMeetExt {

    @Multipart
    @POST("/index2.php")
    Call<RawAddMeetExt> apiAddMeetExt(@Part("method") RequestBody method,
                                          @Part("api") RequestBody api,
                                          @Part("app") RequestBody app,
                                          @Part("lgn") RequestBody lgn,
                                          @Part("pswd") RequestBody pswd,
                                          @Part("devicekey") RequestBody devicekey,
                                          @Part("lang") RequestBody lang,
                                          @Part("expo_id") RequestBody expo_id,
                                          @Part("meet_id") RequestBody meet_id,
                                          @Part("type") RequestBody type,
                                          @Part("value") RequestBody value,
                                          @Part MultipartBody.Part fileN,
                                          @Part("datecheck") RequestBody datecheck

    );
}
