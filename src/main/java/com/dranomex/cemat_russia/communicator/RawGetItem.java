/*
 * Maps company items of an exhibition, such as products, from the API onto Participant entities,
 * keeping titles and full texts in three languages.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.Date;
import java.util.List;

import app.db2.Participant;

/**
 * Базовые данные элементов компаний выставки
 *
 */

public class RawGetItem extends RawApiAnswer {
	public List<ItemRecordItem> RECORDITEMS;
	
	public static class ItemRecordItem {
		public long id;
		public long company_id;
		public String title;
		public String title_en;
		public String title_lang3;
		public String fulltext;
		public String fulltext_en;
		public String fulltext_lang3;
		public String image;
		public String introtext;
		public String introtext_en;
		public String introtext_lang3;
		public String modified;
		public int catid;
		public int trash;
		public int visible;
		public int hits;
		public int rating;
		public int published;
		public String alias;

		/**
		 * The exhibition id comes from the caller because the row has none. Of the server's
		 * fields, only the ones set below are used.
		 */
		public Participant toItem(long expoId) {
			Participant r = new Participant("RU", id);
			r.setTitle(title);
			r.setTitleEn(title_en);
			r.setFulltext(fulltext);
			r.setFulltextEn(fulltext_en);
			r.setActive(trash == 1);
			r.setImage(image);
			r.setExpoId(expoId);
			r.setCompanyId(company_id);
			// The creation time is the moment of conversion on the device, not the server's
			// modified value.
			r.setCreatedAt(new Date());
			r.setTitleLang3(title_lang3);
			r.setFulltextLang3(fulltext_lang3);
			r.buildSearchText();
			return r;
		}
	}
}
