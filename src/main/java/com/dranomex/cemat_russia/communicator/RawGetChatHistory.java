package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Person;

/**
 * Chat messages as sent by the server.
 */
public class RawGetChatHistory extends RawApiAnswer
{
	public List<ChatMsgItem>		RECORDITEMS;

	/**
	 * goto_id is an Integer, so it stays null when the field is absent.
	 */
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
		public Integer goto_id;
		public int trash;

		/**
		 * Packs a chat message into a Person. fromuser goes to exhibitorId, touser to spaceId and
		 * the text to title.
		 */
		public Person toChatMsg()
		{
			Person person = new Person();
			person.setId(id);
			person.setExpositionId(exposition_id);
			person.setExhibitorId(fromuser);
			person.setSpaceId(touser);

			person.setTitle(message);
			person.setSortOrder(sent);
			person.setScheduleId(read);
			person.setDayId(readDate);
			person.setRatingRu(trash);

			// The name fields are shuffled: lastname into middleName, firstname into lastName,
			// secondname into firstName. Readers must reverse this same mapping.
			person.setMiddleName(lastname);
			person.setLastName(firstname);
			person.setFirstName(secondname);
			person.setCompanyName(company);
			person.setEmail(post);
			person.setWebsite(avatar);
			person.setDescription(action);
			// goto_id may be null here.
			person.setSortIndex(goto_id);
			return person;
		}
	}
}
