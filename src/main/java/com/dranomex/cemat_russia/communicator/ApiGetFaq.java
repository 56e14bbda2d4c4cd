/*
 * Loads the FAQ from /index2.php with no parameters.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;

public interface ApiGetFaq {

    @GET("/index2.php?method=get_faq")
    Call<RawGetFaq> getFaq();

}
