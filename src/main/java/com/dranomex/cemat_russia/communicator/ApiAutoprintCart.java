/*
 * Asks the server to print a cart through GET autoprint_cart; expo_id and printzone are boxed, so
 * a null leaves either one out of the query string.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAutoprintCart {

    @GET("/index.php?method=autoprint_cart")
    Call<RawApiAnswer> apiAutoprintCart(@Query("expo_id") Long expo_id,
                                        @Query("code") String code,
                                        @Query("datecheck") String datecheck,
                                        @Query("lang") String lang,
                                        @Query("printzone") Integer printzone
    );

}
