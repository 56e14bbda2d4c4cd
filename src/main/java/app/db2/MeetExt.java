/*
 * Mutable record for one extension entry of a meet: local and server ids, the owning meet id, a
 * type, dates, a message, a file path, a trash flag and an author. MeetExtDao stores it along with
 * the two uppercase normalized forms of the message derived here. For type 1 the file path names a
 * local file that deleteFile removes, and getFullFilePath builds a path from the AppPrefs base
 * path.
 */
package app.db2;

import java.io.File;

import app.format.AppPrefs;
import utils.DateUtils2;

public class MeetExt {
    private long id;
    private long apiMeetExtId;
    private long internalMeetId;

    private long type;
    private long dateCreated;
    private long dateCheck;
    private String msg;
    private String filePath;
    private long trash;
    private long authorId;

    public MeetExt() {
        this.reset();
    }

    public MeetExt(long apiMeetExtId) {
        this.reset();
        this.apiMeetExtId = apiMeetExtId;
    }

    /**
     * -1 in id, apiMeetExtId and internalMeetId marks an unset key. MeetExtDao.toValues leaves the
     * first two out of the row when they are negative.
     */
    public void reset() {
        this.apiMeetExtId = -1;
        this.id = -1;
        this.internalMeetId = -1;
        this.type = 0;
        this.dateCreated = 0;
        this.dateCheck = 0;
        this.msg = "";
        this.filePath = "";
        this.trash = 0;
        this.authorId = 0;
    }

    public void onLoad() {

    }

    /**
     * A null message comes back as null; otherwise it is normalized and uppercased, giving the
     * same value as getSearchText.
     */
    public String getOrderByTitle() {
        return this.msg == null ?
        this.msg :
        DateUtils2.normalize(this.msg).toUpperCase();
    }

    public String getSearchText() {
        return this.msg == null ?
                this.msg :
                DateUtils2.normalize(this.msg).toUpperCase();
    }

    /**
     * Acts only when the path is non-null and type is 1. A missing file is skipped, and the result
     * of delete is ignored.
     */
    public void deleteFile() {
        if (this.filePath != null && this.type == 1) {
            File file = new File(this.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }



    public long getApiMeetExtId() {
        return apiMeetExtId;
    }

    public long getAuthorId() {
        return authorId;
    }


    public long getDateCheck() {
        return dateCheck;
    }


    public long getDateCreated() {
        return dateCreated;
    }


    public String getFilePath() {
        return filePath;
    }

    /**
     * Prepends the server's address held by AppPrefs to the stored relative path.
     */
    public String getFullFilePath(){
        // Example: a base path P and a filePath of docs/a.pdf give P/docs/a.pdf; an empty filePath
        // leaves a trailing slash.
        return AppPrefs.getInstance(null).getPath() + "/" + this.filePath;
    }


    public long getId() {
        return id;
    }


    public long getInternalMeetId() {
        return internalMeetId;
    }


    public String getMsg() {
        return msg;
    }

    public long getTrash() {
        return trash;
    }

    public long getType() {
        return type;
    }


    public void setApiMeetExtId(long apiMeetExtId) {
        this.apiMeetExtId = apiMeetExtId;
    }


    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }


    public void setDateCheck(long dateCheck) {
        this.dateCheck = dateCheck;
    }


    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public void setId(long id) {
        this.id = id;
    }


    public void setInternalMeetId(long internalMeetId) {
        this.internalMeetId = internalMeetId;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }


    public void setTrash(long trash) {
        this.trash = trash;
    }


    public void setType(long type) {
        this.type = type;
    }

}
