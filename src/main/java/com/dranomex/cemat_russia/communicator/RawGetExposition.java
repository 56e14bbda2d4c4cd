/*
 * Holds one exhibition's data from the API and turns it into an ExpoConfig. The Russian, English
 * and third-language texts are copied directly. The extra link is cut out of an HTML href, the
 * image and logo paths are prefixed with the app's base URL, and the dates are parsed before the
 * search index is built.
 */
package com.dranomex.cemat_russia.communicator;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.db2.ExpoConfig;

import app.format.AppPrefs;

import utils.DateUtils2;

/**
 * Данные выставки
 *
 */
public class RawGetExposition extends RawApiAnswer {
	public long APPROVALS_ID;
	public long COMPANY_ID;
	public String CONTACTS_EN;
	public String CONTACTS_LANG3;
	public String CONTACTS_RU;
	public String CREATED;
	public String CITY;
	public String ADDRESS;
	public String DATEEND;
	public String DATESTART;
	public long DURATION_ID;
	public String DESCRIPTION_EN;
	public String DESCRIPTION_LANG3;
	public String DESCRIPTION_RU;
	public String DOP_LINK;
	public String GUID;
	public long GEOTYPE_ID;
	public String IMAGE;
	public long ID;
	public String LOGO;
	public String MODIFIED;
	public long MODIFIED_BY;
	public String NAME_EN;
	public String NAME_LANG3;
	public String NAME_RU;
	public long OWNER_ID;
	public long PRIVATE;
	public long PUBLISHED;
	public String RUBRICATORS;
	public String SHORTNAME_EN;
	public String SHORTNAME_LANG3;
	public String SHORTNAME_RU;
	public String STAND_COVER;
	public String STAND_COVER_EN;
	public String STAND_COVER_LANG3;
	public long STATUS_ID;
	public long SUBJECT_ID;
	public String WEBSITE;
	public String ALIAS;

	public ExpoConfig toExposition(Context context) {
		ExpoConfig r = new ExpoConfig("RU", ID);
		r.setName(NAME_RU);
		r.setNameEn(NAME_EN);
		r.setShortName(SHORTNAME_RU);
		r.setShortNameEn(SHORTNAME_EN);
		r.setDescription(DESCRIPTION_RU);
		r.setDescriptionEn(DESCRIPTION_EN);
		r.setCity(CITY);
		r.setAddress(ADDRESS);
		r.setContacts(CONTACTS_RU);
		r.setContactsEn(CONTACTS_EN);
		r.setWebsite(WEBSITE);
		r.setNameLang3(NAME_LANG3);
		r.setShortNameLang3(SHORTNAME_LANG3);
		r.setDescriptionLang3(DESCRIPTION_LANG3);
		r.setContactsLang3(CONTACTS_LANG3);
		r.setCompanyId(COMPANY_ID);
		// A null DOP_LINK leaves the extra link unset.
		if (null != DOP_LINK) {
			// извлекаем адрес из атрибута href
			Pattern p = Pattern.compile(".*href=\"([^\"]*)\".*");
			Matcher m = p.matcher(DOP_LINK);
			// The pattern must match the whole string. Because '.' does not match line breaks,
			// markup split over several lines does not match, and nothing is set. The greedy
			// leading part keeps the last href, so <a href="x">y</a> yields x.
			if (m.matches()) {
				r.setDopLink(m.group(1));
			}
		}
		// The base URL comes from AppPrefs for the given context and is joined directly to the
		// relative IMAGE and LOGO paths.
		r.setImageUrl(AppPrefs.getInstance(context).getBaseUrl() + IMAGE);
		r.setLogoUrl(AppPrefs.getInstance(context).getBaseUrl() + LOGO);
		// Start and end dates are parsed before buildSearchIndex runs, so the index is built from
		// the finished entity.
		r.setDateStart(DateUtils2.parseDate(DATESTART));
		r.setDateFinish(DateUtils2.parseDate(DATEEND));
		r.buildSearchIndex();
		return r;
	}
}
