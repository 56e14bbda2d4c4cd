/*
 * Registers a meeting through GET add_meet on /index2.php, sending the meet number, cart key and
 * numeric expo and company ids as query parameters; the reply is parsed as RawAddMeet.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddMeet {

    @GET("/index2.php?method=add_meet")
    Call<RawAddMeet> apiAddMeet(@Query("meet_number") String meet_number,
                                @Query("cartkey") String cartkey,
                                @Query("expo_id") long expo_id,
                                @Query("comp_id") long comp_id
    );

}
