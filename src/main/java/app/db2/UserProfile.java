package app.db2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;

import app.config.FeatureFlags;

public class UserProfile {

	private long userId = -1;
	private long startTime = -1;
	private long lastSentTime = -1;
	private int attempts = 0;

	private String company = "";
    private String post = "";
	private String firstName = "";
	private String middleName = "";
    private String secondName = "";
	private String lastName = "";
    private String code = "";
    private String region = "";
    private String zip = "";
    private String house = "";
	private String workPhone = "";
	private String mobilePhone = "";
	private String email;
    private String address = "";
	private String city = "";
	private String street = "";
	private String country = "";
	private String phone = "";
	private String comment = "";
	private String source;
	private String deviceId;
	private String position = "";
	private String department = "";
    private String alias;
    private String title;
    private String note;
    private String specLabel1;
    private String specLabel2;
    private String specLabel3;

	private boolean valid;
	private String searchKey = "";
	private Boolean subscribed = false;
	private int statusCode = -1;

	private HashMap extras = null;

	public static int resourceForCode(int state) {

		switch (state) {
		case 500:
			return 2131100549;
		case 502:
			return 2131100550;
		case 667:
			return 2131100555;
		case 806:
			return 2131100556;
		case 808:
			return 2131100557;
		case 821:
			return 2131100558;
        case 506:
            return 2131100551;
        case 507:
            return 2131100552;
        case 508:
            return 2131100553;
		}

		return 2131100554;
	}

	/**
	 * Calls reset first so every field starts from its default, then overrides the country that
	 * reset sets.
	 */
	public UserProfile(String country) {
		reset();
		this.country = country;
	}

