/*
 * Holds exhibition programme sessions from the API and maps them onto Session entities.
 * toExpoProgramItem creates a session with its item id, and updateExpoProgramItem rewrites one
 * that already exists. Both pass the names, labels, descriptions and hall names through quotFix,
 * which normalizes HTML quotes, makes image paths absolute and restyles speaker avatars. They also
 * store the fixed text back into the item's own fields.
 */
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
		@SerializedName("class") @Expose
		public String className;
		public String chat_aliace;
		public String questions_list;

		// Исправляет кавычки, пути к картинкам и стиль аватара спикера в HTML-тексте
		private String quotFix(String value) {
			// The steps run in order. Upper-case "&QUOT;" becomes "&quot;" first, so the avatar
			// pattern, which is written with lower-case entities, also matches text the server
			// sent in upper case. The lookbehind rewrites "/images/" only when it is not preceded
			// by a word character, dot, colon or hyphen. So src=&quot;/images/a.png gains the
			// absolute host prefix, while a path that is already absolute stays unchanged. Running
			// the method a second time leaves its result as it is, and null is returned unchanged.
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
		
		public Session toExpoProgramItem() {
			// A new session under language "RU". Assignments such as name = quotFix(name) also
			// overwrite the item's field, which is harmless because a second quotFix changes
			// nothing.
			Session r = new Session("RU");
			r.setItemId(id);
			r.setExpositionId(exposition_id);
			r.setStartTime(DateUtils2.parseDateTime(dt_start));
			r.setEndTime(DateUtils2.parseDateTime(dt_end));
			r.setPrename(prename);
			r.setPrenameEn(prename_en);
			r.setName(name = quotFix(name));
			r.setNameEn(name_en = quotFix(name_en));
			r.setLabels(labels = quotFix(labels));
			r.setCompanyId(company_id);
			r.setDescription(description = quotFix(description));
			r.setDescriptionEn(description_en = quotFix(description_en));
			r.setHallName(hall_name = quotFix(hall_name));
			hall_en_name = quotFix(hall_en_name);
			r.setImage(image);
			r.setHallEnName(hall_en_name);
			r.setChatAlias(chat_aliace);
			r.setLink(link);
			// Only published == 1 gives true. type_id is what gets stored as the sort order.
			r.setPublished(published == 1);
			r.setSpeakersList(speakers_list);
			r.setSortOrder(type_id);
			r.setClassName(className);
			r.setQuestionsList(questions_list);
			r.setPrenameLang3(prename_lang3);
			r.setNameLang3(name_lang3 = quotFix(name_lang3));
			r.setDescriptionLang3(description_lang3 = quotFix(description_lang3));
			r.setHallLang3Name(hall_lang3_name = quotFix(hall_lang3_name));
			r.setDirs(dirs);
			r.buildSearchText();
			return r;
		}

		/**
		 * Refreshes an existing session in place and keeps its item id.
		 */
		public void updateExpoProgramItem(Session r) {
			// Sets the same fields as toExpoProgramItem, with the same quotFix treatment, except
			// the item id. A field added to one method has to be added to the other as well.
			r.setExpositionId(exposition_id);
			r.setStartTime(DateUtils2.parseDateTime(dt_start));
			r.setEndTime(DateUtils2.parseDateTime(dt_end));
			r.setImage(image);
			r.setPrename(prename);
			r.setPrenameEn(prename_en);
			r.setName(name = quotFix(name));
			r.setNameEn(name_en = quotFix(name_en));
			r.setLabels(labels = quotFix(labels));
			r.setCompanyId(company_id);
			r.setDescription(description = quotFix(description));
			r.setDescriptionEn(description_en = quotFix(description_en));
			r.setHallName(hall_name = quotFix(hall_name));
			hall_en_name = quotFix(hall_en_name);
			r.setSortOrder(type_id);
			r.setHallEnName(hall_en_name);
			r.setChatAlias(chat_aliace);
			r.setLink(link);
			r.setSpeakersList(speakers_list);
			r.setPublished(published == 1);
			r.setClassName(className);
			r.setDirs(dirs);
			r.setQuestionsList(questions_list);
			r.setPrenameLang3(prename_lang3);
			r.setNameLang3(name_lang3 = quotFix(name_lang3));
			r.setDescriptionLang3(description_lang3 = quotFix(description_lang3));
			r.setHallLang3Name(hall_lang3_name = quotFix(hall_lang3_name));
			r.buildSearchText();
		}
	}
}
