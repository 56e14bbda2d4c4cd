/*
 * Holds a list of scheme-object records, and toSchemeObject maps one record onto a new
 * SchemeObject. A caller converts the whole answer by calling it on each element of RECORDITEMS.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.SchemeObject;

public class RawSchemeObjects extends RawApiAnswer {

	public int RECORDCOUNT;
	public List<SchemeObjectRecordItem> RECORDITEMS;

	public static class  SchemeObjectRecordItem {

		public long id;
		public long company_id;
		public String coords;
		public String description;
		public String description_en;
		public long exposition_id;
		public long level;
		public String picture;
		public String title;
		public String title_en;
		public int type_id;
		public String description_lang3;
		public String title_lang3;

		/**
		 * Copies every record field into a new SchemeObject. The record's id goes into the row id.
		 * buildSearchText() is called only after all setters have run.
		 */
		public SchemeObject toSchemeObject(){
			SchemeObject schemeObject = new SchemeObject();
			schemeObject.setRowId(id);
			schemeObject.setCompanyId(company_id);
			schemeObject.setCoords(coords);
			// The unsuffixed description goes to the Ru setter, while the unsuffixed title goes to
			// plain setTitle. The _en and _lang3 fields fill the matching language setters.
			schemeObject.setDescriptionRu(description);
			schemeObject.setDescriptionEn(description_en);
			schemeObject.setDescriptionLang3(description_lang3);
			schemeObject.setExpositionId(exposition_id);
			schemeObject.setLevel(level);
			schemeObject.setPicture(picture);
			schemeObject.setTitle(title);
			schemeObject.setTitleEn(title_en);
			schemeObject.setTitleLang3(title_lang3);
			schemeObject.setTypeId(type_id);
			schemeObject.buildSearchText();
			return schemeObject;
		}
	}
}
