/*
 * Holds the stored settings of one Ankets row: titles in three language variants, type, directory
 * id, required flag, ordering, self-registration fields and mask. It also holds Temp fields that
 * AnketProvider never reads or writes, so they live only in memory. The mapping rule is parsed
 * lazily from the stored rule text and cached. The no-argument constructor resets the core fields
 * through Clear to -1 or empty values. The full constructor sets those same eight fields directly.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import com.dranomex.cemat_russia.surveys.entities.MappingRule;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class Anket {
    private long mId;

    public boolean isRequired() {
        return mIsRequired;
    }

    public void setRequired(boolean required) {
        mIsRequired = required;
    }

    private boolean mIsRequired;
    private long mExpositionId;
    private String mName;
    private String mTitle;

    public String getTitleLang3() {
        return mTitleLang3;
    }

    public void setTitleLang3(String titleLang3) {
        mTitleLang3 = titleLang3;
    }

    private String mTitleLang3;
    private String mTitleEn;

    public String getForVisitorStatus() {
        return mForVisitorStatus;
    }

    public void setForVisitorStatus(String forVisitorStatus) {
        mForVisitorStatus = forVisitorStatus;
    }

    private String mForVisitorStatus;

    public int getOrdering() {
        return mOrdering;
    }

    public void setOrdering(int ordering) {
        mOrdering = ordering;
    }

    private int mOrdering;

    public boolean isTrash() {
        return mIsTrash;
    }

    public void setTrash(boolean trash) {
        mIsTrash = trash;
    }

    private boolean mIsTrash;

    public int getSrFormId() {
        return mSrFormId;
    }

    public void setSrFormId(int srFormId) {
        mSrFormId = srFormId;
    }

    private int mSrFormId;

    public String getSrMappingRules() {
        return mSrMappingRules;
    }

    public void setSrMappingRules(String srMappingRules) {
        mSrMappingRules = srMappingRules;
    }

    private String mSrMappingRules;

    /**
     * Kept in memory only, because AnketProvider's ContentValues never include the Temp fields.
     * They therefore start empty for every Anket built from a row and are lost on reload.
     */
    private HashSet<Long> mTempSelectedAnswerIds = new HashSet<>();
    /**
     * LinkedHashSet keeps directories in the order they were added. The getter returns this same
     * set, so callers change it in place.
     */
    private LinkedHashSet<Directory> mTempSelectedAnswerDirectories = new LinkedHashSet<>();
    private Directory mTempDirectory;
    private MappingRule mTempMappingRule;
    /**
     * Starts as an empty string rather than null, so it can be read before any setter call.
     */
    private String mTempSelectedOther = "";

    private boolean mTempIsCheckFailed = false;
    public boolean isOther() {
        return mIsOther;
    }

    public void setOther(boolean other) {
        mIsOther = other;
    }

    private boolean mIsOther;

    public boolean isSrHide() {
        return mSrHide;
    }

    public void setSrHide(boolean srHide) {
        mSrHide = srHide;
    }

    private boolean mSrHide;

    public String getMask() {
        return mMask;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    private String mMask;

    public boolean isTempCheckFailed() {
        return mTempIsCheckFailed;
    }

    public void setTempCheckFailed(boolean tempCheckFailed) {
        mTempIsCheckFailed = tempCheckFailed;
    }



    public LinkedHashSet<Directory> getTempSelectedAnswerDirectories() {
        return mTempSelectedAnswerDirectories;
    }

    public Directory getTempDirectory() {
        return mTempDirectory;
    }

    public void setTempDirectory(Directory tempDirectory) {
        this.mTempDirectory = tempDirectory;
    }


    public HashSet<Long> getTempSelectedAnswerIds() {
        return mTempSelectedAnswerIds;
    }

    public String getTempSelectedOther() {
        return mTempSelectedOther;
    }

    public void setTempSelectedOther(String tempSelectedOther) {
        mTempSelectedOther = tempSelectedOther;
    }


    /**
     * Parses mSrMappingRules on the first successful call and caches the result. Null or empty
     * rule text gives null. A parse exception is printed and also gives null, and because the
     * cache stays null the parse is retried on the next call. Calling setSrMappingRules later does
     * not refresh a rule that is already cached.
     */
    public MappingRule getMappingRule() {
        if (mTempMappingRule == null && !TextUtils.isEmpty(mSrMappingRules)) {
            try {
                mTempMappingRule = new MappingRule(mSrMappingRules);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mTempMappingRule;
    }

    public void activate() {

    }
    private int mType;
    private int mDirectoryId;
    /**
     * Runs Clear, so ids, type and directory id start at -1 and the strings start empty.
     * AnketProvider treats a negative id as absent and leaves _id out of the values it writes.
     */
    public Anket() {
        Clear();
    }
    /**
     * Does not call Clear. Every field without an initializer and not passed in keeps its Java
     * default of false, 0 or null, including the mask and mapping rules.
     */
    public Anket(long id, long expositionId, String name, String title, String titleEn,
                 String titleLang3, int type, int direcotoryId) {
        mId = id;
        mExpositionId = expositionId;
        mName = name;
        mTitle = title;
        mTitleEn = titleEn;
        mTitleLang3 = titleLang3;
        mType = type;
        mDirectoryId = direcotoryId;
    }


    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(long commentId) {
        mExpositionId = commentId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTitle() {
        return mTitle;
    }
    public String getTitleLocalized(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    /**
     * Appends "*" to the localized title when the item is required, so a required item titled
     * "Email" gives "Email*". Optional items get the localized title alone.
     */
    public String getTitleLocalizedWithRequiredCheck(AuxManager auxManager) {
        return auxManager.getLocalizedString(mTitle, mTitleEn, mTitleLang3) + (isRequired() ? "*" : "");
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }



    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDirectoryId() {
        return mDirectoryId;
    }

    public void setDirectoryId(int directoryId) {
        mDirectoryId = directoryId;
    }



    /**
     * Resets only the eight core fields. The required flag, ordering, mapping rules, mask and all
     * Temp state keep whatever they held before.
     */
    public void Clear() {
        mId = -1;
        mExpositionId = -1;
        mName = "";
        mTitle = "";
        mTitleEn = "";
        mTitleLang3 = "";
        mType = -1;
        mDirectoryId = -1;
    }
}
