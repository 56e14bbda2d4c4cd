/*
 * Fetches one item of an exposition by expo and item ids through GET get_item, with an extra cdr
 * string.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetItem {

    @GET("/index.php?method=get_item")
    Call<RawGetItem> apiGetItem(@Query("expo_id") long expo_id,
                                @Query("item_id") long item_id,
                                @Query("cdr") String cdr
    );

}
