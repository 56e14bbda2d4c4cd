/*
 * Holds one row of the SetMeetStatuses table: its _id, an internal meet id, a status id, a check
 * time and a message. mInternalMeetId starts at -1 while the other numbers start at 0.
 * SetMeetStatusProvider never writes mId to the table; it only uses it to find the row to update.
 */
package com.dranomex.cemat_russia.providers;

public class SetMeetStatus {
    private long mId;
    private long mInternalMeetId = -1;
    private long mStatus;
    private long mDateCheck;
    private String mMessage;

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long mInternalMeetId) {
        this.mInternalMeetId = mInternalMeetId;
    }

    public long getStatus() {
        return mStatus;
    }

    public void setStatus(long mStatus) {
        this.mStatus = mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long mDateCheck) {
        this.mDateCheck = mDateCheck;
    }
}
