/*
 * Keeps a visitor profile looked up by code for one exposition, with the server reply stored as
 * JSON text in mMessage. calcValues() parses that text's "RECORDITEMS" object into company,
 * country, website, email, post, avatar, a full name and a search text. getQrCodeInnoprom() reads
 * one more key from the same object on each call. CodeUserProfileProvider stores only some of
 * these fields, so country, website, email2 and avatar return only after calcValues() runs on a
 * loaded profile.
 */
package com.dranomex.cemat_russia.providers;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUserProfile {
	private Integer mVisitorStatusId;

	private long mId;
	private Integer mExpositionId;
	private String mCode;
	private String mMessage;
	private String mQrCodeInnoprom;

	private String mFullName;
	private String mPost;
	private String mCompany;
	private String mCountry;
	private String mWebSite;
	private String mEmail2;
	private String mAvatar;
	private String mSearchText;
	private static final int UNKNOWN_STATUS_ID = -1;
	private static final int EXHIBITOR_STATUS_ID = 508;

	public String getAvatar() {
		return mAvatar;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getWebSite() { return mWebSite; }

	/**
	 * Statuses of zero or below, including the UNKNOWN_STATUS_ID set by Clear(), count as unknown.
	 */
	public boolean isUnknownStatus(){
		return mVisitorStatusId <= 0;
	}

	/**
	 * Checks for null before comparing with EXHIBITOR_STATUS_ID, so an unset status gives false.
	 */
	public boolean isExhibitor() {
		return (mVisitorStatusId != null) && mVisitorStatusId.equals(EXHIBITOR_STATUS_ID);
	}

	public Integer getVisitorStatusId() { return mVisitorStatusId; }

	public void setVisitorStatusId(Integer id) { mVisitorStatusId = id; }

	/**
	 * Starts from the Clear() state: ids -1, empty code and message, and unknown status.
	 */
	public CodeUserProfile() {
		Clear();
	}

	/**
	 * Leaves the status, the exposition id and the strings null; the provider fills them in after
	 * construction.
	 */
	public CodeUserProfile(long id) {
		mId = id;
	}

	public void Clear() {
		mId = -1;
		mExpositionId = -1;
		mCode = "";
		mMessage = "";
		mVisitorStatusId = UNKNOWN_STATUS_ID;
	}

	/**
	 * @return _id
	 */
	public long getId() {
		return mId;

	}

	public void setId(long id) {
		mId = id;
	}

	/**
	 * @return expo_id
	 */
	public Integer getExpositionId() {
		return mExpositionId;

	}

	public void setExpositionId(Integer expoId) {
		mExpositionId = expoId;
	}

	/**
	 * @return code
	 */
	public String getCode() {
		return mCode;

	}

	public void setCode(String code) {
		mCode = code;
	}

	/**
	 * @return message
	 */
	public String getMessage() {
		return mMessage;

	}

	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * @return full_name
	 */
	public String getFullName() {
		return mFullName;

	}

	public void setFullName(String fullName) {
		mFullName = fullName;
	}


	/**
	 * @return post
	 */
	public String getPost() {
		return mPost;

	}

	public void setPost(String post) {
		mPost = post;
	}


	/**
	 * @return company
	 */
	public String getCompany() {
		return mCompany;

	}

	public String getEmail2() {
		return mEmail2;

	}

	public void setCompany(String company) {
		mCompany = company;
	}

	/**
	 * @return search_text
	 */
	public String getSearchText() {
		return mSearchText;

	}

	public void setSearchText(String searchText) {
		mSearchText = searchText;
	}

	/**
	 * Parses mMessage anew on each call and returns RECORDITEMS.ac_code, or null when the message
	 * is null, lacks that key or fails to parse; any exception is printed, not thrown.
	 */
	public String getQrCodeInnoprom(){
		String sQR_code = null;
		if (mMessage != null) {
			try {
				JSONObject json = new JSONObject(mMessage);
				json = json.getJSONObject("RECORDITEMS");


				if (json.has("ac_code")) sQR_code = json.getString("ac_code");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sQR_code;
	}


	public void calcValues() {
		// A field changes only when its key is present, so earlier values survive for missing
		// keys; a JSONException partway through leaves the fields already set in place.
		if (mMessage != null) {
			try {
				JSONObject json = new JSONObject(mMessage);
				json = json.getJSONObject("RECORDITEMS");


				if (json.has("company")) mCompany = json.getString("company");
				if (json.has("country")) mCountry = json.getString("country");
				if (json.has("website")) mWebSite = json.getString("website");
				if (json.has("email2")) mEmail2 = json.getString("email2");
				if (json.has("post")) mPost = json.getString("post");
				if (json.has("avatar")) mAvatar = json.getString("avatar");

				// Parts are joined by single spaces and then trimmed:
				// {"secondname":"B","lastname":"C"} gives " B C", which trims to "B C".
				StringBuilder fullNameBuilder = new StringBuilder();
				if (json.has("firstname")) fullNameBuilder.append(json.get("firstname"));
				if (json.has("secondname")) fullNameBuilder.append(" ").append(json.get("secondname"));
				if (json.has("lastname")) fullNameBuilder.append(" ").append(json.get("lastname"));

				mFullName = fullNameBuilder.toString().trim();

				// Every value of RECORDITEMS is appended with no separator, in the order keys()
				// returns them; for example "Anna" and "Smirnova" give "AnnaSmirnova".
				StringBuilder searchTextBuilder = new StringBuilder();
				Iterator<String> iterator = json.keys();
				while (iterator.hasNext()) {
					searchTextBuilder.append(json.get(iterator.next()));
				}
				mSearchText = searchTextBuilder.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
