/*
 * Holds one scheduled broadcast linked to an exposition: a name and a link, each in three language
 * variants, start and end times, a sort order and a page link. Start and end are kept as long
 * values and turned into Date objects on demand, and each Date stays cached until the matching
 * setter clears it. Clear sets placeholder values, and both constructors call it before applying
 * their arguments.
 */
package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.Date;

public class Broadcast
{
    private long mId;   //Внутренний ID
    private long mExpositionId; //ID записи, к которой относится событие
    private String mName;
    private String mNameEn;
    private String mNameLang3;

    private String mLink;
    private String mLinkEn;
    private String mLinkLang3;

    private long mDateStart;
    private long mDateEnd;
    private Date mDateStartDate;
    private Date mDateEndDate;
    private int mOrder;
    private String mPageLink;

    private String mLang;

    /**
     * Sets ids, times and order to -1, the page link to null and the language to "RU"; names and
     * links are left alone, so they are null on a new object.
     */
    public void Clear()
    {
        mId = -1;
        mExpositionId = -1;
        mPageLink = null;

        mDateStart = -1;
        mDateEnd = -1;

        mOrder = -1;
        mLang = "RU";
    }

    public String getPageLink()
    {
        return mPageLink;
    }

    public void setPageLink(String mPageLink)
    {
        this.mPageLink = mPageLink;
    }

    public Broadcast(String lang, long id)
    {
        Clear();
        mId = id;
        mLang = lang;
    }

    public Broadcast(String lang)
    {
        Clear();
        mLang = lang;
    }

    public long getId()
    {
        return mId;
    }

    public void setId(long id)
    {
        mId = id;
    }

    public long getExpositionId()
    {
        return mExpositionId;
    }

    public void setExpositionId(long expositionId)
    {
        mExpositionId = expositionId;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Passes the primary, English and third-language names to AuxManager, which picks the variant
     * to show; getLocalizedLink does the same for links.
     */
    public String getLocalizedName(AuxManager auxManager)
    {
        return auxManager.getLocalizedString(mName, mNameEn, mNameLang3);
    }

    public String getLocalizedLink(AuxManager auxManager)
    {
        return auxManager.getLocalizedString(mLink, mLinkEn, mLinkLang3);
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getNameEn()
    {
        return mNameEn;
    }

    public void setNameEn(String nameEn)
    {
        mNameEn = nameEn;
    }

    public String getLink()
    {
        return mLink;
    }

    public void setLink(String link)
    {
        mLink = link;
    }

    public String getLinkEn()
    {
        return mLinkEn;
    }

    public void setLinkEn(String linkEn)
    {
        mLinkEn = linkEn;
    }

    /**
     * Builds the Date once from mDateStart, read as milliseconds since the epoch, and returns that
     * same instance on later calls until setDateStart resets the cache. On a cleared object
     * mDateStart is -1, one millisecond before the epoch.
     */
    public Date getDateStartDate()
    {
        if(mDateStartDate == null)
        {
            mDateStartDate = new Date(mDateStart);
        }
        return mDateStartDate;
    }

    public Date getDateEndDate()
    {
        if(mDateEndDate == null)
        {
            mDateEndDate = new Date(mDateEnd);
        }
        return mDateEndDate;
    }

    public long getDateStart()
    {
        return mDateStart;
    }

    /**
     * Takes a boxed Long, so a null argument throws on unboxing. The cached Date is dropped so the
     * next getDateStartDate reflects the new value.
     */
    public void setDateStart(Long dateStart)
    {
        mDateStart = dateStart;
        mDateStartDate = null;
    }

    public long getDateEnd()
    {
        return mDateEnd;
    }

    /**
     * Like setDateStart, this drops the cached end Date so getDateEndDate rebuilds it from the new
     * value.
     */
    public void setDateEnd(Long dateEnd)
    {
        mDateEnd = dateEnd;
        mDateEndDate = null;
    }

    public int getOrder()
    {
        return mOrder;
    }

    public void setOrder(int order)
    {
        mOrder = order;
    }

    public String getLang()
    {
        return mLang;
    }

    public void setLang(String lang)
    {
        mLang = lang;
    }

    public String getNameLang3()
    {
        return mNameLang3;
    }

    public void setNameLang3(String nameLang3)
    {
        this.mNameLang3 = nameLang3;
    }

    public String getLinkLang3()
    {
        return mLinkLang3;
    }

    public void setLinkLang3(String linkLang3)
    {
        this.mLinkLang3 = linkLang3;
    }

    public void activate()
    {

    }
}
