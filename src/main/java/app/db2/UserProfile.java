/*
 * Mutable visitor profile holding ids, names in three variants (plain, En, Lang3), company, post,
 * contact data and a status code. Helper builders join the non-empty name parts with single
 * spaces. computeSearchKey concatenates those joins and other fields into one lowercase string and
 * caches it in searchKey; getSearchKey builds it lazily. FeatureFlags choose the name order and
 * which fields go into the key. Setters do not refresh the cache, so after changing fields the
 * caller must call computeSearchKey again. fillTemplate fills ${key} placeholders from the
 * profile, and two switch tables map status codes to colour resources.
 */
package app.db2;

import com.dranomex.cemat_russia.R;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;

import app.config.FeatureFlags;

public class UserProfile {

	/**
	 * -1 marks no id or no time; reset restores these values.
	 */
	private long userId = -1;
	private long startTime = -1;
	private long expositionId = -1;
	private int orderId = 0;

	private String company = "";
    private String post = "";
	private String firstName = "";
	private String lastnameEn = "";
    private String secondname = "";
	private String lastName = "";
    private String firstnameEn = "";
    private String secondnameEn = "";
    private String companyEn = "";
    private String postEn = "";
	private String email = "";
	private String mobilePhone = "";
	/**
	 * postLang3, companyLang3, cartGuid, the Lang3 names and the specLabel fields start as null
	 * and reset leaves them alone, so their getters can return null.
	 */
	private String postLang3;
    private String address = "";
	private String city = "";
	private String avatar = "";
	private String country = "";
	private String phone = "";
	private String whatsapp = "";
	private String companyLang3;
	private String cartGuid;
	private String viewContacts = "";
	private String telegram = "";
    private String firstnameLang3;
    private String secondnameLang3;
    private String lastnameLang3;
    private String specLabel1;
    private String specLabel2;
    private String specLabel3;

	private boolean visited;
	/**
	 * Cached search text; an empty value means it has not been computed yet.
	 */
	private String searchKey = "";
	/**
	 * Boxed, so setTrash can store null and getTrash can return it.
	 */
	private Boolean trash = false;
	private int visitorStatusId = -1;

	private HashMap extras = null;

	/**
	 * Maps a status code to a colour resource. For example, 806 gives status_reg_inperson_blue,
	 * and any code not listed, such as -1, gives status_default. The table matches
	 * getMessageResource.
	 */
	public static int resourceForCode(int state) {

		switch (state) {
		case 500:
			return R.color.status_500;
		case 502:
			return R.color.status_502;
		case 667:
			return R.color.status_667;
		case 806:
			return R.color.status_reg_inperson_blue;
		case 808:
			return R.color.status_808;
		case 821:
			return R.color.status_821;
        case 506:
            return R.color.status_506;
        case 507:
            return R.color.status_507;
        case 508:
            return R.color.status_508;
		}

		return R.color.status_default;
	}

	public UserProfile(String country) {
		// reset runs first because it sets country to "RU"; the argument then overrides that
		// value.
		reset();
		this.country = country;
	}

