/*
 * Retrofit GET call that asks the server to reset the password for an email; the fixed lgn and
 * pswd values are written into the path.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiResetPass
{
	@GET("/index.php?method=reset_pass&lgn=mobile_app&pswd=API_PASSWORD")
	Call<RawApiAnswer> resetPass(@Query("email") String email);
}
