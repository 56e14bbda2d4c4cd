/*
 * Holds one visitor's profile in three language variants (base, En and Lang3), together with
 * contact details and a map of VisitorAval answers. Clear sets the defaults: ids -1, order id 0,
 * empty strings and language "RU". Both constructors call Clear first and then set their own
 * arguments. getSearchString builds a lowercase search text lazily through activate, and
 * AppContract.isInnopromMode() decides which fields go into it.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import com.dranomex.cemat_russia.contracts.AppContract;

import java.util.HashMap;

public class Visitor
{
    private long mId;
    private long mUserId;
    private long mExpositionId;
    private int mOrderId;
    private String mLastName;
    private String mFirstName;
    private String mSecondName;
    private String mCompany;
    private String mPost;
    private String mLastNameEn;
    private String mFirstNameEn;
    private String mSecondNameEn;
    private String mCompanyEn;
    private String mPostEn;
    private String mLastNameLang3;
    private String mFirstNameLang3;
    private String mSecondNameLang3;
    private String mCompanyLang3;
    private String mPostLang3;
    private String mEmail;
    private String mMobilePhone;
    private String mCountry;
    private String mCity;
    private String mAvatar;
    private String mPhone;
    private String mWhatsApp;
    private String mTelegram;
    private String mViewContacts;
    private String mLang;
    private String mSearchString;
    private Boolean mTrash;
    private int mVisitorStatusId;
    /**
     * Clear never sets this field, so it stays null until setAvals is called.
     */
    private HashMap<Long, VisitorAval> mAvals = null;

    /**
     * Clear does not initialise the Lang3 fields, so each of these getters returns null until its
     * setter is called.
     */
    public String getLastNameLang3() {
        return mLastNameLang3;
    }

    public String getFirstNameLang3() {
        return mFirstNameLang3;
    }

    public String getSecondNameLang3() {
        return mSecondNameLang3;
    }

    public String getCompanyLang3() {
        return mCompanyLang3;
    }

    public String getPostLang3() {
        return mPostLang3;
    }

    public void setLastNameLang3(String lastNameLang3) {
        this.mLastNameLang3 = lastNameLang3;
    }

    public void setFirstNameLang3(String firstNameLang3) {
        this.mFirstNameLang3 = firstNameLang3;
    }

    public void setSecondNameLang3(String secondNameLang3) {
        this.mSecondNameLang3 = secondNameLang3;
    }

    public void setCompanyLang3(String companyLang3) {
        this.mCompanyLang3 = companyLang3;
    }

    public void setPostLang3(String postLang3) {
        this.mPostLang3 = postLang3;
    }

    /**
     * Clear sets mLang to "RU", so the argument must be assigned after it; calling Clear later
     * would overwrite the language.
     */
    public Visitor(String lang)
    {
        Clear();

        mLang = lang;
    }

    /**
     * Same order as the other constructor: Clear runs first, then id and lang overwrite its -1 and
     * "RU".
     */
    public Visitor(String lang, long id)
    {
        Clear();

        mId = id;
        mLang = lang;
    }

    public HashMap<Long, VisitorAval> getAvals() {
        return mAvals;
    }

    public void setAvals(HashMap<Long, VisitorAval> avals) {
        this.mAvals = avals;
    }

    public int getVisitorStatusId() {
        return mVisitorStatusId;
    }

    public void setVisitorStatusId(int visitorStatusId) {
        this.mVisitorStatusId = visitorStatusId;
    }

    public String getLastNameEn()
    {
        return mLastNameEn;
    }

    public void setLastNameEn(String lastNameEn)
    {
        this.mLastNameEn = lastNameEn;
    }

    public String getFirstNameEn()
    {
        return mFirstNameEn;
    }

    public void setFirstNameEn(String firstNameEn)
    {
        this.mFirstNameEn = firstNameEn;
    }

    public String getSecondNameEn()
    {
        return mSecondNameEn;
    }

    public void setSecondNameEn(String secondNameEn)
    {
        this.mSecondNameEn = secondNameEn;
    }

    public String getCompanyEn()
    {
        return mCompanyEn;
    }

    public void setCompanyEn(String companyEn)
    {
        this.mCompanyEn = companyEn;
    }

    public String getPostEn()
    {
        return mPostEn;
    }

    public void setPostEn(String postEn)
    {
        this.mPostEn = postEn;
    }

    /**
     * Resets everything except the Lang3 fields and mAvals. It also empties mSearchString, so the
     * next getSearchString call rebuilds it.
     */
    public void Clear()
    {
        mId = -1;
        mUserId = -1;
        mExpositionId = -1;
        mOrderId = 0;

        mLastName = "";
        mFirstName = "";
        mSecondName = "";
        mCompany = "";
        mPost = "";

        mLastNameEn = "";
        mFirstNameEn = "";
        mSecondNameEn = "";
        mCompanyEn = "";
        mPostEn = "";

        mEmail = "";
        mMobilePhone = "";

        mCountry = "";
        mCity = "";

        mAvatar = "";

        mPhone = "";
        mWhatsApp = "";
        mTelegram = "";

        mViewContacts = "";

        mSearchString = "";

        mTrash = false;
        mVisitorStatusId = -1;

        mLang = "RU";
    }

    /**
     * Joins first, second and last name in that order, skipping any that are null or empty, with
     * one space between parts. For example, "Ivan", "" and "Petrov" give "Ivan Petrov", and all
     * empty gives "".
     */
    public String getFullNameEn()
    {
        StringBuilder res = new StringBuilder();
        if (!TextUtils.isEmpty(mFirstNameEn))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mFirstNameEn);
        }
        if (!TextUtils.isEmpty(mSecondNameEn))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mSecondNameEn);
        }
        if (!TextUtils.isEmpty(mLastNameEn))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mLastNameEn);
        }
        return res.toString();
    }

    /**
     * Same joining rule as getFullNameEn, applied to the base-language names.
     */
    public String getFullName()
    {
        StringBuilder res = new StringBuilder();
        if (!TextUtils.isEmpty(mFirstName))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mFirstName);
        }
        if (!TextUtils.isEmpty(mSecondName))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mSecondName);
        }
        if (!TextUtils.isEmpty(mLastName))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mLastName);
        }
        return res.toString();
    }

    /**
     * Same joining rule, applied to the Lang3 names.
     */
    public String getFullNameLang3()
    {
        StringBuilder res = new StringBuilder();
        if (!TextUtils.isEmpty(mFirstNameLang3))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mFirstNameLang3);
        }
        if (!TextUtils.isEmpty(mSecondNameLang3))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mSecondNameLang3);
        }
        if (!TextUtils.isEmpty(mLastNameLang3))
        {
            if (res.length() > 0)
            {
                res.append(" ");
            }
            res.append(mLastNameLang3);
        }
        return res.toString();
    }

    /**
     * Parts are appended with no separator between them, so "Ivan Petrov" followed by "Ivan
     * Petrov" becomes "ivan petrovivan petrov". A field that holds null adds the text "null".
     */
    public void activate()
    {
        StringBuilder search = null;
        search = new StringBuilder();

        search.append(getFullName());
        search.append(getFullNameEn());
        search.append(getFullNameLang3());
        // In Innoprom mode only company and post are added, in base and En form. Otherwise
        // location and contact fields are added as well.
        if (AppContract.isInnopromMode()) {
            search.append(mCompany);
            search.append(mCompanyEn);
            search.append(mPost);
            search.append(mPostEn);
        } else {
            search.append(mCompany);
            search.append(mCountry);
            search.append(mCity);
            search.append(mEmail);
            search.append(mPost);
            search.append(mMobilePhone);
            search.append(mPhone);
            search.append(mTelegram);
        }

        mSearchString = search.toString();
        // toLowerCase() with no argument uses the device's default locale.
        mSearchString = mSearchString.toLowerCase();
    }

    public Boolean getTrash()
    {
        return mTrash;
    }

    public void setTrash(Boolean trash)
    {
        this.mTrash = trash;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        this.mId = id;
    }

    public long getUserId()
    {
        return mUserId;
    }

    public void setUserId(long userId)
    {
        this.mUserId = userId;
    }

    public long getExpositionId()
    {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId)
    {
        this.mExpositionId = expositionId;
    }

    public int getOrderId()
    {
        return mOrderId;
    }

    public void setOrderId(int orderId)
    {
        this.mOrderId = orderId;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public void setLastName(String lastName)
    {
        this.mLastName = lastName;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public void setFirstName(String firstName)
    {
        this.mFirstName = firstName;
    }

    public String getSecondName()
    {
        return mSecondName;
    }

    public void setSecondName(String secondName)
    {
        this.mSecondName = secondName;
    }

    public String getCompany()
    {
        return mCompany;
    }

    public void setCompany(String company)
    {
        this.mCompany = company;
    }

    public String getPost()
    {
        return mPost;
    }

    public void setPost(String post)
    {
        this.mPost = post;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        this.mEmail = email;
    }

    public String getMobilePhone()
    {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone)
    {
        this.mMobilePhone = mobilePhone;
    }

    public String getCountry()
    {
        return mCountry;
    }

    public void setCountry(String country)
    {
        this.mCountry = country;
    }

    public String getCity()
    {
        return mCity;
    }

    public void setCity(String city)
    {
        this.mCity = city;
    }

    public String getAvatar()
    {
        return mAvatar;
    }

    public void setAvatar(String avatar)
    {
        this.mAvatar = avatar;
    }

    public String getWhatsApp()
    {
        return mWhatsApp;
    }

    public void setWhatsApp(String whatsApp)
    {
        this.mWhatsApp = whatsApp;
    }

    public String getTelegram()
    {
        return mTelegram;
    }

    public void setTelegram(String telegram)
    {
        this.mTelegram = telegram;
    }

    public String getViewContacts()
    {
        return mViewContacts;
    }

    public void setViewContacts(String viewContacts)
    {
        this.mViewContacts = viewContacts;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        this.mLang = lang;
    }

    /**
     * The cached string is not rebuilt when fields change; it is rebuilt only when it is empty
     * again, for example after Clear or setSearchString(""). If every field is empty, activate
     * runs on each call because the result stays empty.
     */
    public String getSearchString()
    {
        if (TextUtils.isEmpty(mSearchString))
        {
            activate();
        }
        return mSearchString;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        this.mPhone = phone;
    }

    /**
     * Passing null or "" makes the next getSearchString call rebuild the text from the fields.
     */
    public void setSearchString(String searchString)
    {
        this.mSearchString = searchString;
    }
}
