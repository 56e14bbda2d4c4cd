/*
 * Retrofit multipart POST to index.php that uploads an avatar file. Method, api, app, login,
 * password, device key, language and avatar parameters each go as their own RequestBody part next
 * to the file part. The answer is read as RawAddMeetExt, so it carries meet_ext_id and file beside
 * the common fields.
 */
package com.dranomex.cemat_russia.communicator;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiUpdUserAvatar
{
	@POST("/index.php") @Multipart Call<RawAddMeetExt> apiUpdUserAvatar(
															 @Part("method") RequestBody api_method,
															 @Part("api") RequestBody api_api,
															 @Part("app") RequestBody api_app,
															 @Part("lgn") RequestBody api_lgn,
															 @Part("pswd") RequestBody api_pswd,
															 @Part("devicekey") RequestBody api_devicekey,
															 @Part("lang") RequestBody api_lang,
															 @Part("avatar_params") RequestBody api_params,
															 @Part MultipartBody.Part avatar

	);
}
