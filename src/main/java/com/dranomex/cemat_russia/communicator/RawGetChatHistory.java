/*
 * Chat history answer: a list of messages, each with sender and recipient ids, sent and read
 * values, and the sender's name, company and avatar. toChatMsg copies each message into a fresh
 * Person, which here holds one message together with its sender details.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Person;

public class RawGetChatHistory extends RawApiAnswer
{
	public List<ChatMsgItem>		RECORDITEMS;

	static public class ChatMsgItem
	{
		public long id;		 
		public long exposition_id;
		public long fromuser;
		public long touser;

		public long sent;
		public long read;
		public long readDate;
		public String firstname;
		public String message;
		public String lastname;
		public String secondname;
		public String company;
		public String post;
		public String avatar;
		public String action;
		/**
		 * Boxed Integer, so it stays null when the answer omits it and is handed to setGotoId as
		 * is.
		 */
		public Integer goto_id;
		public int trash;

		/**
		 * Packs a chat message into a Person.
		 */
		public Person toChatMsg()
		{
			Person person = new Person();
			person.setId(id);
			person.setExpoId(exposition_id);
			person.setFromUser(fromuser);
			person.setToUser(touser);

			person.setMessage(message);
			person.setSent(sent);
			person.setRead(read);
			person.setReadDate(readDate);
			person.setTrash(trash);

			person.setLastname(lastname);
			person.setFirstname(firstname);
			person.setSecondname(secondname);
			person.setCompany(company);
			person.setPost(post);
			person.setAvatar(avatar);
			person.setActionCol(action);
			person.setGotoId(goto_id);
			return person;
		}
	}
}
