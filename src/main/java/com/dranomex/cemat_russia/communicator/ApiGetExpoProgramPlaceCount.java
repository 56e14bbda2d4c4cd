/*
 * Fetches the place count of a single program item, given its expo and program ids, through GET
 * get_expo_program_place_count.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoProgramPlaceCount {
    @GET("/index.php?method=get_expo_program_place_count")
    Call<RawGetExpoProgramPlaceCount> getExpoProgramPlaceCount(
            @Query("expo_id") long expo_id,
            @Query("program_id") long program_id
    );
}
