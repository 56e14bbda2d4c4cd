/*
 * Retrofit GET call that updates favourite program items in bulk. The ids go as one
 * comma-separated string, and mode passes through as an int.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiUpdFavProgram
{
	@GET("/index.php?method=upd_fav_program") Call<RawApiAnswer> apiUpdFavProgram(@Query("expo_id") long expoId,
																						  @Query("program_ids") String progamIdsSeparatedByComma,
																						  @Query("mode") int mode);
}
