/*
 * Holds one journal record: card guid, action id, timestamp and id. All four are boxed, so an
 * unset value is null, and id has no setter here, so it stays null on new entries.
 */
package app.db2;

public class JournalEntry {
    private String cardGuid;
    private Integer actionId;
    private Long timestamp;
    private Integer id;

    public JournalEntry() {
        this.reset();
    }

    public void reset() {
    }

    public Integer getActionId() {
        return this.actionId;
    }



    public String getCardGuid() {
        return this.cardGuid;
    }



    public Integer getId() {
        return this.id;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }



    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }



    public void setCardGuid(String cardGuid) {
        this.cardGuid = cardGuid;
    }


    public void setTimestamp(Long timeStamp) {
        this.timestamp = timeStamp;
    }


}
