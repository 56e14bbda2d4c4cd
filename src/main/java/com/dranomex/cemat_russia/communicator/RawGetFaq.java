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
		 * The timestamp is set only when it is not null. Otherwise the object keeps its default
		 * value.
		 */
		public LocalizedFields toFaq(Integer timestamp) {
			LocalizedFields r = new LocalizedFields(id);
			r.setRuValue(title);
			r.setEnValue(title_en);
			r.setShortRu(faq);
			r.setShortEn(faq_en);
			r.setTitle(title_lang3);
			r.setLang3Value(faq_lang3);
			r.setShortLang3(app);
			r.setSortIndex(type_id);
			// Both flags arrive as integers, and only the value 1 counts as true.
			r.setEnabled(trash == 1);
			r.setSelected(published == 1);
			if (null != timestamp) {
				r.setTimestamp(timestamp);
			}
			return r;
		}
	}
}
