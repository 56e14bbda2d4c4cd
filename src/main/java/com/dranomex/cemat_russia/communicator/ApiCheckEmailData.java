/*
 * Looks up an email address within one exposition through GET check_email_data and returns the
 * result as RawCheckEmailData.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiCheckEmailData {

    @GET("/index.php?method=check_email_data")
    Call<RawCheckEmailData> checkEmailData( @Query("expo_id") long expo_id,
                                            @Query("email") String email
    );

}
