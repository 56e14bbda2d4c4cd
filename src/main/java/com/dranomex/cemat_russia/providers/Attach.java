/*
 * Holds one file attached to another record: its file name, download link, titles in three
 * language variants, download count and size. Clear resets every field to placeholder values, both
 * constructors call it first, and AttachProvider fills in the rest through the setters.
 */
package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.utils.AuxManager;

public class Attach
{
    private long mId;   //Внутренний ID
    private long mItemId; //ID записи, к которой относится аттач
    private String mFilename;
    private String mLink;
    private String mTitle;
    private String mTitleEn;
    private String mTitleLang3;
    private int mHits; //Количество скачиваний
    private int mSizeKb; //Размер файла в Кб
    private String mLang;

    /**
     * Resets to placeholders: -1 for ids and counters, empty strings for text and "RU" for the
     * language, so an object straight from a constructor holds no null strings.
     */
    public void Clear()
    {
        mId = -1;
        mItemId = -1;
        mTitle = "";
        mTitleEn = "";
        mFilename = "";
        mTitleLang3 = "";
        mLink = "";

        mHits = -1;
        mSizeKb = -1;

        mLang = "RU";
    }

    public Attach(String lang, long id)
    {
        Clear();
        mId = id;
        mLang = lang;
    }

    public Attach(String lang)
    {
        Clear();
        mLang = lang;
    }

    public void activate()
    {

    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    /**
     * Passes the primary, English and third-language titles to AuxManager, which decides which
     * variant to return.
     */
    public String getTitleLocalized(AuxManager auxManager)
    {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public String getFilename()
    {
        return mFilename;
    }

    public void setFilename(String filename)
    {
        mFilename = filename;
    }

    public String getLink()
    {
        return mLink;
    }

    public void setLink(String link)
    {
        mLink = link;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getTitleEn()
    {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn)
    {
        mTitleEn = titleEn;
    }

    public int getHits()
    {
        return mHits;
    }

    public void setHits(int hits)
    {
        mHits = hits;
    }

    public int getSizeKb()
    {
        return mSizeKb;
    }

    public void setSizeKb(int sizeKb)
    {
        mSizeKb = sizeKb;
    }

    public String getLang()
    {
        return mLang;
    }

    public void setLang(String lang)
    {
        mLang = lang;
    }

    public long getItemId()
    {
        return mItemId;
    }

    public void setItemId(long parentId)
    {
        mItemId = parentId;
    }

    /**
     * Returns the text after the last dot, e.g. "report.pdf" gives pos 6 and "pdf". With no dot,
     * pos becomes length-1, so substring starts at length and returns an empty string: "README"
     * gives pos 5 and "". A trailing dot also gives "".
     */
    public String getFileExt()
    {
        int pos = mFilename.lastIndexOf(".");
        if (pos < 0)
            pos = mFilename.length()-1;

        return mFilename.substring(pos + 1);
    }

    public String getTitleLang3()
    {
        return mTitleLang3;
    }

    public void setTitleLang3(String titleLang3)
    {
        this.mTitleLang3 = titleLang3;
    }
}
