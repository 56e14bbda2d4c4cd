/*
 * Holds one favourite-company record: local row id, server id, user, company, exposition, a
 * creation time in epoch milliseconds and a trash flag. FavCompProvider reads and writes only the
 * local id, server id, exposition, company and trash fields; user and creation time stay in
 * memory.
 */
package com.dranomex.cemat_russia.providers;

import java.util.Date;

public class FavComp {
    public long mLocalId;
    public long mApiId;
    public long mUserId;
    public long mCompanyId;
    public long mExpositionId;
    public long mCreated;
    private Date mCreatedDate;
    public boolean mTrash;

    public Date getCreatedDate() {
        // The Date is built from mCreated on the first call and the same object is returned on
        // later calls.
        if (mCreatedDate == null) {
            mCreatedDate = new Date(mCreated);
        }
        return this.mCreatedDate;
    }

    public FavComp(){}

    /**
     * Local, server and user ids keep the Java default of 0, and the provider leaves out _id when
     * the local id is not positive, so saving such an object adds a new row.
     */
    public FavComp(long expositionId, long companyId){
        this.mExpositionId = expositionId;
        this.mCompanyId = companyId;
    }

    /**
     * Resets the numeric fields to -1; -1 also fails the provider's positive test, so _id is not
     * written on the next save.
     */
    public void Clear() {
        mLocalId = -1;
        mApiId = -1;
        mUserId = -1;
        mCompanyId = -1;
        mExpositionId = -1;
        mCreated = -1;
        mTrash = false;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long mLocalId) {
        this.mLocalId = mLocalId;
    }

    public long getApiId() {
        return mApiId;
    }

    public void setApiId(long mApiId) {
        this.mApiId = mApiId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long mExpositionId) {
        this.mExpositionId = mExpositionId;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long mCreated) {
        this.mCreated = mCreated;
    }

    public boolean isTrash() {
        return mTrash;
    }

    public void setTrash(boolean mTrash) {
        this.mTrash = mTrash;
    }
}
