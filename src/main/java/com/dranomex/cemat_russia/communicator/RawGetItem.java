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
		 * The exposition id comes from the caller, and the company id becomes the parent id. The
		 * creation time is the moment of mapping, not any time sent by the server.
		 */
		public Participant toItem(long expoId) {
			Participant r = new Participant("RU", id);
			r.setLastName(title);
			r.setFirstName(title_en);
			r.setLastNameEn(fulltext);
			r.setFirstNameEn(fulltext_en);
			// The active flag is true only when trash equals 1.
			r.setActive(trash == 1);
			r.setPhone(image);
			r.setExternalId(expoId);
			r.setParentId(company_id);
			r.setCreatedAt(new Date());
			r.setMiddleName(title_lang3);
			r.setMiddleNameEn(fulltext_lang3);
			// Runs last so the search text uses the titles and texts set above.
			r.buildSearchText();
			return r;
		}
	}
}
