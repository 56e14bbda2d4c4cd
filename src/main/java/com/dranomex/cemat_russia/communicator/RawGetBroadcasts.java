/*
 * Broadcast entries of an exposition. toBroadcast builds a Broadcast with a fixed "RU" first
 * argument and the record id, copies names and links in three languages, and converts dt_start and
 * dt_end through DateUtils2.parseDate.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Broadcast;

import utils.DateUtils2;

public class RawGetBroadcasts extends RawApiAnswer
{
	public List<BroadcastRecordItem>     RECORDITEMS;

	static public class BroadcastRecordItem
	{
		public long id;
		public String dt_start;
		public String dt_end;
		public String page_link;
		public String name;
		public String name_en;
		public String name_lang3;
		public String link;
		public String link_en;
		public String link_lang3;

		public long exposition_id;
		public int order;

		public Broadcast toBroadcast()
		{
			Broadcast item = new Broadcast("RU", id);
			item.setExpositionId(exposition_id);
			item.setName(name);
			item.setNameEn(name_en);
			item.setNameLang3(name_lang3);
			item.setLink(link);
			item.setLinkEn(link_en);
			item.setLinkLang3(link_lang3);
			item.setDtStart(DateUtils2.parseDate(dt_start));
			item.setDtEnd(DateUtils2.parseDate(dt_end));
			item.setOrdering(order);
			// finish runs before setPageLink, so the page link is applied after that step rather
			// than before it.
			item.finish();
			item.setPageLink(page_link);
			return item;
		}
	};
}
