/*
 * Question record for a program item. It holds a local row id, a server id and links to the
 * program, the speaker, the user and a pid_question. The store maps it to the ProgramQuestions
 * table.
 */
package app.db2;

public class ProgramQuestion {

    /**
     * -1 marks a question with no local _id yet. readQuestion sets the real one.
     */
    private long recordId = -1;
    private long programQuestionId;
    private long programId;
    private long speakerId;
    private long userId;
    private int status;
    private long created;
    /**
     * questionText and authorName are public, so callers can write them without going through the
     * setters.
     */
    public String questionText;
    private long pidQuestion;
    public String authorName;

    public void onLoaded(){

    }

    public ProgramQuestion() {
        reset();
    }

    /**
     * Sets every id to -1 and status to 0, and empties questionText. authorName keeps its value.
     */
    public void reset() {
        recordId = -1;
        programQuestionId = -1;
        pidQuestion = -1;
        speakerId = -1;
        userId = -1;
        created = -1;
        // Status 0 is the reset default. The store treats -9999 as hidden.
        status = 0;
        programId = -1;
        questionText = "";
    }

    // Getters
    public String getAuthorName() {
        return this.authorName;
    }

    public long getCreated() {
        return this.created;
    }

    public long getRecordId() {
        return this.recordId;
    }

    public long getPidQuestion() {
        return this.pidQuestion;
    }

    public long getProgramId() {
        return this.programId;
    }

    public long getProgramQuestionId() {
        return this.programQuestionId;
    }

    public String getQuestionText() {
        return this.questionText;
    }

    public long getSpeakerId() {
        return this.speakerId;
    }

    public int getStatus() {
        return this.status;
    }

    public long getUserId() {
        return this.userId;
    }

    // Setters
    public void setAuthorName(String value) {
         this.authorName = value;
    }

    public void setCreated(long value) {
         this.created = value;
    }

    public void setRecordId(long value) {
         this.recordId = value;
    }

    public void setPidQuestion(long value) {
        this.pidQuestion = value;
    }

    public void setProgramId(long value) {
        this.programId = value;
    }

    public void setProgramQuestionId(long value) {
        this.programQuestionId = value;
    }

    public void setQuestionText(String value) {
        this.questionText = value;
    }

    public void setSpeakerId(long value) {
        this.speakerId = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setUserId(long value) {
        this.userId = value;
    }

}
