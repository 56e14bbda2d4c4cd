/*
 * Holds a support label and phone number in Russian and English. fromJson builds it from a JSON
 * object, getLabel and getNumber pick the value for a language, and isEmpty tells whether any of
 * the four values is set.
 */
package app.db;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Support phone text and number held separately for Russian and English.
 */
public class PhoneInfo {
    private String mTextRu;
    private String mTextEn;
    private String mPhoneRu;
    private String mPhoneEn;

    /**
     * True only when all four strings are null or empty; any single filled value makes it false.
     */
    public boolean isEmpty(){
        return TextUtils.isEmpty(mTextRu) && TextUtils.isEmpty(mTextEn)
                && TextUtils.isEmpty(mPhoneRu) && TextUtils.isEmpty(mPhoneEn);
    }

    /**
     * lang must not be null, because equalsIgnoreCase is called on it. Example: for "en" with an
     * empty English text, mTextRu is returned.
     */
    public String getLabel(String lang){
        // Russian is returned for "RU" and also whenever the English text is empty, so English
        // users never get a blank label.
        return (lang.equalsIgnoreCase("RU") || TextUtils.isEmpty(mTextEn)) ? mTextRu : mTextEn;
    }

    /**
     * Any language other than RU, such as "de", gets the English number.
     */
    public String getNumber(String lang){
        // Unlike the text, the phone has no fallback, so a missing English phone gives null or
        // empty for non-RU languages.
        return lang.equalsIgnoreCase("RU") ? mPhoneRu : mPhoneEn;
    }

    public String getTextRu() {
        return mTextRu;
    }

    public void setTextRu(String textRu) {
        mTextRu = textRu;
    }

    public String getTextEn() {
        return mTextEn;
    }

    public void setTextEn(String textEn) {
        mTextEn = textEn;
    }

    public String getPhoneRu() {
        return mPhoneRu;
    }

    public void setPhoneRu(String phoneRu) {
        mPhoneRu = phoneRu;
    }

    public String getPhoneEn() {
        return mPhoneEn;
    }

    public void setPhoneEn(String phoneEn) {
        mPhoneEn = phoneEn;
    }

    /**
     * A null argument throws inside the try. The exception is printed, and the result is a
     * PhoneInfo with all four values null, so isEmpty returns true.
     */
    public static PhoneInfo fromJson(JSONObject supportPhoneInfo){
        PhoneInfo supportPhone = new PhoneInfo();
        // Keys are read independently; a missing key stays null and the other keys are still
        // filled in.
        try {
            supportPhone.setTextRu(supportPhoneInfo.optString("TEXT_RU", null));
            supportPhone.setTextEn(supportPhoneInfo.optString("TEXT_EN", null));
            supportPhone.setPhoneRu(supportPhoneInfo.optString("PHONE_RU", null));
            supportPhone.setPhoneEn(supportPhoneInfo.optString("PHONE_EN", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return supportPhone;
    }
}
