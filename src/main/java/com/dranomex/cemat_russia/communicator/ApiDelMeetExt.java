/*
 * Removes one extra item from a meeting through GET del_meet_ext on /index2.php, addressed by
 * expo, meet_ext and meet ids.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiDelMeetExt {

    @GET("/index2.php?method=del_meet_ext")
    Call<RawApiAnswer> apiDelMeetExt(@Query("expo_id") long expo_id,
                                     @Query("meet_ext_id") long meet_ext_id,
                                     @Query("meet_id") long meet_id
    );

}
