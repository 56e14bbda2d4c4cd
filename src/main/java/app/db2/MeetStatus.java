/*
 * A meeting status entry as stored in SetMeetStatuses by MeetStatusDao: a status id, a message and
 * a datecheck value, tied to a meeting by its internal id.
 */
package app.db2;

public class MeetStatus {
    private long id;
    /**
     * Defaults to -1 rather than 0 until set.
     */
    private long internalMeetId = -1;
    private long statusId;
    private String message;
    private long datecheck;

    public long getDatecheck() {
        return datecheck;
    }

    public long getId() {
        return id;
    }

    public long getInternalMeetId() {
        return internalMeetId;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusId() {
        return statusId;
    }

    public void setDatecheck(long datecheck) {
        this.datecheck = datecheck;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInternalMeetId(long internalMeetId) {
        this.internalMeetId = internalMeetId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }
}
