/*
 * Mutable record of one meeting: an id mId and a separate internal id, exposition, company,
 * meeting number, status, cart guid, trash value and date, with several fields public and
 * reachable without the accessors. The no-argument constructor resets everything through Clear.
 * getIsArchived derives its answer from the status text, and createSearchText builds upper-case
 * search text from the status and number.
 */
package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.system.SystemUtils;

public class ManagerMeet {
    private long mId;
    /**
     * Starts at -1, and Clear resets it to -1, so -1 stands for no internal id set.
     */
    private long mInternalId = -1L;
    private long mExpositionId;
    public long mCompanyId;
    public String mOtherManager;
    public String mCartGuid;
    public String mMeetNum;
    public String mStatus;
    public long mTrash=0;
    private long mDate;
    private boolean mInUpdate;
    public boolean mIsArchived=false;
    public boolean mCreatedLocal=false;

    public ManagerMeet() {
        Clear();
    }

    /**
     * Unlike the no-argument constructor it skips Clear, so the strings stay null, mInternalId
     * keeps -1 and the other numbers and flags keep their Java defaults.
     */
    public ManagerMeet(long pId) {
        mId = pId;
    }

    /**
     * Resets every field: both ids to -1, strings to empty, numbers to 0 and flags to false.
     */
    public void Clear() {
        mInternalId = -1L;
        mId = -1;
        mInUpdate = false;
        mOtherManager = "";
        mStatus = "";
        mCartGuid = "";
        mCompanyId=0;
        mMeetNum = "";
        mExpositionId = 0;
        mDate = 0;
        mTrash = 0L;
        mIsArchived=false;
        mCreatedLocal=false;
    }

    public long getTrash() {
        return mTrash;
    }

    public void setTrash(long pTrash){mTrash=pTrash;}

    public long getInternalId() {
        return mInternalId;
    }

    public void setInternalId(long pInternalId) {
        mInternalId = pInternalId;
    }

    public boolean isCreatedLocal() {
        return mCreatedLocal;
    }

    public void setCreatedLocal(boolean pCreatedLocal) {
        mCreatedLocal = pCreatedLocal;
    }

    public long getId() {
        return mId;
    }

    public void setId(long pId) {
        mId = pId;
    }

    public boolean getInUpdate() {
        return mInUpdate;
    }

    public void setInUpdate(boolean pInUpdate) {
        mInUpdate = pInUpdate;
    }


    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long pExpositionId) {
        mExpositionId = pExpositionId;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long pDate) {
        mDate = pDate;
    }


    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        mStatus = pStatus;
    }

    public String getOtherManager() {
        return mOtherManager;
    }

    public void setOtherManager(String pOtherManager) {
        mOtherManager = pOtherManager;
    }

    /**
     * Derived from the status, not from mIsArchived: true only when mStatus equals the fixed
     * status text ignoring case, and false for a null status.
     */
    public boolean getIsArchived() {
        if (mStatus!=null) {
            return mStatus.equalsIgnoreCase("Завершена");
        }else{
            return false;
        }
    }

    public  void setIsArchived(boolean pIsArchived){
        mIsArchived = pIsArchived;
    }

    public void activate() {
    }

    /**
     * Joins status and number with a space, strips HTML tags through SystemUtils and upper-cases
     * the result, so status "open" and number "12" give "OPEN 12". A null field appears as the
     * text null, as Java string concatenation does.
     */
    public String createSearchText() {

        String resultText = SystemUtils.clearHtmlTags(this.mStatus + " " + this.mMeetNum);
        return resultText.toUpperCase();
    }

    public String createOrderByTitle() {
        String resultText = "";
        resultText = SystemUtils.clearHtmlTags(resultText);
        return resultText.toUpperCase();
    }

    public String getCartGuid() {
        return mCartGuid;
    }

    public void setCartGuid(String pCartGuid) {
        mCartGuid = pCartGuid;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long pCompanyId) {
        mCompanyId = pCompanyId;
    }

    public String getMeetNum() {
        return mMeetNum;
    }

    public void setMeetNum(String pMeetNum) {
        mMeetNum = pMeetNum;
    }
}
