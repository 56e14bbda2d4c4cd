/*
 * Retrofit contract that posts an appointment as a multipart form to /index.php. The method name,
 * credentials, device key, language, expo, staff, time range, target, place and comments each go
 * as their own text part, plus one file part.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiAddAppointment {

    @Multipart
    @POST("/index.php")
    Call<RawAddAppointment> apiAddAppointment(@Part("method") RequestBody method,
                                                  @Part("api") RequestBody api,
                                                  @Part("app") RequestBody app,
                                                  @Part("lgn") RequestBody lgn,
                                                  @Part("pswd") RequestBody pswd,
                                                  @Part("devicekey") RequestBody devicekey,
                                                  @Part("lang") RequestBody lang,
                                                  @Part("expo_id") RequestBody expo_id,
                                                  @Part("staff_id") RequestBody staff_id,
                                                  @Part("dtstart") RequestBody dtstart,
                                                  @Part("dtend") RequestBody dtend,
                                                  @Part("target_id") RequestBody target_id,
                                                  @Part("place_id") RequestBody place_id,
                                                  @Part("comments") RequestBody comments,
                                                  @Part MultipartBody.Part fileN

    );
}
