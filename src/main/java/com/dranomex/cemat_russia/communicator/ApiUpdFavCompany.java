/*
 * Retrofit GET call that updates favourite companies in bulk. The ids go as one comma-separated
 * string, and mode passes through as an int.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiUpdFavCompany
{
	@GET("/index.php?method=upd_fav_company") Call<RawApiAnswer> apiUpdFavCompany(@Query("expo_id") long expoId,
																						  @Query("company_ids") String companyIdsSeparatedByComma,
																						  @Query("mode") int mode);
}
