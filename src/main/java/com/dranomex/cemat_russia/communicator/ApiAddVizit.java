/*
 * Records a visit by a cart key to a company stand through GET add_vizit; expo, company and stand
 * ids are longs, and the visited items go as one items string.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddVizit {

    @GET("/index.php?method=add_vizit")
    Call<RawApiAnswer> apiAddVizit(@Query("cartkey") String cartKey,
                                   @Query("datecheck") String datecheck,
                                   @Query("expo_id") long expo_id,
                                   @Query("comp_id") long comp_id,
                                   @Query("stand_id") long stand_id,
                                   @Query("items") String items
    );

}
