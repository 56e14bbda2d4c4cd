/*
 * Creates a user account through GET add_user. The path fixes lgn, pswd and ignore_dns, so each
 * call varies only in the contact fields and the new account's password.
 */
package com.dranomex.cemat_russia.communicator;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiAddUser {

    @GET("/index.php?method=add_user&lgn=mobile_app&pswd=PASSWORD_PLACEHOLDER&ignore_dns=0")
    Call<RawApiAnswer> addUser(@Query("email") String email,
                               @Query("lastname") String lastname,
                               @Query("firstname") String firstname,
                               @Query("secondname") String secondname,
                               @Query("mobilephone") String mobilephone,
                               @Query("password") String password
    );
}
