/*
 * Maps FAQ entries from the API onto LocalizedFields, keeping all three language versions of the
 * title and text.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.LocalizedFields;

/**
 * Ответ API - читаем FAQ
 *
 */

public class RawGetFaq extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<FaqRecordItem> RECORDITEMS;
	
	public static class FaqRecordItem {
		public int id;
		public int type_id;
		public String app;
		public String faq;
		public String faq_en;
		public String faq_lang3;
		public String title;
		public String title_en;
		public String title_lang3;
		public long order;
		public int trash;
		public int published;
		
		/**
		 * Builds a new entry with the server's id and copies the titles and texts. The 0/1 trash
		 * and published flags become booleans, and only the value 1 gives true.
		 */
		public LocalizedFields toFaq(Integer timestamp) {
			LocalizedFields r = new LocalizedFields(id);
			r.setTitle(title);
			r.setTitleEn(title_en);
			r.setFaq(faq);
			r.setFaqEn(faq_en);
			r.setTitleLang3(title_lang3);
			r.setFaqLang3(faq_lang3);
			r.setApp(app);
			r.setTypeId(type_id);
			r.setEnabled(trash == 1);
			r.setSelected(published == 1);
			// The ordering is set only when the caller supplies a timestamp. With null it keeps
			// whatever LocalizedFields starts with, and the server's order field is not read.
			if (null != timestamp) {
				r.setOrdering(timestamp);
			}
			return r;
		}
	}
}
