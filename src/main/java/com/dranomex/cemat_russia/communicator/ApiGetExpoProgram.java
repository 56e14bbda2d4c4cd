/*
 * Downloads one exposition's program through GET get_expo_program into RawGetExpoProgram.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExpoProgram {

    @GET("/index.php?method=get_expo_program")
    Call<RawGetExpoProgram> getExpoProgram(@Query("expo_id") long expo_id);

}
