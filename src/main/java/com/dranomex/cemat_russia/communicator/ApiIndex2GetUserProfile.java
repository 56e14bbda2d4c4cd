/*
 * Retrofit GET call that fetches a profile from index2.php by exposition id and a scanned code,
 * with format fixed to ALL.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiIndex2GetUserProfile
{
	@GET("/index2.php?method=get_user_profile&format=ALL") Call<RawIndex2GetUserProfile> getUserProfile(@Query("expo_id") long expoId, @Query("code") String scan);
}