	/**
	 * Same as the one-argument constructor, but also keeps the given user id instead of -1.
	 */
	public UserProfile(String country, long userId) {
		reset();
		this.userId = userId;
		this.country = country;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setSubscribed(Boolean subscribed) {
		this.subscribed = subscribed;
	}

	public String getPhone() {
		return phone;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getPost() {
		return post;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getHouse() {
		return house;
	}

	public void setValid(boolean isValid) {
		this.valid = isValid;

	}

	public String getEmail() {
		return email;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Builds the key lazily: it is computed only while empty, so a cached key stays stale after
	 * field setters run until computeSearchKey is called again.
	 */
	public String getSearchKey() {
		if (TextUtils.isEmpty(searchKey)) {
			computeSearchKey();
		}

		return searchKey;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSecondName() {
		return secondName;
	}

	public String getRegion() {
		return region;
	}

	public String getTitle() {
        return title;
    }

	public String getSpecLabel1(){
		return specLabel1;
	}

	public String getSpecLabel2(){
		return specLabel2;
	}

	public String getSpecLabel3(){
		return specLabel3;
	}

	public String getDepartment() {
		return department;
	}

	public Boolean getSubscribed() {
		return subscribed;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Same mapping as resourceForCode, applied to this profile's statusCode; the two switches must
	 * be kept in step.
	 */
	public int getMessageResource() {

		switch (statusCode) {
		case 500:
			return 2131100549;
		case 502:
			return 2131100550;
		case 667:
			return 2131100555;
		case 806:
			return 2131100556;
		case 808:
			return 2131100557;
		case 821:
			return 2131100558;
        case 506:
            return 2131100551;
        case 507:
            return 2131100552;
        case 508:
            return 2131100553;
		}

		return 2131100554;
	}

	public int getStatusCodeValue() {
		return statusCode;
	}

	public String getComment() {
		return comment;
	}

	public boolean isValid() {
		return valid;
	}

	public void setExtras(HashMap extras) {
		this.extras = extras;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Restores defaults for ids, times, attempts and most string fields. Email, source, deviceId,
	 * alias, title, note, the spec labels, valid and extras are left untouched.
	 */
	public void reset() {
        userId = -1;
        startTime = -1;
        lastSentTime = -1;
        attempts = 0;

        lastName = "";
        firstName = "";
        secondName = "";
        company = "";
        post = "";
        middleName = "";
        code = "";
        region = "";
        zip = "";
        house = "";
        workPhone = "";
        mobilePhone = "";
        address = "";
        city = "";
        street = "";
        phone = "";
        comment = "";
        department = "";
        position = "";

        searchKey = "";
        subscribed = false;
        statusCode = -1;
        // Country is set here, so both constructors must assign their argument after calling
        // reset.
        country = "RU";
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * Concatenates the parts without separators and lowercases the result. For example, name "Ann
	 * Lee" and company "Acme" give "ann leeacme..." with no space between.
	 */
	public void computeSearchKey() {
        // Either flag selects the shorter field set, which adds zip and house and drops address,
        // city, the phone numbers and department.
        if (FeatureFlags.isShortSearchKey() || FeatureFlags.isCompactSearchKey()) {
            searchKey = (getFullName()
                    + buildRegionLine()
                    + buildContactLine()
                    + company
                    + zip
                    + post
                    + house
            ).toLowerCase();
        } else {
                // A null in any concatenated field is appended as the text "null" and becomes part
                // of the key.
                searchKey = (getFullName() +
                        buildRegionLine() +
                        buildContactLine() +
                        company +
                        address +
                        city +
                        workPhone +
                        post +
                        mobilePhone +
                        phone +
                        department).toLowerCase();
            }
        }

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Replaces each ${key} placeholder with the matching field; null values become empty strings.
	 * Placeholders with no listed key are left in the text.
	 */
	public String fillTemplate(String tpl) {
		HashMap<String,String> templateData = new HashMap<String,String>();
        templateData.put("firstname",getFirstName());
        templateData.put("secondname",getSecondName());
        templateData.put("lastname", getLastName());
        templateData.put("mobilephone", getMobilePhone());
        templateData.put("company", getCompany());
        templateData.put("city", getCity());
        templateData.put("post", getPost());
        templateData.put("phone",getPhone());
        templateData.put("speclabel1", getSpecLabel1());
        templateData.put("speclabel2", getSpecLabel2());
        templateData.put("speclabel3", getSpecLabel3());

		for (String tplKey : templateData.keySet()) {
			String dataValue = templateData.get(tplKey);
			if (dataValue == null) {
				dataValue = "";
			}

			// The key is used as a regex pattern and quoteReplacement stops "$" or "\" in the
			// value from being read as group references.
			tpl = tpl.replaceAll("\\$\\{" + tplKey + "\\}", Matcher.quoteReplacement(dataValue));
		}
		return tpl;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public HashMap getExtras() {
		return extras;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getStreet() {
		return street;
	}

	public void setLastSentTime(long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	/**
	 * Returns at most the first 12 characters; a null or shorter id is returned as it is.
	 */
	public String getShortDeviceId() {
		if (deviceId != null && deviceId.length() > 12) {
			return deviceId.substring(0, 12);
		}

		return deviceId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCity() {
		return city;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCompany() {
		return company;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getZip() {
		return zip;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getSource() {
		return source;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress() {
		return address;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getLastSentTime() {
		return lastSentTime;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public String getCode() {
		return code;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAlias() {
		return alias;
	}

	public void setPost(String post) {
		this.post = post;
	}

	/**
	 * Gives first, second and last name separated by single spaces, skipping empty parts; the
	 * last-name-first flag switches to buildNameLine.
	 */
	public String getFullName() {
        if(FeatureFlags.isLastNameFirst()) return buildNameLine();
        StringBuilder ret = new StringBuilder();
	    if(!TextUtils.isEmpty(firstName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(firstName);
        }
        if(!TextUtils.isEmpty(secondName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(secondName);
        }
        if(!TextUtils.isEmpty(lastName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(lastName);
        }
        return ret.toString();
	}

	public void setHouse(String house) {
		this.house = house;
	}

	/**
	 * Joins code, region and middleName with single spaces, skipping empty ones; returns "" when
	 * all are empty.
	 */
	public String buildRegionLine() {
		StringBuilder ret = new StringBuilder();
		if(!TextUtils.isEmpty(code)) {
			if(ret.length() > 0) ret.append(" ");
			ret.append(code);
		}
        if(!TextUtils.isEmpty(region)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(region);
        }
		if(!TextUtils.isEmpty(middleName)) {
			if(ret.length() > 0) ret.append(" ");
			ret.append(middleName);
		}
		return ret.toString();
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Orders the name as last, first, second, with single spaces and empty parts skipped.
	 */
	public String buildNameLine() {
        StringBuilder ret = new StringBuilder();
        if(!TextUtils.isEmpty(lastName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(lastName);
        }
        if(!TextUtils.isEmpty(firstName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(firstName);
        }
        if(!TextUtils.isEmpty(secondName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(secondName);
        }
        return ret.toString();
	}

	public void setSecondNameValue(String secondName) {
		this.secondName = secondName;
	}

	/**
	 * Joins alias, title and note, skipping null or empty ones.
	 */
	public String buildContactLine() {
        StringBuilder ret = new StringBuilder();
        if(!TextUtils.isEmpty(alias)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(alias);
        }
        if(!TextUtils.isEmpty(title)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(title);
        }
        if(!TextUtils.isEmpty(note)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(note);
        }
        return ret.toString();
	}

	public long getUserId() {
		return userId;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * The argument is stored as the title.
	 */
	public void setTitle(String note){
        this.title = note;
    }

	public String getLastName() {
		return lastName;
	}

	public void setSpecLabel1(String specLabel){
		this.specLabel1 = specLabel;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setSpecLabel2(String specLabel){
		this.specLabel2 = specLabel;
	}

	public String getNote() {
		return note;
	}

	public void setSpecLabel3(String specLabel){
		this.specLabel3 = specLabel;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
