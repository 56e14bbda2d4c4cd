/*
 * Fetches directory entries for the ids packed into the pids string through GET get_directory.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetDirectory {

    @GET("/index.php?method=get_directory")
    Call<RawGetDirectory> getDirectory(@Query("pids") String pids
    );

}
