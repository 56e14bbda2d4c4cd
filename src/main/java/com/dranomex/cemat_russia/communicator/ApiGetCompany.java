/*
 * Fetches one company's data by comp_id through GET get_company as RawGetCompany.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetCompany {

    @GET("/index.php?method=get_company")
    Call<RawGetCompany> getCompany(@Query("comp_id") long comp_id
    );

}
