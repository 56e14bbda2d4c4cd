/*
 * Plain holder for one ChatMsgRead row, filled by ChatReadReceiptDao: a local id plus the ids and
 * user_id columns. The two-argument constructor leaves id at 0.
 */
package app.db2;

/**
 * Модель прочтения сообщения
 */
public class ChatReadReceipt {

    private String ids;
    private long userId;

    private long id;

    public ChatReadReceipt() {}

    public String getIds() {
        return ids;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ChatReadReceipt(String ids, long userId) {
        this.ids = ids;
        this.userId = userId;
    }
}
