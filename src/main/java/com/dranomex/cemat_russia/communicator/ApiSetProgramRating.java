/*
 * Retrofit GET call that sends an integer rating and a comment for one program item of an
 * exposition. Retrofit URL-encodes the comment into the query string.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiSetProgramRating
{
	@GET("/index.php?method=set_program_rating") Call<RawApiAnswer> apiSetProgramRating(@Query("expo_id") long expoId,
																							   @Query("program_id") long progrtamId,
																							   @Query("rating") int rating,
																							   @Query("comment") String comment);
}
