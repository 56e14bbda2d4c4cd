/*
 * Loads a meeting's extra items by meet_id through GET get_meet_ext on /index2.php.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetMeetExt {

    @GET("/index2.php?method=get_meet_ext")
    Call<RawGetManagerMeetExt> getManagerMeetExt(@Query("meet_id") long meet_id
    );

}
