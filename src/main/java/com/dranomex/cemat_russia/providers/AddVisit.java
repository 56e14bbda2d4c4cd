/*
 * Plain holder for one visit record as AddVisitProvider stores it in the AddVisits table, with one
 * private field plus getter and setter per column. Boxed types let each value stay null, and the
 * provider then puts that null into its column as-is.
 */
package com.dranomex.cemat_russia.providers;

public class AddVisit  {
    private Integer mId;
    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    private String mCardKey;

    public String getCardKey() {
        return mCardKey;
    }

    public void setCardKey(String cardKey) {
        mCardKey = cardKey;
    }

    /**
     * The date is kept as text, and nothing here checks its format.
     */
    private String mDateCheck;

    public String getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(String dateCheck) {
        mDateCheck = dateCheck;
    }

    private Long mExpositionId;

    public Long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Long expositionId) {
        mExpositionId = expositionId;
    }

    private Long mCompId;

    public Long getCompId() {
        return mCompId;
    }

    public void setCompId(Long compId) {
        mCompId = compId;
    }

    private Long mStandId;

    public Long getStandId() {
        return mStandId;
    }

    public void setStandId(Long standId) {
        mStandId = standId;
    }

    /**
     * Stored and read back as a single string; nothing here parses it.
     */
    private String mItems;

    public String getItems() {
        return mItems;
    }

    public void setItems(String items) {
        mItems = items;
    }
}
