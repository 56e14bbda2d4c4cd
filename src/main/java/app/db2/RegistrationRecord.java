/*
 * Holds one filled registration form: the exhibition, the card key, the check date, the language,
 * the form fields as a JSONObject, and whether it has been sent.
 */
package app.db2;

import org.json.JSONObject;

// Данные заполненной формы регистрации
//	params - JSONObject с полями регистрации
public class RegistrationRecord {
    /**
     * Every field starts null and sent starts false. RegistrationStore writes no _id while
     * recordId is null or not positive.
     */
    private Integer recordId=null;
    private Long expositionId=null;
    private String cardKey=null;
    private String dateCheck=null;
    private String language=null;
    /**
     * Must be set before RegistrationStore writes the record, because its toValues calls toString
     * on params. readRecord leaves params null when the stored JSON fails to parse.
     */
    private JSONObject params=null;
    private boolean sent=false;

    public String getCardKey() {
        return cardKey;
    }

    public String getDateCheck() {
        return dateCheck;
    }

    public Long getExpositionId() {
        return expositionId;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public String getLanguage() {
        return language;
    }

    public JSONObject getParams() {
        return params;
    }

    public boolean isSent() {
        return sent;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    public void setDateCheck(String dateCheck) {
        this.dateCheck = dateCheck;
    }

    public void setExpositionId(Long expositionId) {
        this.expositionId = expositionId;
    }

    public void setRecordId(Integer recordId) {
        this.recordId = recordId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
