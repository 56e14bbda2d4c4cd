package com.dranomex.cemat_russia.communicator;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.db2.Session;

import utils.DateUtils2;

/**
 * Базовые данные программы выставки для выставки
 *
 */

public class RawGetExpoProgram extends RawApiAnswer {
	public int RECORDCOUNT;
	public List<ExpoProgramItemRecordItem> RECORDITEMS;

	public static class ExpoProgramItemRecordItem {
		public long id;
		public long exposition_id;
		public String hall_name;
		public String name;
		public String dt_start;
		public String dt_end;
		public int type_id;
		public int published;
		public String speakers_list;
		public String prename;
	    public String prename_en;
	    public String prename_lang3;
		public String name_en;
		public String name_lang3;
		public String hall_en_name;
		public String hall_lang3_name;
		public String description;
		public String description_en;
		public String description_lang3;
		public String link;
		public String dirs;
		public long company_id;
		public String image;
		public String labels;
		/**
		 * The JSON key "class" is a reserved word in Java, so it is mapped to className.
		 */
		@SerializedName("class") @Expose
		public String className;
		public String chat_aliace;
		public String questions_list;

		// Исправляет кавычки, пути к картинкам и стиль аватара спикера в HTML-тексте
		private String quotFix(String value) {
			if (value != null) {
				return value
						.replaceAll("&QUOT;", "&quot;")
						.replaceAll("(?<![\\w.:-])/images/", "https://eventhost.example/images/")
						.replaceAll("class=&quot;speaker_avatar&quot; style=&quot;",
								"style=&quot;margin: 0 0 auto; width: 64px; height: 64px; background-repeat: no-repeat; background-size: cover; background-position: top center; " +
										"border-radius: 50%; box-shadow: 1px 2px 7px 0px rgba(0, 0, 0, 0.2); ");
			}

			return value;
		}
		
		/**
		 * Builds a session for the fixed language code "RU". Start and end times are parsed from
		 * server strings.
		 */
		public Session toExpoProgramItem() {
			Session r = new Session("RU");
			r.setItemId(id);
			r.setCreatedAt(exposition_id);
			r.setStartTime(DateUtils2.parseDateTime(dt_start));
			r.setEndTime(DateUtils2.parseDateTime(dt_end));
			r.setNameEn(prename);
			r.setNameLang3(prename_en);
			// The assignments store the cleaned text back into this item's fields, so calling the
			// method again reuses text that has already been cleaned.
			r.setTitleRu(name = quotFix(name));
			r.setTitleEn(name_en = quotFix(name_en));
			r.setPlace(labels = quotFix(labels));
			r.setVersion(company_id);
			r.setKeywords(description = quotFix(description));
			r.setKeywordsEn(description_en = quotFix(description_en));
			r.setTagline(hall_name = quotFix(hall_name));
			// Cleaned separately because it is set a few lines below.
			hall_en_name = quotFix(hall_en_name);
			r.setSubtitle(image);
			r.setTaglineEn(hall_en_name);
			r.setSearchKey(chat_aliace);
			r.setCaption(link);
			r.setSelected(published == 1);
			r.setSpeakerIds(speakers_list);
			r.setSortOrder(type_id);
			r.setSectionType(className);
			r.setBio(questions_list);
			r.setDetailLang3(prename_lang3);
			r.setTitleLang3(name_lang3 = quotFix(name_lang3));
			r.setDetail(description_lang3 = quotFix(description_lang3));
			r.setTaglineLang3(hall_lang3_name = quotFix(hall_lang3_name));
			r.setLabel(dirs);
			// Must run after every setter so the search text covers the cleaned fields.
			r.buildSearchText();
			return r;
		}

		/**
		 * Refreshes an existing session in place and keeps its item id.
		 */
		public void updateExpoProgramItem(Session r) {
			r.setCreatedAt(exposition_id);
			r.setStartTime(DateUtils2.parseDateTime(dt_start));
			r.setEndTime(DateUtils2.parseDateTime(dt_end));
			r.setSubtitle(image);
			r.setNameEn(prename);
			r.setNameLang3(prename_en);
			r.setTitleRu(name = quotFix(name));
			r.setTitleEn(name_en = quotFix(name_en));
			r.setPlace(labels = quotFix(labels));
			r.setVersion(company_id);
			r.setKeywords(description = quotFix(description));
			r.setKeywordsEn(description_en = quotFix(description_en));
			r.setTagline(hall_name = quotFix(hall_name));
			hall_en_name = quotFix(hall_en_name);
			r.setSortOrder(type_id);
			r.setTaglineEn(hall_en_name);
			r.setSearchKey(chat_aliace);
			r.setCaption(link);
			r.setSpeakerIds(speakers_list);
			r.setSelected(published == 1);
			r.setSectionType(className);
			r.setLabel(dirs);
			r.setBio(questions_list);
			r.setDetailLang3(prename_lang3);
			r.setTitleLang3(name_lang3 = quotFix(name_lang3));
			r.setDetail(description_lang3 = quotFix(description_lang3));
			r.setTaglineLang3(hall_lang3_name = quotFix(hall_lang3_name));
			r.buildSearchText();
		}
	}
}
