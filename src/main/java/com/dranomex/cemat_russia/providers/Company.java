/*
 * Holds one exhibitor company with Russian, English and third-language texts, a set of expo ids
 * where it is marked favorite, and its contact persons kept as a JSON string that is parsed on
 * first request. The localized getters hand all three variants of a text to AuxManager, which
 * picks the one to show. activate builds a lowercase search string from names, descriptions,
 * website and email, so it must run after those fields are set; CompanyProvider calls it last when
 * building a company from a database row. The contacts setters turn each "$$" into a line break as
 * the value is stored.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company {

    private long mId;

    private String mNameRu;
    private String mNameEn;
    private String mShortNameRu;
    private String mShortNameEn;

    private String mDescriptionRu;
    private String mDescriptionEn;
    private String mShortDescRu;
    private String mShortDescEn;

    private String mImage;
    private String mLogo;

    private String mWebsite;
    private String mEmail;

    private String mContactsRu;
    private String mContactsEn;

    private String mLinkPres;
    private String mLinkVideo;

    /**
     * Lowercase concatenation built by activate; it is empty after Clear until activate runs.
     */
    private String mSearchString;

    private String mLang;

    /**
     * Boxed so it can hold null, which CompanyProvider then writes as a SQL NULL.
     */
    private Integer mCountryId;

    private String mNameLang3;
    private String mShortNameLang3;
    private String mDescriptionLang3;
    private String mShortDescLang3;
    private String mContactsLang3;

    /**
     * Raw JSON array of persons as stored in the database; getCompanyPersons parses it into
     * mCompanyPersons.
     */
    private String mPersonsJSON;

    private ArrayList<CompanyPerson> mCompanyPersons = new ArrayList<>();

    /**
     * Ids of expos in which this company is a favorite; CompanyProvider.select fills it from
     * FavCompanies, while setFavorite and toggleFavorite change it in memory only.
     */
    private HashSet<Long> mFavoriteExpoIds = new HashSet<>();

    public String getNameLang3() {
        return mNameLang3;
    }

    public void setNameLang3(String nameLang3) {
        mNameLang3 = nameLang3;
    }

    public String getShortNameLang3() {
        return mShortNameLang3;
    }

    public void setShortNameLang3(String shortNameLang3) {
        mShortNameLang3 = shortNameLang3;
    }

    public String getDescriptionLang3() {
        return mDescriptionLang3;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        mDescriptionLang3 = descriptionLang3;
    }

    public String getShortDescLang3() {
        return mShortDescLang3;
    }

    public void setShortDescLang3(String shortDescLang3) {
        mShortDescLang3 = shortDescLang3;
    }

    public String getContactsLang3() {
        return mContactsLang3;
    }

    public void setContactsLang3(String contactsLang3) {
        mContactsLang3 = contactsLang3;

        // The pattern escapes each dollar sign, so it matches the literal pair: "Tel$$Fax" becomes
        // "Tel", a newline, "Fax". The empty check keeps a null value from reaching replaceAll.
        if(!TextUtils.isEmpty(contactsLang3))
            mContactsLang3 = mContactsLang3.replaceAll("\\$\\$", "\n");
    }

    public Company(String lang) {
        Clear();

        // Set after Clear, which resets the language to "RU", so the caller's value is the one
        // kept.
        mLang = lang;
    }

    public Company(String lang, long id) {
        Clear();

        // Same order as above: Clear first sets the id to -1 and the language to "RU", then both
        // are overwritten.
        mId = id;
        mLang = lang;
    }

    /**
     * Returns the live set, so callers such as CompanyProvider.select add to it directly.
     */
    public HashSet<Long> getFavoriteExpoIds() {
        return mFavoriteExpoIds;
    }

    public Integer getCountryId() {
        return mCountryId;
    }

    public void setCountryId(Integer countryId) {
        mCountryId = countryId;
    }

    public void setFavoriteExpoIds(HashSet<Long> favoriteExpoIds) {
        mFavoriteExpoIds = favoriteExpoIds;
    }

    public String getPersonsJSON() {
        return mPersonsJSON;
    }

    public void setPersonsJSON(String personsJSON) {
        mPersonsJSON = personsJSON;
    }

    /**
     * Returns the cached list and parses mPersonsJSON only while that list is empty, dropping
     * entries flagged as trash; null or "[]" JSON yields an empty list. If parsing fails part way,
     * persons read before the failure stay in the list and the stack trace is printed. The
     * returned list is the instance held by this company.
     */
    public ArrayList<CompanyPerson> getCompanyPersons (){
        if(mCompanyPersons.size() == 0) {
            if(mPersonsJSON != null && !mPersonsJSON.equals("[]")) {
                try {
                    JSONArray jsonArray = new JSONArray(mPersonsJSON);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CompanyPerson person = new CompanyPerson(object);
                        if (!person.getTrash()) {
                            mCompanyPersons.add(person);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return mCompanyPersons;
    }

    /**
     * Resets the id to -1, the texts to empty strings, the language to "RU" and drops the persons;
     * the third-language fields, country id and favorite set keep their values.
     */
    public void Clear() {
        mId = -1;

        mNameRu = "";
        mNameEn = "";
        mShortNameRu = "";
        mShortNameEn = "";
        mDescriptionRu = "";
        mDescriptionEn = "";
        mShortDescRu = "";
        mShortDescEn = "";
        mImage = "";
        mLogo = "";
        mWebsite = "";
        mEmail = "";
        mContactsRu = "";
        mContactsEn = "";
        mLinkPres = "";
        mLinkVideo = "";
        mSearchString = "";
        mPersonsJSON = null;
        // The list is cleared rather than replaced, so a list handed out earlier by
        // getCompanyPersons also becomes empty.
        mCompanyPersons.clear();
        mLang = "RU";
    }

    public boolean isFavorite(Long expoId) {
        return mFavoriteExpoIds.contains(expoId);
    }

    /**
     * Flips membership: an id already in the set is removed, any other id is added.
     */
    public void toggleFavorite(Long expoId) {
        if(mFavoriteExpoIds.contains(expoId))
            mFavoriteExpoIds.remove(expoId);
        else
            mFavoriteExpoIds.add(expoId);
    }

    public void setFavorite(Long expoId, Boolean value) {
        if(value)
            mFavoriteExpoIds.add(expoId);
        else
            mFavoriteExpoIds.remove(expoId);
    }

    /**
     * Appends the fields with no separator, so a search term can match across two fields; for
     * example nameEn "Acme" and website "acme.com" with the rest empty give "acmeacme.com".
     * Contacts and third-language texts are not included.
     */
    public void activate(){
        mSearchString = "";

        StringBuilder builder = new StringBuilder();
        builder.append(mNameRu).append(mNameEn).append(mShortNameRu).append(mShortNameEn).append(mDescriptionRu)
                .append(mDescriptionEn).append(mShortDescRu).append(mShortDescEn).append(mWebsite).append(mEmail);

        mSearchString = builder.toString().toLowerCase();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getNameRu() {
        return mNameRu;
    }

    public void setNameRu(String nameRu) {
        mNameRu = nameRu;
    }

    /**
     * Passes the variants in the order Russian, English, third language; the choice between them
     * is made by AuxManager.
     */
    public String getNameLocalized(AuxManager manager) {
        return manager.getLocalizedString(mNameRu, mNameEn, mNameLang3);
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public String getShortNameRu() {
        return mShortNameRu;
    }

    public void setShortNameRu(String shortNameRu) {
        mShortNameRu = shortNameRu;
    }

    public String getShortNameLocalized(AuxManager manager) {
        return manager.getLocalizedString(mShortNameRu, mShortNameEn, mShortNameLang3);
    }

    public String getShortNameEn() {
        return mShortNameEn;
    }

    public void setShortNameEn(String shortNameEn) {
        mShortNameEn = shortNameEn;
    }

    public String getDescriptionRu() {
        return mDescriptionRu;
    }

    public void setDescriptionRu(String descriptionRu) {
        mDescriptionRu = descriptionRu;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        mDescriptionEn = descriptionEn;
    }

    public String getDescriptionLocalized(AuxManager manager) {
        return manager.getLocalizedString(mDescriptionRu, mDescriptionEn, mDescriptionLang3);
    }

    public String getShortDescRu() {
        return mShortDescRu;
    }

    public void setShortDescRu(String shortDescRu) {
        mShortDescRu = shortDescRu;
    }

    public String getShortDescEn() {
        return mShortDescEn;
    }

    public void setShortDescEn(String shortDescEn) {
        mShortDescEn = shortDescEn;
    }

    /**
     * Prefers the localized short description and falls back to the full one when the short one is
     * empty or just "-" or "_"; for example short "-" and full "Cranes" give "Cranes". An empty or
     * null final result becomes "", so callers never get null.
     */
    public String getDescriptionForExhibitorCell(AuxManager manager) {
        String result = manager.getLocalizedString(mShortDescRu, mShortDescEn, mShortDescLang3);

        if(TextUtils.isEmpty(result) || result.equalsIgnoreCase("-") || result.equalsIgnoreCase("_")) {
            result = manager.getLocalizedString(mDescriptionRu, mDescriptionEn, mDescriptionLang3);
        }

        if(TextUtils.isEmpty(result))
            result = "";

        return result;
    }

    public String getShortDescLocalized(AuxManager manager) {
        return manager.getLocalizedString(mShortDescRu, mShortDescEn, mShortDescLang3);
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getContactsRu() {
        return mContactsRu;
    }

    public void setContactsRu(String contactsRu) {
        mContactsRu = contactsRu;

        if(!TextUtils.isEmpty(contactsRu))
            mContactsRu = mContactsRu.replaceAll("\\$\\$", "\n");
    }

    public String getContactsEn() {
        return mContactsEn;
    }

    public void setContactsEn(String contactsEn) {
        mContactsEn = contactsEn;

        if(!TextUtils.isEmpty(contactsEn))
            mContactsEn = mContactsEn.replaceAll("\\$\\$", "\n");
    }

    /**
     * Stored contacts already have "$$" replaced by line breaks through the setters.
     */
    public String getContactsLocalized(AuxManager manager) {
        return manager.getLocalizedString(mContactsRu, mContactsEn, mContactsLang3);
    }

    public String getLinkPres() {
        return mLinkPres;
    }

    public void setLinkPres(String linkPres) {
        mLinkPres = linkPres;
    }

    public String getLinkVideo() {
        return mLinkVideo;
    }

    public void setLinkVideo(String linkVideo) {
        mLinkVideo = linkVideo;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }
}
