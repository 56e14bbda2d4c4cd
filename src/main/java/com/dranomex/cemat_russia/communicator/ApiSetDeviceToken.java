/*
 * Retrofit GET call on index2.php that registers a device token for an exposition.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetDeviceToken
{
	@GET("/index2.php?method=set_device_token") Call<RawApiAnswer> apiSetDeviceToken(@Query("expo_id") long expoId, @Query("token") String token);
}
