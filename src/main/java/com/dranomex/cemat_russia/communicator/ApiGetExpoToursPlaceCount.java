/*
 * Fetches place counts for the tours of one exposition through GET get_expo_tours_place_count.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoToursPlaceCount {
    @GET("/index.php?method=get_expo_tours_place_count")
    Call<RawGetExpoToursPlaceCount> getExpoToursPlaceCount( @Query("expo_id") long expo_id
    );
}
