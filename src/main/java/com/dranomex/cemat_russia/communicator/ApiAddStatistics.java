/*
 * POSTs an array of RawStat records as the request body to a URL the caller supplies.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiAddStatistics {

    @POST
    Call<RawApiAnswer> postJson(@Url String url, @Body RawStat[] Stats);

}
