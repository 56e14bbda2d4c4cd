/*
 * Describes one gallery entry: id, image URL, status, titles in three language variants and a
 * modified timestamp kept as text. getFullUrl turns a relative URL into an absolute one against
 * the API host from AuxManager, and getSentDate parses the modified text into a Date on first use
 * and caches it in mModifiedDate, the same field that getModifiedDate and setModifiedDate expose.
 */
package com.dranomex.cemat_russia.providers;

import android.content.Context;
import android.text.TextUtils;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.Date;

public class Gallery {
    protected long mId;
    protected String mUrl;
    protected String mStatus;
    protected String mTitle;
    protected String mTitleEn;
    protected String mTitleLang3;

    public String getTitleLang3() {
        return mTitleLang3;
    }

    public void setTitleLang3(String mTitleLang3) {
        this.mTitleLang3 = mTitleLang3;
    }

    protected String mModified;
    protected Date mModifiedDate;

    public Gallery(){

    }

    /**
     * Uses the Date(String) constructor, which throws IllegalArgumentException for text it cannot
     * parse, such as the empty string Clear leaves; once set, the cached Date is returned even if
     * mModified changes.
     */
    public Date getSentDate() {
        if (mModifiedDate == null) {
            mModifiedDate = new Date(mModified);
        }
        return mModifiedDate;
    }
    /**
     * Sets the id to -1 and the texts to empty strings, and drops the cached date so getSentDate
     * parses again.
     */
    public void Clear() {
        mId = -1;
        mUrl = "";
        mStatus = "";
        mTitle = "";
        mTitleEn = "";
        mModified = "";
        mModifiedDate = null;
    }


    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    /**
     * Absolute http or https URLs come back unchanged and null or empty ones as they are;
     * otherwise the host is prefixed, so "img/a.jpg" becomes the API host plus "/img/a.jpg".
     */
    public String getFullUrl(Context context){
        String result = mUrl;
        if(!TextUtils.isEmpty(mUrl)){
            if(mUrl.startsWith("http://") || mUrl.startsWith("https://")){
                result = mUrl;
            }else{
                AuxManager auxManager = AuxManager.getInstance(context);
                result = auxManager.getApiHost() + "/" +mUrl;
            }
        }

        return result;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String mTitleEn) {
        this.mTitleEn = mTitleEn;
    }

    public String getModified() {
        return mModified;
    }

    public void setModified(String mModified) {
        this.mModified = mModified;
    }

    /**
     * Returns null until getSentDate or setModifiedDate has filled the cache.
     */
    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(Date mModifiedDate) {
        this.mModifiedDate = mModifiedDate;
    }
}
