/*
 * Retrofit interface for reading and writing a user profile over HTTP GET on index.php. The read
 * call looks the profile up by email. The write call sends each editable field as its own query
 * parameter and gets back only the common answer fields.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetUserProfile
{
	@GET("/index.php?method=get_user_profile") Call<RawGetUserProfile> getUserProfile(@Query("email") String email);
	/**
	 * Retrofit leaves out any String parameter passed as null, so only non-null text fields reach
	 * the server. The five ids always go as decimal longs.
	 */
	@GET("/index.php?method=set_user_profile") Call<RawApiAnswer> setUserProfile(
		@Query("lastname") String lastname,
		@Query("firstname") String firstname,
		@Query("secondname") String secondname,
		@Query("mobilephone") String mobilephone,
		@Query("city") String city,
		@Query("company") String company,
		@Query("post") String post,
		@Query("phone") String phone,
		@Query("whatsapp") String whatsapp,
		@Query("telegram") String telegram,
		@Query("view_contacts") String view_contacts,
		@Query("website") String website,
		@Query("company_info") String company_info,
		@Query("user_info") String user_info,
		@Query("gender_id") long gender_id,
		@Query("country_id") long country_id,
		@Query("region_id") long region_id,
		@Query("staffcount_id") long staffcount_id,
		@Query("influence_id") long influence_id

	);
}
