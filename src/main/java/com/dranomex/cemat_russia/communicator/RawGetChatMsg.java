/*
 * Holds the chat-message rows of an API answer and turns each row into a Person entity. The JSON
 * keys map one to one onto the public fields, and toChatMsg copies them onto a new Person, parsing
 * only the send time.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Person;

import utils.DateUtils2;

/**
 * Чтение записей таблицы Сообщений
 *
 */

public class RawGetChatMsg extends RawApiAnswer {
	public List<ChatMsgRecordItem> RECORDITEMS;
	
	public static class ChatMsgRecordItem {
		public long id;
		public long exposition_id;
		public long fromuser;
		public long touser;
		public String message;
		public String sent;
		public long read;
		public String firstname;
		public String lastname;
		public String secondname;
		public String company;
		public String post;
		public String avatar;
		public String action;
		public Integer goto_id;
		public long read_date;
		public int trash;
		public int published;

		/**
		 * Builds a new Person on each call. The sent string goes through DateUtils2.parseDate, and
		 * every other field, including read_date, is copied unchanged.
		 */
		public Person toChatMsg() {
			Person cm = new Person();

			cm.setCompanyId(id);
			cm.setExpoId(exposition_id);
			cm.setFromUser(fromuser);
			cm.setToUser(touser);
			cm.setMessage(message);
			cm.setSent(DateUtils2.parseDate(sent));
			cm.setRead(read);
			cm.setLastname(lastname);
			cm.setFirstname(firstname);
			cm.setSecondname(secondname);
			cm.setCompany(company);
			cm.setPost(post);
			cm.setAvatar(avatar);
			cm.setActionCol(action);
			cm.setGotoId(goto_id);
			cm.setReadDate(read_date);
			cm.setTrash(trash);
			cm.setPublished(published);

			return cm;
		}
	}
}
