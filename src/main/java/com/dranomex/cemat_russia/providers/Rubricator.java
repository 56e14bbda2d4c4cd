/*
 * Holds one row of the Rubricators table: its _id, exposition and company ids, a directory id with
 * its parent directory id, and a text value in three language variants. The id comes in through
 * the constructor, and RubricatorProvider writes it to the table only when it is above zero.
 */
package com.dranomex.cemat_russia.providers;

public class Rubricator {
    private long mId;
    private long mExpositionId;
    private long mCompanyId;
    private long mDirectoryId;
    private long mDirectoryPid;
    private String mValue;
    private String mValueEn;
    private String mValueLang3;

    public String getValueLang3() {
        return mValueLang3;
    }

    public void setValueLang3(String mValueLang3) {
        this.mValueLang3 = mValueLang3;
    }

    /**
     * Sets every numeric id to -1 and the first two text values to empty strings. mValueLang3 is
     * not changed.
     */
    public void Clear() {
        mId = -1;
        mExpositionId = -1;
        mCompanyId = -1;
        mDirectoryId = -1;
        mDirectoryPid = -1;
        mValue = "";
        mValueEn = "";
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String mValue) {
        this.mValue = mValue;
    }

    public String getValueEn() {
        return mValueEn;
    }

    public void setValueEn(String mValueEn) {
        this.mValueEn = mValueEn;
    }

    public Rubricator(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }


    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long mExpositionId) {
        this.mExpositionId = mExpositionId;
    }

    public long getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(long mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public long getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(long mDirectoryId) {
        this.mDirectoryId = mDirectoryId;
    }

    /**
     * RubricatorProvider.selectByCompanyAndExpoId uses this parent id as the key for grouping
     * directory ids.
     */
    public long getDirectoryPid() {
        return mDirectoryPid;
    }

    public void setDirectoryPid(long mDirectoryPid) {
        this.mDirectoryPid = mDirectoryPid;
    }
}
