/*
 * Copies a user profile answer into the AppSession instance returned by getInstance instead of a
 * new object, so toUserProfile overwrites that session's fields in place. Names come in Russian,
 * English and third-language variants. The avatar path is joined to the base URL from AppPrefs.
 */
package com.dranomex.cemat_russia.communicator;

import app.session.AppSession;

import app.format.AppPrefs;

class RawGetUserProfile extends RawApiAnswer {
    public long id;
    public long user_id;
    public String cart_guid;
    public long country_id;
    public long influence_id;
    public long gender_id;
    public long region_id;
    public long responsibility_id;
    public long staffcount_id;
    public String firstname_en;
    public String secondname_en;
    public String lastname_en;
    public String company_en;
    public String post_en;
    public String firstname;
    public String secondname;
    public String lastname;
    public String company;
    public String post;
    public String whatsapp;
    public String telegram;
    public String view_contacts;
    public String email;
    public String mobilephone;
    public String phone;
    public String phone_ext;
    public String website;
    public String avatar;
    public String city;
    public String company_info;
    public String user_info;
    public String firstname_lang3;
    public String secondname_lang3;
    public String lastname_lang3;
    public String company_lang3;
    public String post_lang3;

    /**
     * Returns the same instance it fills, so any other holder of that AppSession sees the new
     * values at once.
     */
    public AppSession toUserProfile() {
        AppSession profile = AppSession.getInstance();
        profile.setId(id);
        profile.setUserId(user_id);
        profile.setCartGuid(cart_guid);

        profile.setCountryId(country_id);
        profile.setInfluenceId(influence_id);
        profile.setGenderId(gender_id);
        profile.setRegionId(region_id);
        profile.setStaffCountId(staffcount_id);

        // The language is set to EN before the English name fields and to RU before the Russian
        // ones, which leaves the session with RU as its language after this call.
        profile.setLanguage("EN");
        profile.setFirstName_en(firstname_en);
        profile.setSecondName_en(secondname_en);
        profile.setLastName_en(lastname_en);
        profile.setCompany_en(company_en);
        profile.setPost_en(post_en);

        profile.setLanguage("RU");
        profile.setFirstName(firstname);
        profile.setSecondName(secondname);
        profile.setLastName(lastname);
        profile.setCompany(company);
        profile.setPost(post);

        profile.setWhatsapp(whatsapp);
        profile.setTelegram(telegram);
        profile.setViewContacts(view_contacts);
        profile.setEmail(email);
        profile.setMobilePhone(mobilephone);
        profile.setPhone(phone);
        profile.setWebsite(website);

        // The avatar is built by plain concatenation of the AppPrefs base URL and the avatar path.
        profile.setAvatar(AppPrefs.getInstance(null).getBaseUrl() + avatar);
        profile.setCity(city);
        profile.setAboutCompany(company_info);
        profile.setAboutMyself(user_info);

        profile.setFirstName_lang3(firstname_lang3);
        profile.setSecondName_lang3(secondname_lang3);
        profile.setLastName_lang3(lastname_lang3);
        profile.setCompany_lang3(company_lang3);
        profile.setPost_lang3(post_lang3);

        return profile;
    }
}
