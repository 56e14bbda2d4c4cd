package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetExhibitors {

    @GET("/index.php?method=get_exhibitors&expo_id=2689")
    Call<RawGetExhibitors> getExhibitors(@Query("expo_id_") long expo_id);

}
