/*
 * Holds one chat message together with the sender's profile fields, as read from and written to
 * the ChatMsg table by ChatMsgProvider. Fields are filled through setters or the id constructor.
 * Clear() puts every field except the cached date into a known empty state. getSentDate() and
 * getFullName() derive display values from the stored fields.
 */
package com.dranomex.cemat_russia.providers;

import android.text.TextUtils;

import java.util.Date;

public class ChatMsg {
	private long mId;
	private long mFromUser;
	private long mToUser;
	private String mMessage;
	private long mSent;
	private long mRead;
	private String mLastname;
	private String mFirstname;
	private String mSecondname;
	private String mCompany;
	private String mPost;
	private String mAvatar;
	private long mExpoId;
	private Date mSentDate;

	/**
	 * The id is cast to int first and then offset, so id 5 gives notification id 7580763.
	 */
	public int getNotificationId(){
		return (int) mId + 7580758;
	}

	/**
	 * The Date is built from the sent value on the first call and reused afterwards, so it
	 * reflects whatever mSent held at that moment; Date(long) reads the value as milliseconds
	 * since the epoch.
	 */
	public Date getSentDate() {
		if (mSentDate == null){
			mSentDate = new Date(mSent);
		}
		return mSentDate;
	}

	/**
	 * Ids and sent become -1, read becomes 0, and text fields become empty strings rather than
	 * null.
	 */
	public void Clear()
	{
		mId = -1;
        mFromUser = -1;
		mToUser = -1;
		mExpoId = -1;

		mMessage = "";
		mSent = -1;
		mRead = 0;

		mLastname = "";
		mFirstname = "";
		mSecondname = "";
		mCompany = "";
		mPost = "";
		mAvatar = "";
	}

	/**
	 * Joins first, second and last name with single spaces and skips null or empty parts; for
	 * example first "Ivan", second "" and last "Petrov" give "Ivan Petrov", and all empty parts
	 * give "".
	 */
	public String getFullName(){

		StringBuilder builder = new StringBuilder();

		if (!TextUtils.isEmpty(mFirstname))
		{
			builder.append(mFirstname);
		}

		if (!TextUtils.isEmpty(mSecondname))
		{
			if (builder.length() > 0) builder.append(" ");
			builder.append(mSecondname);
		}
		if (!TextUtils.isEmpty(mLastname))
		{
			if (builder.length() > 0) builder.append(" ");
			builder.append(mLastname);
		}

		return builder.toString();
	}

    /**
     * Only the id is set; other fields keep Java defaults (0 or null) until set, and calling
     * Clear() afterwards would overwrite the id as well.
     */
    public ChatMsg(long id)
    {
        mId = id;
    }

    /**
     * @return _id
     */
    public long getId()
    {
        return mId;

    }

    public void setId(long id)
    {
        mId = id;
    }

	/**
	 * @return fromUser
	 */
	public long getFromUser()
	{
		return mFromUser;

	}

	public void setFromUser(long fromUser)
	{
		mFromUser = fromUser;
	}

	/**
	 * @return toUser
	 */
	public long getToUser()
	{
		return mToUser;

	}

	public void setToUser(long toUser)
	{
		mToUser = toUser;
	}

    /**
     * @return message
     */
    public String getMessage()
    {
        return mMessage;

    }

    public void setMessage(String message)
    {
        mMessage = message;
    }

    /**
     * @return sent
     */
    public long getSent()
    {
        return mSent;

    }

    public void setSent(long sent)
    {
        mSent = sent;
    }

    /**
     * @return read
     */
    public long getRead()
    {
        return mRead;

    }

    public void setRead(long read)
    {
        mRead = read;
    }

	/**
	 * @return lastname
	 */
	public String getLastname()
	{
		return mLastname;

	}

	public void setLastname(String lastname)
	{
		mLastname = lastname;
	}

	/**
	 * @return firstname
	 */
	public String getFirstname()
	{
		return mFirstname;

	}

	public void setFirstname(String firstname)
	{
		mFirstname = firstname;
	}

	/**
	 * @return secondname
	 */
	public String getSecondname()
	{
		return mSecondname;

	}

	public void setSecondname(String secondname)
	{
		mSecondname = secondname;
	}

	/**
	 * @return company
	 */
	public String getCompany()
	{
		return mCompany;

	}

	public void setCompany(String company)
	{
		mCompany = company;
	}

	/**
	 * @return post
	 */
	public String getPost()
	{
		return mPost;

	}

	public void setPost(String post)
	{
		mPost = post;
	}

	/**
	 * @return avatar
	 */
	public String getAvatar()
	{
		return mAvatar;

	}

	public void setAvatar(String avatar)
	{
		mAvatar = avatar;
	}

	/**
	 * @return expoId
	 */
	public long getExpoId()
	{
		return mExpoId;

	}

	public void setExpoId(long expoId)
	{
		mExpoId = expoId;
	}

}
