package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The id goes under company_id, not comp_id as in get_company.
 */
public interface ApiGetCompanyContacts {

    /**
     * Запрос данных по контактам компании
     * Для получения информации по контактам для компании
     * company_id - ИД запрашиваемой компании
     */
    @GET("/index.php?method=get_company_contacts")
    Call<RawGetCompanyContacts> getCompanyContacts(@Query("company_id") long company_id
    );

}
