package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * All expositions are passed in one string, so a null value sends only the method.
 */
public interface ApiGetQuestStatus {

    /**
     * Запрос статуса опросов
     * expo_ids - строка с идентификаторами выставок
     * */
    @GET("/index.php?method=get_quest_status")
    Call<RawGetQuestStatus> getQuestStatus(@Query("expo_ids") String expo_ids
    );

}
