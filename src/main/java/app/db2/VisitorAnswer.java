/*
 * Holds one stored answer: a row id, the cart and anket it belongs to, and the value and
 * other-value texts. The no-argument constructor resets everything to -1 or "". VisitorAnswerDao
 * builds loaded answers through the full constructor and then calls touch.
 */
package app.db2;

public class VisitorAnswer {

    /**
     * Boxed so it can be null. -1 means not stored; the DAO writes "_id" only when the id is
     * non-null and at least 0. Without a setter, only the full constructor can give a real id.
     */
    private Long id;
    private long cartId;
    private long anketId;
    private String value;
    private String valueOther;

    public VisitorAnswer() {
        this.reset();
    }

    /**
     * The primitive id is boxed, so this constructor never leaves id null.
     */
    public VisitorAnswer(long id, long cartId, long anketId, String value, String valueOther) {
        this.id = id;
        this.cartId = cartId;
        this.anketId = anketId;
        this.value = value;
        this.valueOther = valueOther;

    }

    public void reset() {
        this.id = -1L;
        this.cartId = -1L;
        this.anketId = -1L;
        this.value = "";
        this.valueOther = "";
    }

    /**
     * The DAO calls this after building an object from a row; it has no effect.
     */
    public void touch() {
        // No post-load processing is needed.
    }


    public long getAnketId() {
        return this.anketId;
    }

    public long getCartId() {
        return this.cartId;
    }

    public Long getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public String getValueOther() {
        return this.valueOther;
    }

    public void setAnketId(long anketId) {
        this.anketId = anketId;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueOther(String valueOther) {
        this.valueOther = valueOther;
    }
}
