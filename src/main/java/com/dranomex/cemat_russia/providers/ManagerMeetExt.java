/*
 * Mutable record of one entry tied to a meeting through mInternalMeetId, with an API id, its own
 * internal id, author, type, two dates, message text, file path and trash value. Both constructors
 * run Clear first, which sets the three ids to -1 and everything else to zero or empty. getFileUrl
 * joins the path to the API host taken from AuxManager, deleteFile removes a local file, and the
 * search and order helpers turn the message into upper-case text.
 */
package com.dranomex.cemat_russia.providers;

import com.dranomex.cemat_russia.system.SystemUtils;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.io.File;

public class ManagerMeetExt {
    private long mApiMeetExtId;
    private long mInternalMeetExtId;
    private long mInternalMeetId;

    private long mAuthorId;
    private long mType;
    private long mDateCreated;
    private long mDateCheck;
    private String mMsg;
    private String mFilePath;
    private long mTrash;

    public ManagerMeetExt() {
        Clear();
    }

    /**
     * Clear runs before the id is set, so every other field starts from its reset value.
     */
    public ManagerMeetExt(long pId) {
        Clear();
        mApiMeetExtId = pId;
    }

    public void Clear() {
        mApiMeetExtId = -1;
        mInternalMeetExtId = -1;
        mInternalMeetId = -1;
        mType = 0;
        mDateCreated = 0;
        mDateCheck = 0;
        mMsg = "";
        mFilePath = "";
        mTrash = 0;
        mAuthorId = 0;
    }

    public long getApiMeetExtId() {
        return mApiMeetExtId;
    }

    public void setApiMeetExtId(long pApiMeetExtId) {
        mApiMeetExtId = pApiMeetExtId;
    }

    public long getInternalMeetExtId() {
        return mInternalMeetExtId;
    }

    public void setInternalMeetExtId(long pInternalMeetExtId) {
        mInternalMeetExtId = pInternalMeetExtId;
    }

    public long getInternalMeetId() {
        return mInternalMeetId;
    }

    public void setInternalMeetId(long pInternalMeetId) {
        mInternalMeetId = pInternalMeetId;
    }

    public long getType() {
        return mType;
    }

    public void setType(long pType) {
        mType = pType;
    }

    public long getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(long pDateCreated) {
        mDateCreated = pDateCreated;
    }

    public long getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(long pDateCheck) {
        mDateCheck = pDateCheck;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String pMsg) {
        mMsg = pMsg;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * Joins the API host from the AuxManager singleton and the stored path with one slash: host
     * "h" and path "files/a.pdf" give "h/files/a.pdf". A path that already starts with a slash
     * ends up with two.
     */
    public String getFileUrl() {
        String base = AuxManager.getInstance(null).getApiHost();
        String res = base + "/" + mFilePath;
        return res;
    }

    public void setFilePath(String pFilePath) {
        mFilePath = pFilePath;
    }

    public long getTrash() {
        return mTrash;
    }

    public void setTrash(long pTrash) {
        mTrash = pTrash;
    }

    public long getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(long pAuthorId) {
        mAuthorId = pAuthorId;
    }

    public void activate() {
    }

    /**
     * Returns null when there is no message; otherwise HTML tags are stripped through SystemUtils
     * and the text is upper-cased.
     */
    public String createSearchText() {
        if (mMsg == null) {
            return mMsg;
        }
        String resultText = SystemUtils.clearHtmlTags(this.mMsg);
        return resultText.toUpperCase();
    }

    /**
     * Gives the same result as createSearchText for every message, null included.
     */
    public String createOrderByTitle() {
        if (this.mMsg==null){
            return this.mMsg ;
        }
        String resultText = SystemUtils.clearHtmlTags(this.mMsg);
        return resultText.toUpperCase();
    }

    /**
     * A null path returns at once; otherwise the same mFilePath that getFileUrl appends to the API
     * host is opened here as a local filesystem path, and removed only if it exists.
     */
    public void deleteFile() throws Exception {
        if (this.mFilePath == null) {
            return;
        }
        // only messages of type 1 have a local file to remove
        if (this.mType == 1L) {
            File fileExt = new File(this.mFilePath);
            if (fileExt.exists()) {
                fileExt.delete();
            }
        }
    }
}
