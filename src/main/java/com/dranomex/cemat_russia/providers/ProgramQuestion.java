/*
 * Holds one program question with its ids, author, text, status and creation time. The no-argument
 * constructor runs Clear, which sets every id and the creation time to -1, the status to 0 and the
 * text to empty. The constructor that takes programQuestionId skips Clear. In that case every
 * other number except mInternalId starts at 0, and both strings start as null.
 */
package com.dranomex.cemat_russia.providers;

public class ProgramQuestion {
	private long mInternalId = -1;
	private long mPidQuestion;
	private long mProgramQuestionId;
	private long mSpeakerId;
	private long mUserId;
	private long mCreated;
	private int mStatus;
	private long mProgramId;
	public String mQuestionText;
	public String mAuthorName;

    public long getPidQuestion() {
        return mPidQuestion;
    }

    public void setPidQuestion(long pidQuestion) {
        mPidQuestion = pidQuestion;
    }

    public ProgramQuestion() {
		Clear();
	}

	/**
	 * Only mProgramQuestionId is set here; mInternalId keeps its -1 initializer.
	 */
	public ProgramQuestion(long programQuestionId) {
		mProgramQuestionId = programQuestionId;
	}

	public void activate() {
	}

	/**
	 * mAuthorName is not reset, so an object reused after Clear keeps its previous author.
	 */
	public void Clear() {
		mInternalId = -1;
		mProgramQuestionId = -1;
        mPidQuestion = -1;
		mSpeakerId = -1;
		mUserId = -1;
		mCreated = -1;
		mStatus = 0;
		mProgramId = -1;
		mQuestionText = "";
	}

	public long getSpeakerId() {
		return mSpeakerId;
	}

	public void setSpeakerId(long SpeakerId) {
		mSpeakerId = SpeakerId;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setUserId(long UserId) {
		mUserId = UserId;
	}

	public long getCreated() {
		return mCreated;
	}

	public void setCreated(long Created) {
		mCreated = Created;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int Status) {
		mStatus = Status;
	}

	public long getInternalId() {
		return mInternalId;
	}

	public void setInternalId(long InternalId) {
		mInternalId = InternalId;
	}

	public long getProgramQuestionId() {
		return mProgramQuestionId;
	}

	public void setProgramQuestionId(long ProgramQuestionId) {
		mProgramQuestionId = ProgramQuestionId;
	}

	public long getProgramId() {
		return mProgramId;
	}

	public void setProgramId(long ProgramId) {
		mProgramId = ProgramId;
	}

	public String getQuestionText() {
		return mQuestionText;
	}

	public void setQuestionText(String QuestionText) {
		mQuestionText = QuestionText;
	}

	public String getAuthorName() {
		return mAuthorName;
	}

	public void setAuthorName(String AuthorName) {
		mAuthorName = AuthorName;
	}

}
