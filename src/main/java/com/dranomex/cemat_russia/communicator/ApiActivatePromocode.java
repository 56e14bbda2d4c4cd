/*
 * Retrofit endpoint that sends a promo code to the activate_promocode method and parses the reply
 * as RawActivatePromocode.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiActivatePromocode {
    @GET("/index2.php?method=activate_promocode")
    Call<RawActivatePromocode> apiActivatePromocode(@Query("promocode") String promocode);
}
