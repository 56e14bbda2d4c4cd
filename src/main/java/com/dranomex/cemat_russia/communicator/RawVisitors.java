/*
 * Holds a list of visitor records and turns each into a UserProfile through toVisitor. Most string
 * fields are copied as they are. trash and visited arrive as strings and are parsed into booleans,
 * each with its own fallback value. computeSearchKey runs last, after every setter including the
 * cart guid.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.UserProfile;

public class RawVisitors extends RawApiAnswer {

	public int RECORDCOUNT;
	public List<VisitorRecordItem> RECORDITEMS;

	public static class VisitorRecordItem {
		public int id;
		public int exposition_id;
		public  int user_id;
		public String firstname;
		public String lastname;
		public String secondname;
		public String city;
		public String company;
		public String post;
		public String email;
		public String phone;
		public String mobilephone;
		public String country;
		public String avatar;

		public int visitor_status_id;

		public String view_contacts;
		public String whatsapp;
		public String telegram;

		public String firstname_en;
		public String lastname_en;
		public String secondname_en;
		public String post_en;
		public String company_en;
		public String cart_guid;
		public String visited;

		public String lastname_lang3;
		public String firstname_lang3;
		public String secondname_lang3;
		public String post_lang3;
		public String company_lang3;
		/**
		 * Expected to hold an integer, and only the text "1" counts as true; toVisitor handles all
		 * other values.
		 */
		public String trash;
		public String speclabel1;
		public String speclabel2;
		public String speclabel3;

		/**
		 * user_id goes into setStartTime. Code that reads the UserProfile back must use this same
		 * mapping. attempts comes from the caller, not the record, and the language is always
		 * "RU".
		 */
		public UserProfile toVisitor(int attempts){
			UserProfile userProfile = new UserProfile("RU",id);
			userProfile.setVisitorStatusId(visitor_status_id);
			userProfile.setStartTime(user_id);
			userProfile.setExpositionId(exposition_id);
			userProfile.setLastName(lastname);
			userProfile.setFirstName(firstname);
			userProfile.setSecondname(secondname);
			userProfile.setCompany(company);
			userProfile.setPost(post);
			userProfile.setLastnameEn(lastname_en);
			userProfile.setFirstnameEn(firstname_en);
			userProfile.setSecondnameEn(secondname_en);
			userProfile.setCompanyEn(company_en);
			userProfile.setPostEn(post_en);
			userProfile.setLastnameLang3(lastname_lang3);
			userProfile.setFirstnameLang3(firstname_lang3);
			userProfile.setSecondnameLang3(secondname_lang3);
			userProfile.setCompanyLang3(company_lang3);
			userProfile.setPostLang3(post_lang3);
			userProfile.setSpecLabel1(speclabel1);
			userProfile.setSpecLabel2(speclabel2);
			userProfile.setSpecLabel3(speclabel3);
			userProfile.setEmail(email);
			userProfile.setMobilePhone(mobilephone);
			// The record's country is stored through setAddress; this method calls no separate
			// country setter.
			userProfile.setAddress(country);
			userProfile.setCity(city);
			userProfile.setAvatar(avatar);
			userProfile.setWhatsapp(whatsapp);
			userProfile.setTelegram(telegram);
			userProfile.setViewContacts(view_contacts);
			userProfile.setOrderId(attempts);
			userProfile.setPhone(phone);

			// Only "1" marks the profile as trashed, and "0" or "2" give false. Null or
			// non-numeric text such as "yes" throws NumberFormatException and falls back to true.
			try{
				userProfile.setTrash(Integer.parseInt(trash) == 1);
			}catch (NumberFormatException e){
				e.printStackTrace();
				userProfile.setTrash(true);
			}

			try{
				// Same parse for visited, but the fallback here is false: "1" gives true, and null
				// or unparsable text gives false.
				userProfile.setVisited(Integer.parseInt(visited) == 1);
			}catch (NumberFormatException e){
				e.printStackTrace();
				userProfile.setVisited(false);
			}

			userProfile.setCartGuid(cart_guid);
			// Called after all setters so the key is computed from the final field values.
			userProfile.computeSearchKey();
			return userProfile;
		}

	}
}
