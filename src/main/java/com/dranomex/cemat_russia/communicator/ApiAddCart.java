/*
 * Retrofit contract for cart creation: two variants of add_cart and one of add_preregistered, all
 * GET requests whose data travels in the query string.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ApiAddCart {

    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCart(@Query("email") String email,
                                  @Query("lastname") String lastname,
                                  @Query("firstname") String firstname,
                                  @Query("secondname") String secondname,
                                  @Query("cartkey") String cartkey,
                                  @Query("datecheck") String datecheck,
                                  @Query("mobilephone") String mobilephone,
                                  @Query("expo_id") Integer expo_id,
                                  @Query("city") String city,
                                  @Query("company") String company,
                                  @Query("post") String post,
                                  @Query("email_biz") String email_biz,
                                  @Query("website") String website,
                                  @Query("regtype") String regtype,
                                  @Query("visitor_status_id") String visitor_status_id,
                                  @Query("phone") String phone
    );

    /**
     * Same add_cart method, but the caller chooses the fields: each map entry becomes one query
     * parameter after method=add_cart.
     */
    @GET("/index.php?method=add_cart")
    Call<RawApiAnswer> apiAddCartSyngenta(@QueryMap Map<String, String> qmap
    );

    /**
     * регистрация самостоятельная
     */
    @GET("/index.php?method=add_preregistered")
    Call<RawApiAnswer> apiAddCartSelfReg(@QueryMap Map<String, String> qmap
    );

}
