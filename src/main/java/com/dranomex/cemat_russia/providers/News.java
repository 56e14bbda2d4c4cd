/*
 * Holds one news row in memory: NewsProvider fills it with the setters when reading and reads it
 * with the getters when writing. The publish time is kept as a long. getPublishUpDate wraps that
 * long in a Date, builds it once and caches it until setPublishUp changes the time.
 */
package com.dranomex.cemat_russia.providers;

import java.util.Date;

public class News {
    public long mExpositionId;

	private String mFulltext;

    private int mIsOrgNews;

	public long mId;

	public String mImage;

	public String mLang;

	public long mPublishUp;

    /**
     * Cache for getPublishUpDate; null means it must be rebuilt from mPublishUp.
     */
    private Date mPublishUpDate;

	public String mTitle;

    public int getIsOrgNews() {
        return mIsOrgNews;
    }

    public void setIsOrgNews(int orgNews) {
        mIsOrgNews = orgNews;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public String getFulltext() {
        return mFulltext;
    }

    public void setFulltext(String fulltext) {
        mFulltext = fulltext;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public long getPublishUp() {
        return mPublishUp;
    }

    public void setPublishUp(long publishUp) {
        mPublishUp = publishUp;
        // Clearing the cache makes the next getPublishUpDate show the new time instead of a stale
        // Date.
        mPublishUpDate = null;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

	public Date getPublishUpDate() {
        if (mPublishUpDate == null)
            mPublishUpDate = new Date(mPublishUp);

		return mPublishUpDate;
	}
}
