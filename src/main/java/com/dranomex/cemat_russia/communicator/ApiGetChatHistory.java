/*
 * Fetches chat history from a URL the caller supplies, beginning at the start position. Each call
 * also sends the user's avatar, push token, names, company, app version and lgn, so the server
 * receives the profile with every history request.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiGetChatHistory {

    /**
     * Null strings, such as an absent avatar or company, are dropped from the query; start is a
     * primitive long and is always sent.
     */
    @GET
    Call<RawGetChatHistory> getChatHistory(@Url String url,
                                           @Query("token") String token,
                                           @Query("start") long start,
                                           @Query("avatar") String avatar,
                                           @Query("fcmtoken") String fcmtoken,
                                           @Query("firstname") String firstname,
                                           @Query("secondname") String secondname,
                                           @Query("lastname") String lastname,
                                           //можно передать компанию отправителя
                                           @Query("company") String company,
                                           //версия приложения
                                           @Query("ver") String app_ver,
                                           //передать хэш клиента
                                           @Query("lgn") String lgn
    );

}