	public UserProfile(String country, long userId) {
		reset();
		// Assigned after reset, which would otherwise leave userId at -1.
		this.userId = userId;
		this.country = country;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setTrash(Boolean trash) {
		this.trash = trash;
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

	public void setViewContacts(String viewContacts) {
		this.viewContacts = viewContacts;
	}

	public String getPostEn() {
		return postEn;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;

	}

	public String getPostLang3() {
		return postLang3;
	}

	public void setVisitorStatusId(int visitorStatusId) {
		this.visitorStatusId = visitorStatusId;
	}

	public String getSearchKey() {
		// TextUtils.isEmpty is also true for null. If every source field is empty, the computed
		// key is "" and is rebuilt on each call.
		if (TextUtils.isEmpty(searchKey)) {
			computeSearchKey();
		}

		return searchKey;
	}

	public void setWhatsapp(String whatsapp) {
		this.whatsapp = whatsapp;
	}

	public String getSecondname() {
		return secondname;
	}

	public String getSecondnameEn() {
		return secondnameEn;
	}

	public String getSecondnameLang3() {
        return secondnameLang3;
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

	public String getTelegram() {
		return telegram;
	}

	public Boolean getTrash() {
		return trash;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getViewContacts() {
		return viewContacts;
	}

	/**
	 * Uses the same code table as resourceForCode, applied to visitorStatusId; the default of -1
	 * gives status_default.
	 */
	public int getMessageResource() {

		switch (visitorStatusId) {
		case 500:
			return R.color.status_500;
		case 502:
			return R.color.status_502;
		case 667:
			return R.color.status_667;
		case 806:
			return R.color.status_reg_inperson_blue;
		case 808:
			return R.color.status_808;
		case 821:
			return R.color.status_821;
        case 506:
            return R.color.status_506;
        case 507:
            return R.color.status_507;
        case 508:
            return R.color.status_508;
		}

		return R.color.status_default;
	}

	public int getVisitorStatusId() {
		return visitorStatusId;
	}

	public String getWhatsapp() {
		return whatsapp;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setExtras(HashMap extras) {
		this.extras = extras;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCartGuid(String cartGuid) {
		this.cartGuid = cartGuid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Clears the core fields only. visited, extras, cartGuid, postLang3, companyLang3, the Lang3
	 * names and the specLabel fields keep their values. country becomes "RU".
	 */
	public void reset() {
        userId = -1;
        startTime = -1;
        expositionId = -1;
        orderId = 0;

        lastName = "";
        firstName = "";
        secondname = "";
        company = "";
        post = "";
        lastnameEn = "";
        firstnameEn = "";
        secondnameEn = "";
        companyEn = "";
        postEn = "";
        email = "";
        mobilePhone = "";
        address = "";
        city = "";
        avatar = "";
        phone = "";
        whatsapp = "";
        telegram = "";
        viewContacts = "";

        searchKey = "";
        trash = false;
        visitorStatusId = -1;
        country = "RU";
	}

	public void setCompanyEn(String companyEn) {
		this.companyEn = companyEn;
	}

	public void computeSearchKey() {
        // If either flag is set, builds the short form: the three name joins, then company,
        // companyEn, post and postEn. The parts are joined with no separator; for example, Ann Lee
        // at Acme gives "ann leeacme". A null field set through a setter appears as the text
        // "null".
        if (FeatureFlags.isShortSearchKey() || FeatureFlags.isCompactSearchKey()) {
            searchKey = (getFullName()
                    + buildRegionLine()
                    + buildContactLine()
                    + company
                    + companyEn
                    + post
                    + postEn
            ).toLowerCase();
        } else {
                // The full form drops companyEn and postEn and adds address, city, email, mobile
                // phone, phone and telegram.
                searchKey = (getFullName() +
                        buildRegionLine() +
                        buildContactLine() +
                        company +
                        address +
                        city +
                        email +
                        post +
                        mobilePhone +
                        phone +
                        telegram).toLowerCase();
            }
        }

	public void setCompanyLang3(String companyLang3) {
		this.companyLang3 = companyLang3;
	}

	/**
	 * Replaces each ${key} in tpl with the matching field. For example, "Hi ${firstname}
	 * ${lastname}" for Ann Lee gives "Hi Ann Lee". Placeholders not in the map stay as they are.
	 */
	public String fillTemplate(String tpl) {
		HashMap<String,String> templateData = new HashMap<String,String>();
        templateData.put("firstname",getFirstName());
        templateData.put("secondname",getSecondname());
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
			// A null field becomes "" so the placeholder is removed instead of causing an error.
			if (dataValue == null) {
				dataValue = "";
			}

			// The key is regex-escaped around $ and the braces. quoteReplacement makes any $ or
			// backslash in the value literal, so a value such as "$5" is copied as written.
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

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setExpositionId(long expositionId) {
		this.expositionId = expositionId;
	}

	public String getShortDeviceId() {
		// Returns the first 12 characters of a longer cartGuid; a guid of 12 or fewer characters,
		// or null, is returned unchanged.
		if (cartGuid != null && cartGuid.length() > 12) {
			return cartGuid.substring(0, 12);
		}

		return cartGuid;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getCartGuid() {
		return cartGuid;
	}

	public void setFirstnameEn(String firstnameEn) {
		this.firstnameEn = firstnameEn;
	}

	public String getCity() {
		return city;
	}

	public void setFirstnameLang3(String firstnameLang3) {
		this.firstnameLang3 = firstnameLang3;
	}

	public String getCompany() {
		return company;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getCompanyEn() {
		return companyEn;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCompanyLang3() {
		return companyLang3;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress() {
		return address;
	}

	public void setLastnameEn(String lastnameEn) {
		this.lastnameEn = lastnameEn;
	}

	public String getEmail() {
		return email;
	}

	public void setLastnameLang3(String lastnameLang3) {
		this.lastnameLang3 = lastnameLang3;
	}

	public long getExpositionId() {
		return expositionId;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getFirstnameEn() {
		return firstnameEn;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstnameLang3() {
		return firstnameLang3;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getFullName() {
        // With the last-name-first flag, delegates to buildNameLine; otherwise uses first, second,
        // last order.
        if(FeatureFlags.isLastNameFirst()) return buildNameLine();
        StringBuilder ret = new StringBuilder();
	    if(!TextUtils.isEmpty(firstName)) {
            // A space is added only when something is already present, so empty parts leave no
            // double or leading spaces; Ann, "", Lee gives "Ann Lee".
            if(ret.length() > 0) ret.append(" ");
            ret.append(firstName);
        }
        if(!TextUtils.isEmpty(secondname)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(secondname);
        }
        if(!TextUtils.isEmpty(lastName)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(lastName);
        }
        return ret.toString();
	}

	public void setPostEn(String postEn) {
		this.postEn = postEn;
	}

	/**
	 * Joins the En name variants in first, second, last order. Here it is used only in the search
	 * key.
	 */
	public String buildRegionLine() {
		StringBuilder ret = new StringBuilder();
		if(!TextUtils.isEmpty(firstnameEn)) {
			if(ret.length() > 0) ret.append(" ");
			ret.append(firstnameEn);
		}
        if(!TextUtils.isEmpty(secondnameEn)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(secondnameEn);
        }
		if(!TextUtils.isEmpty(lastnameEn)) {
			if(ret.length() > 0) ret.append(" ");
			ret.append(lastnameEn);
		}
		return ret.toString();
	}

	public void setPostLang3(String postLang3) {
		this.postLang3 = postLang3;
	}

	/**
	 * Joins the plain names as last, first, second; Ann, "", Lee gives "Lee Ann".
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
        if(!TextUtils.isEmpty(secondname)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(secondname);
        }
        return ret.toString();
	}

	public void setSecondname(String secondname) {
		this.secondname = secondname;
	}

	/**
	 * Joins the Lang3 name variants, which may be null; TextUtils.isEmpty skips null as well as
	 * empty values.
	 */
	public String buildContactLine() {
        StringBuilder ret = new StringBuilder();
        if(!TextUtils.isEmpty(firstnameLang3)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(firstnameLang3);
        }
        if(!TextUtils.isEmpty(secondnameLang3)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(secondnameLang3);
        }
        if(!TextUtils.isEmpty(lastnameLang3)) {
            if(ret.length() > 0) ret.append(" ");
            ret.append(lastnameLang3);
        }
        return ret.toString();
	}

	public long getUserId() {
		return userId;
	}

	public void setSecondnameEn(String secondnameEn) {
		this.secondnameEn = secondnameEn;
	}

	public void setSecondnameLang3(String secondnameLang3){
        this.secondnameLang3 = secondnameLang3;
    }

	public String getLastName() {
		return lastName;
	}

	public void setSpecLabel1(String specLabel1){
		this.specLabel1 = specLabel1;
	}

	public String getLastnameEn() {
		return lastnameEn;
	}

	public void setSpecLabel2(String specLabel2){
		this.specLabel2 = specLabel2;
	}

	public String getLastnameLang3() {
		return lastnameLang3;
	}

	public void setSpecLabel3(String specLabel3){
		this.specLabel3 = specLabel3;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setTelegram(String telegram) {
		this.telegram = telegram;
	}
}
