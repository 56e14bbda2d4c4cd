/*
 * Holds a user-profile answer as a record count plus two string maps: RECORDITEMS for values and
 * FIELDNAMES for labels, both keyed by the alias constants below. getJSONString turns both maps
 * back into one JSON text, and getVisitorCardId reads one integer out of RECORDITEMS, so both need
 * the maps already filled.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * Значения пользователя по ключу
 */
public class RawIndex2GetUserProfile extends RawApiAnswer {

	public int RECORDCOUNT;
	public Map<String, String> RECORDITEMS;
	public Map<String, String> FIELDNAMES;

	public static final String RECORDITEMS_KEY = "RECORDITEMS";
	public static final String FIELDNAMES_KEY = "FIELDNAMES";
	public static final String KEY_PASS = "KeyPass";

	//Ключи полей профиля
	public static final String FIRSTNAME_ALIAS_KEY = "firstname";
	public static final String LASTNAME_ALIAS_KEY = "lastname";
	public static final String SECONDNAME_ALIAS_KEY = "secondname";
	public static final String FIO_ALIAS_KEY = "FIO";
	public static final String PHONE_ALIAS_KEY = "phone";
	public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";
	public static final String COMPANY_ALIAS_KEY = "company";
	public static final String POST_ALIAS_KEY = "post";
	public static final String EMAIL_ALIAS_KEY = "email";
	public static final String AVATAR_ALIAS_KEY = "avatar";
	public static final String COUNTRY_ALIAS_KEY = "country";
	public static final String VISITOR_STATUS_ID = "visitor_status_id";
	public static final String EMAIL2_ALIAS_KEY = "email2";
	public static final String WEBSITE_ALIAS_KEY = "website";
	public static final String INNOPROM_AC_CODE_KEY = "ac_code";

	/**
	 * Builds {"RECORDITEMS":{...},"FIELDNAMES":{...}} with each map entry copied as a string pair,
	 * so RECORDITEMS {firstname=X} gives "RECORDITEMS":{"firstname":"X"}. A JSONException is
	 * logged and yields null, but a null map throws NullPointerException, which this catch does
	 * not handle.
	 */
	public String getJSONString() {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonRecords = new JSONObject();
			JSONObject jsonFieldNames = new JSONObject();

			jsonObject.put(RECORDITEMS_KEY, jsonRecords);
			jsonObject.put(FIELDNAMES_KEY, jsonFieldNames);

			for (Map.Entry<String, String> entry : RECORDITEMS.entrySet()) {
				jsonRecords.put(entry.getKey(), entry.getValue());
			}

			for (Map.Entry<String, String> entry : FIELDNAMES.entrySet()) {
				jsonFieldNames.put(entry.getKey(), entry.getValue());
			}

			return jsonObject.toString();
		} catch (JSONException exception) {
			Logger.log("getJSONString", exception.toString());
			return null;
		}
	}

	/**
	 * Parses the value stored under "visitor_status_id", so "7" gives 7. A missing key, a
	 * non-numeric value or a null map all end in the catch and give -1.
	 */
	public int getVisitorCardId(){
		try{
			return Integer.parseInt(RECORDITEMS.get(VISITOR_STATUS_ID));
		}catch (Exception e){
			e.printStackTrace();
			return -1;
		}
	}
}
