/*
 * Attachment list as returned by the server. toAttach builds an Attachment from a fixed "RU" first
 * argument and the record id, then copies the file, link, title and size fields.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Attachment;

public class RawGetAttaches extends RawApiAnswer
{
	public List<AttachRecordItem>     RECORDITEMS;

	static public class AttachRecordItem
	{
		public long id;
		public String link;
		public String title;
		public long item_id;
		public String modified;
		public String status;
		public int hits;
		public String filename;
		public int size_kb;

		public String title_lang3;
		public String title_en;

		public Attachment toAttach()
		{
			// The first constructor argument is always the fixed string RU, whatever languages the
			// titles are in.
			Attachment item = new Attachment("RU", id);
			item.setFilename(filename);
			item.setLink(link);
			item.setTitle(title);
			item.setTitleEn(title_en);
			item.setTitleLang3(title_lang3);
			item.setHits(hits);
			item.setSizeKb(size_kb);
			item.setItemId(item_id);
			item.release();
			return item;
		}
	};
}
