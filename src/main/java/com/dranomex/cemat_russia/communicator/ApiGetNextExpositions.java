/*
 * Fetches upcoming expositions for a visitor; the request carries no parameters of its own.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;

public interface ApiGetNextExpositions {

    @GET("/index.php?method=get_next_expositions_for_visitor")
    Call<RawGetNextExpositions> getNextExpositions();
}
