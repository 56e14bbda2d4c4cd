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
		public String trash;
		public String speclabel1;
		public String speclabel2;
		public String speclabel3;

		/**
		 * Many record fields go into setters with unrelated names, such as email into setWorkPhone
		 * and user_id into setStartTime. Code that reads the UserProfile back must use this same
		 * mapping. attempts comes from the caller, not the record, and the language is always
		 * "RU".
		 */
		public UserProfile toVisitor(int attempts){
			UserProfile userProfile = new UserProfile("RU",id);
			userProfile.setStatusCode(visitor_status_id);
			userProfile.setStartTime(user_id);
			userProfile.setLastSentTime(exposition_id);
			userProfile.setLastName(lastname);
			userProfile.setFirstName(firstname);
			userProfile.setSecondNameValue(secondname);
			userProfile.setCompany(company);
			userProfile.setPost(post);
			userProfile.setMiddleName(lastname_en);
			userProfile.setCode(firstname_en);
			userProfile.setRegion(secondname_en);
			userProfile.setZip(company_en);
			userProfile.setHouse(post_en);
			userProfile.setNote(lastname_lang3);
			userProfile.setAlias(firstname_lang3);
			userProfile.setTitle(secondname_lang3);
			userProfile.setSource(company_lang3);
			userProfile.setEmail(post_lang3);
			userProfile.setSpecLabel1(speclabel1);
			userProfile.setSpecLabel2(speclabel2);
			userProfile.setSpecLabel3(speclabel3);
			userProfile.setWorkPhone(email);
			userProfile.setMobilePhone(mobilephone);
			userProfile.setAddress(country);
			userProfile.setCity(city);
			userProfile.setStreet(avatar);
			userProfile.setComment(whatsapp);
			userProfile.setDepartment(telegram);
			userProfile.setPosition(view_contacts);
			userProfile.setAttempts(attempts);
			userProfile.setPhone(phone);

			// A trash value of "1" gives true and any other number gives false. A null or
			// non-numeric value falls back to true.
			try{
				userProfile.setSubscribed(Integer.parseInt(trash) == 1);
			}catch (NumberFormatException e){
				e.printStackTrace();
				userProfile.setSubscribed(true);
			}

			// A visited value of "1" gives true and any other number gives false. A null or
			// non-numeric value falls back to false.
			try{
				userProfile.setValid(Integer.parseInt(visited) == 1);
			}catch (NumberFormatException e){
				e.printStackTrace();
				userProfile.setValid(false);
			}

			userProfile.setDeviceId(cart_guid);
			// Called last, once every field of this record has been set.
			userProfile.computeSearchKey();
			return userProfile;
		}

	}
}
