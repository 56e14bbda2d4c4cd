/*
 * Models a content item with title and full text in three language variants, an image, boxed
 * exposition and company ids, trash and archive flags, a rating, a language code, a check date and
 * a lowercase search string. Both constructors run Clear first, so each item starts from the same
 * defaults before the id or language is applied. activate derives the search string from the six
 * text fields and has to be called after they are set, while the localized getters leave the
 * choice of variant to AuxManager.
 */
package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item {
    private long mId;
    private Long mExpoId;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private String mFullText;
    private String mFullTextEn;
    private String mFullTextLang3;
    private String mImage;
    private boolean mArchive;

    public String getTitleLang3() {
        return mTitleLang3;
    }

    public String getFullTextLang3() {
        return mFullTextLang3;
    }

    public void setTitleLang3(String mTitleLang3) {
        this.mTitleLang3 = mTitleLang3;
    }

    public void setFullTextLang3(String mFullTextLang3) {
        this.mFullTextLang3 = mFullTextLang3;
    }

    private Long mCompanyId;
    private boolean mTrash;
    private String mLang;
    private Date mDateCheck;
    private Integer mRating;
    private String mSearchString;

    /**
     * Defaults shared by both constructors: -1 for id, exposition, company and rating, empty texts
     * and image, "RU" as language, and the current time as check date.
     */
    public void Clear() {
        mId = -1;
        mTitle = "";
        mTitleEn = "";
        mFullText = "";
        mFullTextEn = "";
        mImage = "";
        mExpoId = -1L;
        mCompanyId = -1L;
        mDateCheck = new Date();
        mTrash = false;
        mArchive = false;
        mRating = -1;
        mLang = "RU";
        mSearchString = "";
    }

    /**
     * Takes a snapshot: text set later is not searchable until activate runs again. The fields are
     * joined with no separator, so title "Crane" and English title "Lift" give "cranelift..." and
     * a search can match across two fields.
     */
    public void activate() {
        mSearchString = (mTitle + mTitleEn + mTitleLang3 + mFullText + mFullTextEn + mFullTextLang3).toLowerCase();
    }

    /**
     * Clear runs first so the language and id passed here override its defaults.
     */
    public Item(String lang, long id) {
        Clear();
        mId = id;
        mLang = lang;
    }

    public Item(String lang) {
        Clear();
        mLang = lang;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    /**
     * AuxManager gets all three variants and decides which one is returned.
     */
    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public String getFullTextLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mFullText, mFullTextEn, mFullTextLang3);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitleHtml) {
        this.mTitle = mTitleHtml;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String mTitleEn) {
        this.mTitleEn = mTitleEn;
    }

    public String getFullText() {
        return mFullText;
    }

    public void setFullText(String mFullText) {
        this.mFullText = mFullText;
    }

    public String getFullTextEn() {
        return mFullTextEn;
    }

    public void setFullTextEn(String mFullTextEn) {
        this.mFullTextEn = mFullTextEn;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String mImage) {
        this.mImage = mImage;
    }

    public Long getExpoId() {
        return mExpoId;
    }

    public void setExpoId(Long mExpoId) {
        this.mExpoId = mExpoId;
    }


    public Long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(Long mCompanyId) {
        this.mCompanyId = mCompanyId;
    }


    public Date getDateCheck() {
        return mDateCheck;
    }

    /**
     * Formats with the pattern "yyyy-MM-dd HH:mm:ss" in US locale and the default time zone, the
     * same pattern setDateCheck(String) parses.
     */
    public String getDateCheckString(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return simpleDateFormat.format(mDateCheck);
    }

    /**
     * Text that does not match the pattern prints the stack trace and falls back to the current
     * time, so the check date is never left unset by this setter.
     */
    public void setDateCheck(String mDateCheck) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            this.mDateCheck = simpleDateFormat.parse(mDateCheck);
        } catch (ParseException e) {
            e.printStackTrace();
            this.mDateCheck = new Date();
        }
    }

    public void setDateCheck(Date mDateCheck) {
        this.mDateCheck = mDateCheck;
    }


    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean mTrash) {
        this.mTrash = mTrash;
    }

    public boolean isArchive() {
        return mArchive;
    }

    public void setArchive(boolean mArchive) {
        this.mArchive = mArchive;
    }

    public Integer getRating() {
        return mRating;
    }

    public void setRating(Integer mRating) {
        this.mRating = mRating;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String mLang) {
        this.mLang = mLang;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }
}
