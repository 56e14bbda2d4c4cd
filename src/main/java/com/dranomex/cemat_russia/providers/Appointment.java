/*
 * Holds one appointment between a user and a staff member. It records ids for both parties, a
 * target, exposition and place, a start date with starting and ending times, staff and user status
 * codes, and a system message in three language variants. Every new object goes through Clear,
 * which marks it as created locally by setting the id to -1 and raises the status-changed-locally
 * flag. The status helpers read only the staff status code. The start date is parsed from and
 * formatted to yyyy-MM-dd text with a US locale.
 */
package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.utils.AuxManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Appointment {
    private long mId;
    private String mAddress;
    private String mComments;
    private String mSysMsg;

    public String getSysMsgLang3() {
        return mSysMsgLang3;
    }

    public void setSysMsgLang3(String sysMsgLang3) {
        mSysMsgLang3 = sysMsgLang3;
    }

    public String getSysMsg() {
        return mSysMsg;
    }

    public void setSysMsg(String sysMsg) {
        mSysMsg = sysMsg;
    }

    private String mSysMsgLang3;

    public String getSysMsgEn() {
        return mSysMsgEn;
    }

    public void setSysMsgEn(String sysMsgEn) {
        mSysMsgEn = sysMsgEn;
    }

    private String mSysMsgEn;

    public String getComments() {
        return mComments;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    private long mStaffId;
    private long mUserId;
    private long mTargetId;
    private long mExpoId;
    private Date mAppointmentDateStart;
    private int mStartingTime;
    private int mEndingTime;
    private String mSTime;
    private String mETime;
    private String mName;
    private String mKeyring;
    private boolean mIsPublished;
    private boolean mIsCheckedOut;
    private int mStatusStaff;
    private int mStatusUser;
    /**
     * The false initializer is overridden: the constructor calls Clear after field initializers
     * run, so every new Appointment starts with this flag true.
     */
    private boolean mIsStatusChangedLocal = false;
    private int mPlaceId;
    /**
     * Starts at 4. Clear does not reset it, so within this class only setServiceId changes it.
     */
    private int mServiceId = 4;

    public int getPlaceId() {
        return mPlaceId;
    }

    public void setPlaceId(int placeId) {
        mPlaceId = placeId;
    }

    /**
     * Passes the default, English and third-language messages, in that order, to
     * AuxManager.getLocalizedString and returns its result.
     */
    public String getSysMsgLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mSysMsg, mSysMsgEn, mSysMsgLang3);
    }


    public Appointment() {
        Clear();
    }

    public boolean isStatusChangedLocal() {
        return mIsStatusChangedLocal;
    }

    public void setIsStatusChangedLocal(boolean isStatusChangedLocal) {
        mIsStatusChangedLocal = isStatusChangedLocal;
    }

    /**
     * True while the id is still the -1 that Clear or setIsCreatedLocally put there. Calling setId
     * with any other value makes it false.
     */
    public boolean isCreatedLocally() {
        return mId == -1;
    }

    public void setIsCreatedLocally() {
        this.mId = -1;
    }

    public long getId() {
        return mId;
    }

    public void setId(long nDialogId) {
        this.mId = nDialogId;
    }

    public long getUserId() {
        return mUserId;
    }

    /**
     * Matches either party. With user 5 and staff 9, ids 5 and 9 give true and 7 gives false,
     * whereas isCreatedByUser accepts only 5.
     */
    public boolean isReadableByUser(long userId) {
        return mUserId == userId || mStaffId == userId;
    }

    public boolean isCreatedByUser(long userId) {
        return mUserId == userId;
    }

    // staff status 1: accepted
    public boolean isConfirmed() {
        return this.mStatusStaff == 1;
    }

    // staff status 0: new
    public boolean isNew() {
        return this.mStatusStaff == 0;
    }

    // staff status 2 or 3: canceled or declined
    public boolean isCanceledOrRejected() {
        return this.mStatusStaff == 2 || this.mStatusStaff == 3;
    }

    // staff status 10: completed
    public boolean isCompleted() {
        return this.mStatusStaff == 10;
    }


    public void setUserId(long nInterlocutorId) {
        this.mUserId = nInterlocutorId;
    }

    public long getStaffId() {
        return mStaffId;
    }

    public void setStaffId(long interlocutor) {
        this.mStaffId = interlocutor;
    }

    public Date getAppointmentDateStart() {
        return mAppointmentDateStart;
    }

    /**
     * Parses yyyy-MM-dd text with a US locale and throws ParseException when the text does not
     * start with that pattern. The default lenient parse rolls overflowing fields forward, so
     * month 13 becomes January of the next year. The parsed Date is midnight in the device's
     * default time zone.
     */
    public void setAppointmentDateStart(String strDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        mAppointmentDateStart = sdf.parse(strDate);
    }

    /**
     * Formats the stored date back to yyyy-MM-dd. Clear leaves the date null, so
     * setAppointmentDateStart must be called first.
     */
    public String getAppointmentDateStartString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(mAppointmentDateStart);
    }

    public int getStartingTime() {
        return mStartingTime;
    }

    public void setStartingTime(int startingTime) {
        mStartingTime = startingTime;
    }

    public int getEndingTime() {
        return mEndingTime;
    }

    public void setEndingTime(int endingTime) {
        mEndingTime = endingTime;
    }

    public String getSTime() {
        return mSTime;
    }

    public void setSTime(String STime) {
        mSTime = STime;
    }

    public String getETime() {
        return mETime;
    }

    public void setETime(String ETime) {
        mETime = ETime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getKeyring() {
        return mKeyring;
    }

    public void setKeyring(String keyring) {
        mKeyring = keyring;
    }

    public boolean ismIsPublished() {
        return mIsPublished;
    }

    public void setIsPublished(boolean isPublished) {
        mIsPublished = isPublished;
    }

    public boolean isCheckedOut() {
        return mIsCheckedOut;
    }

    public void setIsCheckedOut(boolean isCheckedOut) {
        mIsCheckedOut = isCheckedOut;
    }


    /**
     * Drives isNew, isConfirmed, isCanceledOrRejected and isCompleted. A code outside 0, 1, 2, 3
     * and 10, such as 5, makes all four return false.
     */
    public int getStatusStaff() {
        return mStatusStaff;
    }

    public void setStatusStaff(int statusStaff) {
        mStatusStaff = statusStaff;
    }

    public int getStatusUser() {
        return mStatusUser;
    }

    public void setStatusUser(int statusUser) {
        mStatusUser = statusUser;
    }


    public long getExpoId() {
        return mExpoId;
    }

    public void setExpoId(long expoId) {
        mExpoId = expoId;
    }

    public long getTargetId() {
        return mTargetId;
    }

    public void setTargetId(long targetId) {
        mTargetId = targetId;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public void setServiceId(int serviceId) {
        mServiceId = serviceId;
    }


    /**
     * Resets the id, name, target, place and both status codes, and sets the status-changed flag
     * to true. The date, times, parties, messages and service id keep what they held.
     */
    public void Clear() {
        mId = -1;
        mName = "";
        mTargetId = 0;
        mIsStatusChangedLocal = true;
        mStatusUser = 0;
        mStatusStaff = 0;
        mPlaceId = 0;
    }

    public void activate() {

    }
}
