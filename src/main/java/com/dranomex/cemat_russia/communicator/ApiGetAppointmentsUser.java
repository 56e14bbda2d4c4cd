/*
 * Loads a staff member's appointments for one exposition through GET get_appointments_user; the
 * staff id is sent under the key staf_id.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiGetAppointmentsUser {

    @GET("/index.php?method=get_appointments_user")
    Call<RawAppointments> AppointmentsUser(@Query("expo_id") long expo_id,
                                           @Query("staf_id") long staf_id
    );

}
