/*
 * Holds one stored answer that links a cart id and an anket id to a value and an optional other
 * value, matching a row that VisitorAvalProvider reads and writes. The no-argument constructor
 * uses Clear, so the id is -1; a negative id makes the provider leave _id out so the database
 * assigns one.
 */
package com.dranomex.cemat_russia.providers;

public class VisitorAval
{
    /**
     * This is a Long, so it can be null; the provider treats null like a negative id.
     */
    private Long mId;
    private long mCartId;
    private long mAnketId;
    private String mValue;
    private String mValueOther;

    public VisitorAval()
    {
        Clear();
    }

    public void Clear()
    {
        mId = -1L;
        mCartId = -1;
        mAnketId = -1;

        mValue = "";
        mValueOther = "";
    }

    /**
     * Has an empty body; VisitorAvalProvider calls it after building each object from a cursor.
     */
    public void activate()
    {

    }

    public Long getId()
    {
        return mId;
    }

    public void setId(Long id)
    {
        this.mId = id;
    }

    public long getCartId()
    {
        return mCartId;
    }

    public void setCartId(long cartId)
    {
        this.mCartId = cartId;
    }

    public long getAnketId()
    {
        return mAnketId;
    }

    public void setAnketId(long anketId)
    {
        this.mAnketId = anketId;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String value)
    {
        this.mValue = value;
    }

    public String getValueOther()
    {
        return mValueOther;
    }

    public void setValueOther(String valueOther)
    {
        this.mValueOther = valueOther;
    }

    /**
     * Does not call Clear, so null strings read from a cursor are kept as null rather than turned
     * into "".
     */
    public VisitorAval(long id, long cartId, long anketId, String value, String valueOther)
    {
        mId = id;
        mCartId = cartId;
        mAnketId = anketId;
        mValue = value;
        mValueOther = valueOther;
    }

}
