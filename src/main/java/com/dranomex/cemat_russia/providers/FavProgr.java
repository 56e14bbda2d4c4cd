/*
 * Holds one favourite-programme record: local row id, server id, user, programme, exposition, a
 * creation time in epoch milliseconds and a trash flag. FavProgramProvider stores only the local
 * id, server id, exposition, programme and trash fields in the database.
 */
package com.dranomex.cemat_russia.providers;

import java.util.Date;

public class FavProgr {
    /**
     * These ids start at -1, so even the default constructor yields an object whose local id fails
     * the provider's positive test and inserts as a new row.
     */
    public long mLocalId = -1;
    public long mApiId = -1;
    public long mUserId = -1;
    public long mProgramId = -1;
    public long mExpositionId = -1;
    public long mCreated;
    private Date mCreatedDate;
    public boolean mTrash;

    public Date getCreatedDate() {
        // Built once from mCreated on the first call and then returned unchanged.
        if (mCreatedDate == null) {
            mCreatedDate = new Date(mCreated);
        }
        return this.mCreatedDate;
    }

    public FavProgr(){}

    /**
     * Only exposition and programme are set; the other ids keep their -1 initial values.
     */
    public FavProgr(long expositionId, long programId){
        this.mExpositionId = expositionId;
        this.mProgramId = programId;
    }

    /**
     * Puts the record back to the same -1 ids as a new object, plus -1 as creation time and a
     * false trash flag.
     */
    public void Clear() {
        mLocalId = -1;
        mApiId = -1;
        mUserId = -1;
        mProgramId = -1;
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

    public long getProgramId() {
        return mProgramId;
    }

    public void setProgramId(long mProgramId) {
        this.mProgramId = mProgramId;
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
