/*
 * Holds a company's contact persons from the API and can turn them back into a JSON array string.
 * Each person row converts itself with toJSONObject, and getPersonsJSONString joins those objects
 * in list order. Only the persons list is read by the shown methods.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Сущность для Ответ API - ответ на запрос контактов компании
 */

public class RawGetCompanyContacts extends RawApiAnswer {

	public static final String PERSONS_JSON_KEY = "persons";

	public List<CompanyPersonRecordItem> RECORDITEMS;

	public static class CompanyContactsRecordItem {
		public String company_name;
		public String company_shortdesc;
		public String company_logo;
		public String company_email;
		public String company_contacts;
		public String company_website;
//		Массив представляющий собой таблицу персон компании
		public List<CompanyPersonRecordItem> persons;
		public String contacts_en;
		public String shortdesc_en;
		public String shortname_en;
	}

	public static class CompanyPersonRecordItem {
//		ТАБЛИЦА ПОЛЕЙ persons
		public String avatar;
		public String email;
		public String firstname;
		public String lastname;
		public String phone;
		public String mobilephone;
		public String post;
		public String secondname;
		public String whatsapp;
		public String telegram;
		public String trash;

		public Long user_id;
		public Long company_id;

		/**
		 * Builds the object with org.json, where putting a null value removes the key. A person
		 * with no phone therefore produces an object with no "phone" entry at all. The company_id
		 * is not written.
		 */
		public JSONObject toJSONObject() {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("user_id", user_id);
				jobj.put("lastname", lastname);
				jobj.put("firstname", firstname);
				jobj.put("secondname", secondname);
				jobj.put("avatar", avatar);
				jobj.put("post", post);
				jobj.put("email", email);
				jobj.put("phone", phone);
				jobj.put("mobilephone", mobilephone);
				jobj.put("whatsapp", whatsapp);
				jobj.put("telegram", telegram);
				// The server's trash string becomes a boolean: "1" gives true, and any other
				// value, such as "0", gives false.
				jobj.put("trash", trash.equals("1") ? true : false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jobj;
		}
	}

	/**
	 * Walks RECORDITEMS in order and appends one object per person. An empty list gives the string
	 * "[]".
	 */
	public String getPersonsJSONString() {

		JSONArray jArr = new JSONArray();

		for( CompanyPersonRecordItem item : RECORDITEMS){
			JSONObject jobj = item.toJSONObject();
			jArr.put(jobj);
		}

		return jArr.toString();
	}
}
