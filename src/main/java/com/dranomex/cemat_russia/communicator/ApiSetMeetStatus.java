/*
 * Retrofit GET call on index2.php that sets a meeting's status together with a message and a
 * datecheck string.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetMeetStatus
{
	@GET("/index2.php?method=set_meet_status") Call<RawApiAnswer> apiSetMeetStatus(@Query("meet_id") long meetId,
		@Query("status") long status,
		@Query("message") String message,
		@Query("datecheck") String datecheck);
}
