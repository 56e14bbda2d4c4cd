/*
 * Retrofit GET call that sends a confirmation status for one program item of an exposition. The
 * status id travels as a long.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetExpoProgramConfirm
{
	@GET("/index.php?method=set_expo_program_confirm") Call<RawApiAnswer> setExpoProgramConfirm(@Query("expo_id") long expoId,
																								   @Query("program_id") long progrtamId,
																								   @Query("status_id") long statusId);
}
