/*
 * Holds one contact person of a company, read from a JSON object whose keys are the constants
 * below. Only user_id is required; every other key is read only when present, so absent keys leave
 * the field null and trash false. Company uses the trash flag to leave such persons out of its
 * list, and getFullName joins the name parts for display.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPerson {
    public static final String USER_ID_JSON_KEY = "user_id";
    public static final String FIRSTNAME_JSON_KEY = "firstname";
    public static final String LASTNAME_JSON_KEY = "lastname";
    public static final String SECONDNAME_JSON_KEY = "secondname";
    public static final String AVATAR_JSON_KEY = "avatar";
    public static final String POST_JSON_KEY = "post";
    public static final String EMAIL_JSON_KEY = "email";
    public static final String PHONE_JSON_KEY = "phone";
    public static final String MOBILE_PHONE_JSON_KEY = "mobilephone";
    public static final String TRASH_JSON_KEY = "trash";

    public static final String WHATSAPP_JSON_KEY = "whatsapp";
    public static final String TELEGRAM_JSON_KEY = "telegram";


    private long mUserId;
    private String mLastname;
    private String mFirstname;
    private String mSecondname;
    private String mAvatar;
    private String mPost;
    private String mEmail;
    private String mPhone;
    private String mMobilePhone;
    private String mWhatsApp;
    private String mTelegram;
    /**
     * Defaults to false so a person without the key is kept by Company.getCompanyPersons.
     */
    private Boolean mTrash = false;

    public Boolean getTrash() {
        return mTrash;
    }

    public void setTrash(Boolean trash) {
        mTrash = trash;
    }

    /**
     * user_id is read first, so if it is missing or not a number the exception skips every later
     * key and the person keeps only default values. A failure on a later key works the same way:
     * fields read before it stay set and the rest keep their defaults, and the stack trace is
     * printed instead of rethrowing.
     */
    public CompanyPerson( JSONObject companyObject)
    {
        try {
            mUserId = companyObject.getLong(USER_ID_JSON_KEY);

            if(companyObject.has(LASTNAME_JSON_KEY))
                mLastname = companyObject.getString(LASTNAME_JSON_KEY);

            if(companyObject.has(FIRSTNAME_JSON_KEY))
                mFirstname = companyObject.getString(FIRSTNAME_JSON_KEY);

            if(companyObject.has(SECONDNAME_JSON_KEY))
                mSecondname = companyObject.getString(SECONDNAME_JSON_KEY);

            if(companyObject.has(AVATAR_JSON_KEY))
                mAvatar = companyObject.getString(AVATAR_JSON_KEY);

            if(companyObject.has(POST_JSON_KEY))
                mPost = companyObject.getString(POST_JSON_KEY);

            if(companyObject.has(EMAIL_JSON_KEY))
                mEmail = companyObject.getString(EMAIL_JSON_KEY);

            if(companyObject.has(PHONE_JSON_KEY))
            mPhone = companyObject.getString(PHONE_JSON_KEY);

            if(companyObject.has(MOBILE_PHONE_JSON_KEY))
                mMobilePhone = companyObject.getString(MOBILE_PHONE_JSON_KEY);

            if(companyObject.has(WHATSAPP_JSON_KEY))
                mWhatsApp = companyObject.getString(WHATSAPP_JSON_KEY);

            if(companyObject.has(TELEGRAM_JSON_KEY))
                mTelegram = companyObject.getString(TELEGRAM_JSON_KEY);

            if(companyObject.has(TRASH_JSON_KEY))
                mTrash = companyObject.getBoolean(TRASH_JSON_KEY);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins last, first and second name with single spaces, skipping empty parts; first and second
     * names equal to the text "null" are skipped too. For example lastname "Lee", firstname "null"
     * and secondname "Ann" give "Lee Ann", and all parts empty give "".
     */
    public String getFullName(){
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(mLastname)) {
            builder.append(mLastname);
        }

        if (!TextUtils.isEmpty(mFirstname) && !mFirstname.equals("null")) {
            // The space is added only when something precedes, so a missing last name does not
            // produce a leading space.
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(mFirstname);
        }

        if (!TextUtils.isEmpty(mSecondname) && !mSecondname.equals("null")) {
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(mSecondname);
        }
        return builder.toString();
    }

    /**
     * Resets the id to -1, the main text fields to empty strings and the trash flag to false; the
     * mobile phone, WhatsApp and Telegram fields keep their values.
     */
    public void Clear(){
        mUserId = -1;
        mLastname = "";
        mFirstname = "";
        mSecondname = "";
        mAvatar = "";
        mPost = "";
        mEmail = "";
        mPhone = "";
        mTrash = false;
    }


    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public String getLastname() {
        return mLastname;
    }

    public void setLastname(String lastname) {
        mLastname = lastname;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public void setFirstname(String firstname) {
        mFirstname = firstname;
    }

    public String getSecondname() {
        return mSecondname;
    }

    public void setSecondname(String lastname) {
        mSecondname = lastname;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }


    public String getWhatsApp() {
        return mWhatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        mWhatsApp = whatsApp;
    }

    public String getTelegram() {
        return mTelegram;
    }

    public void setTelegram(String telegram) {
        mTelegram = telegram;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }
}
