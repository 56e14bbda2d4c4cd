/*
 * In-memory model of a speaker: name and description in three language variants, Integer ids, an
 * image, a published flag and a favorite flag. Both constructors call Clear, which sets ids to -1,
 * most texts to "" and published to true. Clear leaves the country, type and category ids and the
 * third-language texts untouched, so on a new object they stay null. getLocalizedName and
 * getLocalizedDescription pass all three variants to AuxManager. getSearchString builds a
 * lowercase search text through activate the first time it is asked for, then returns the stored
 * copy.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import com.dranomex.cemat_russia.utils.AuxManager;

public class Speaker {

    private String mName;
    private String mNameEn;
    private String mNameLang3;

    private String mDescription;
    private String mDescriptionEn;
    private String mDescriptionLang3;

    private Integer mCountryId;

    private Integer mId;
    private Integer mExpositionId;
    private Integer mUserId;
    private Integer mOrderId;
    private Integer mTypeId;
    private Integer mCategoryId;

    private String mImage;
    private String mSearchText;
    private boolean mPublished;

    private boolean isFavorite;

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getNameLang3() {
        return mNameLang3;
    }

    public String getDescriptionLang3() {
        return mDescriptionLang3;
    }

    public void setNameLang3(String nameLang3) {
        this.mNameLang3 = nameLang3;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        this.mDescriptionLang3 = descriptionLang3;
    }

    public Integer getCountryId() {
        return mCountryId;
    }

    public void setCountryId(Integer countryId) {
        this.mCountryId = countryId;
    }

    public Speaker() {
        Clear();
    }

    /**
     * Clear runs before the id is set, so every other field gets Clear's defaults.
     */
    public Speaker(Integer speakerId) {
        Clear();
        mId = speakerId;
    }

    /**
     * mNameLang3, mDescriptionLang3, mCountryId, mTypeId and mCategoryId are not reset, so they
     * keep their earlier values, or null on a new object.
     */
    public void Clear() {
        mId = -1;
        mExpositionId = -1;
        mUserId = -1;
        mName = "";
        mNameEn = "";
        mImage = "";
        mDescription = "";
        mDescriptionEn = "";
        mOrderId = -1;
        mSearchText = "";
        mPublished = true;
    }

    public boolean isPublished() {
        return mPublished;
    }

    public void setPublished(boolean published) {
        mPublished = published;
    }

    public Integer getUserId() {
        return mUserId;
    }

    public void setUserId(Integer userId) {
        this.mUserId = userId;
    }

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        this.mId = id;
    }

    public String getLocalizedName(AuxManager auxManager) {
        return auxManager.getLocalizedString(mName, mNameEn, mNameLang3);
    }

    public String getLocalizedDescription(AuxManager auxManager) {
        return auxManager.getLocalizedString(mDescription, mDescriptionEn, mDescriptionLang3);
    }

    public Integer getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Integer expositionId) {
        this.mExpositionId = expositionId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        this.mNameEn = nameEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getDescriptionEn() {
        return mDescriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.mDescriptionEn = descriptionEn;
    }

    public Integer getOrderId() {
        return mOrderId;
    }

    public void setOrderId(Integer orderId) {
        this.mOrderId = orderId;
    }

    /**
     * The setters never clear the stored text, so after the name or description changes, activate
     * must be called again or the old search text is returned.
     */
    public String getSearchString() {
        // При необходимости пересобираем строку с поисковыми полями
        if (TextUtils.isEmpty(mSearchText))
            activate();
        return mSearchText;
    }

    /**
     * Joins the six texts and lowercases them. Example: name "Ab", English name "Cd", the other
     * four set to "" gives "abcd".
     */
    public void activate() {
        mSearchText = (mName + mNameEn + mNameLang3 + mDescription + mDescriptionEn + mDescriptionLang3).toLowerCase();
    }

    public Integer getTypeId() {
        return mTypeId;
    }

    public void setTypeId(Integer typeId) { this.mTypeId = typeId; }

    public Integer getCategoryId() { return mCategoryId; }

    public void setCategoryId(Integer categoryId) { this.mCategoryId = categoryId; }
}
