/*
 * Holds a record's ids and status, set directly, plus display fields parsed from a JSON message.
 * parseJson reads the RECORDITEMS object inside message into company, country, website, email,
 * post, avatar, fullName and searchText, so setMessage must be called before parseJson. The
 * no-argument constructor runs reset.
 */
package app.db2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.FeatureFlags;

public class RecordItem {
    private Integer expoId;
    private String code;
    private long recordId;
    private String avatar;
    private String company;
    private String country;
    private String website;
    private String email;
    private String fullName;
    private String message;
    private Integer visitorStatusId;
    private String post;
    private String searchText;

    public RecordItem() {
        reset();
    }

    /**
     * Sets recordId, expoId and visitorStatusId to -1 and code and message to "". Parsed fields
     * are not cleared, and hasNoStatus treats the -1 status as no status.
     */
    public void reset(){
        recordId = -1;
        expoId = -1;
        code = "";
        message = "";
        visitorStatusId = -1;
    }

    /**
     * A null message leaves every field unchanged. If message is not valid JSON or has no
     * RECORDITEMS object, the JSONException is printed and no parsed field changes.
     */
    public void parseJson() {
        if (message == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message).getJSONObject("RECORDITEMS");
            if (json.has("company")) {
                company = json.getString("company");
            }
            if (json.has("country")) {
                country = json.getString("country");
            }
            if (json.has("website")) {
                website = json.getString("website");
            }
            if (json.has("email2")) {
                email = json.getString("email2");
            }
            if (json.has("post")) {
                post = json.getString("post");
            }
            if (json.has("avatar")) {
                avatar = json.getString("avatar");
            }

            // Parts are joined with single spaces and trimmed, so firstname A and lastname C give
            // "A C", and a lone secondname B gives "B". When FeatureFlags.useFioField() is on and
            // FIO is present, FIO replaces the joined name.
            StringBuilder fullNameSb = new StringBuilder();
            if (json.has("firstname")) {
                fullNameSb.append(json.get("firstname"));
            }
            if (json.has("secondname")) {
                fullNameSb.append(" ").append(json.get("secondname"));
            }
            if (json.has("lastname")) {
                fullNameSb.append(" ").append(json.get("lastname"));
            }


            if(FeatureFlags.useFioField()){
                if (json.has("FIO")) {
                    this.fullName = json.getString("FIO");
                } else {
                    this.fullName = fullNameSb.toString().trim();
                }
            } else {
                this.fullName = fullNameSb.toString().trim();
            }

            // concatenation of all values, used for full-text matching
            Iterator<String> infoKeys = json.keys();
            // Values are appended with no separator, so {"a":"x","b":5} gives "x5", and nested
            // objects are added as their JSON text.
            StringBuilder allFieldsTxt = new StringBuilder();
            while (infoKeys.hasNext()) {
                String key = infoKeys.next();
                allFieldsTxt.append(json.get(key));
            }
            this.searchText = allFieldsTxt.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getAvatar() {
        return avatar;
    }

    public String getCode() {
        return code;
    }

    public String getCompany() {
        return company;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public Integer getExpoId() {
        return expoId;
    }

    public String getFullName() {
        return fullName;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getMessage() {
        return message;
    }

    public String getPost() {
        return post;
    }

    public String getSearchText() {
        return searchText;
    }

    public Integer getVisitorStatusId() {
        return visitorStatusId;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * Only status 508 counts as blocked; a null status does not.
     */
    public boolean isBlocked() {
        return visitorStatusId != null && visitorStatusId.equals(508);
    }

    /**
     * Returns true when statusCode is null, as it is after the scanId
     * constructor.
     */
    public boolean hasNoStatus(){
        return visitorStatusId == null || visitorStatusId <= 0;
    }



    public void setCode(String code) {
        this.code = code;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setExpoId(Integer expoId) {
        this.expoId = expoId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setVisitorStatusId(Integer visitorStatusId) {
        this.visitorStatusId = visitorStatusId;
    }

    /**
     * This constructor skips reset, so expoId, code, message and visitorStatusId stay null.
     */
    public RecordItem(long scanId) {
        this.recordId = scanId;
    }
}
