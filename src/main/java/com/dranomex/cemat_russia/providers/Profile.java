/*
 * Holds one row of the Profiles table for ProfileProvider. Most text fields start as empty
 * strings, so a freshly built Profile returns "" from their getters. mId, mCardKey, mExpositionId
 * and mLanguage start as null. Values read back from the database replace these defaults and can
 * themselves be null.
 */
package com.dranomex.cemat_russia.providers;

public class Profile {

    /**
     * ProfileProvider.update and delete use this key to pick the row. Insert does not write it, so
     * a new row's key comes from the database.
     */
    private Integer mId;

    /**
     * Starts as null, unlike the name and contact fields below.
     */
    private String mCardKey;

    /**
     * Written and read as text in the datecheck column.
     */
    private String mDatecheck = "";

    private String mFirstName = "";
    private String mSecondName = "";
    private String mLastName = "";
    private String mEmail = "";
    /**
     * The only numeric field besides mId; the provider reads it back with getInt.
     */
    private Integer mExpositionId;
    private String mWebsite = "";
    private String mMobilePhone = "";
    private String mCity = "";
    private String mCompany = "";
    private String mPhone = "";
    private String mPost = "";
    private String mEmailBiz = "";
    /**
     * Unlike most text fields, it starts as null.
     */
    private String mLanguage;

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public String getCardKey() {
        return mCardKey;
    }

    public void setCardKey(String cardKey) {
        this.mCardKey = cardKey;
    }

    public String getDatecheck() {
        return mDatecheck;
    }

    public void setDatecheck(String datecheck) {
        this.mDatecheck = datecheck;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getSecondName() {
        return mSecondName;
    }

    public void setSecondName(String secondName) {
        this.mSecondName = secondName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public Integer getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Integer expositionId) {
        this.mExpositionId = expositionId;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mMobilePhone = mobilePhone;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        this.mCompany = company;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        this.mPost = post;
    }

    public String getEmailBiz() {
        return mEmailBiz;
    }

    public void setEmailBiz(String emailBiz) {
        this.mEmailBiz = emailBiz;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }
}
