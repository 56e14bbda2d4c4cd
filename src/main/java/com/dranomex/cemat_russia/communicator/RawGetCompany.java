package com.dranomex.cemat_russia.communicator;

import app.db2.EventCard;

/**
 * Базовые данные компании для выставки
 *
 */

public class RawGetCompany extends RawApiAnswer {
	public long ID;

	public String CONTACTS_EN;
	public String CONTACTS_LANG3;
	public String CONTACTS_RU;
	public Integer COUNTRY_ID;
	public String DESCRIPTION_EN;
	public String DESCRIPTION_LANG3;
	public String DESCRIPTION_RU;
	public String EMAIL;
	public String IMAGE;
	public String LINK_PRES;
	public String LINK_VIDEO;
	public String LOGO;
	public String NAME_EN;
	public String NAME_LANG3;
	public String NAME_RU;
	public String SHORTDESC_EN;
	public String SHORTDESC_LANG3;
	public String SHORTDESC_RU;
	public String SHORTNAME_EN;
	public String SHORTNAME_LANG3;
	public String SHORTNAME_RU;
	public String WEBSITE;
	
	/**
	 * Maps the single-company answer the same way as RawGetCompanies.toCompany, except that the
	 * phone and integration key are not set. Keep the two mappings in step.
	 */
	public EventCard toCompany() {
		EventCard r = new EventCard("RU", ID);
		r.setStartTime(NAME_RU);
		r.setSpeakerName(NAME_EN);
		r.setSpeakerTitle(SHORTNAME_RU);
		r.setSpeakerCompany(SHORTNAME_EN);
		r.setContactName(DESCRIPTION_RU);
		r.setContactPhone(DESCRIPTION_EN);
		r.setTitleEn(SHORTDESC_RU);
		r.setSubtitleEn(SHORTDESC_EN);
		r.setPlace(IMAGE);
		r.setType(LOGO);
		r.setCategory(WEBSITE);
		r.setTags(EMAIL);
		r.setNotes(CONTACTS_RU);
		r.setContent(CONTACTS_EN);
		r.setImageUrl(LINK_PRES);
		r.setVideoUrl(LINK_VIDEO);
		r.setStatus(COUNTRY_ID);
		r.setTitle(NAME_LANG3);
		r.setSubtitle(SHORTNAME_LANG3);
		r.setOrganizer(DESCRIPTION_LANG3);
		r.setOrganizerEn(SHORTDESC_LANG3);
		r.setDescription(CONTACTS_LANG3);
		// Must come after the setters so the search text uses the final field values.
		r.buildSearchText();
		return r;
	}

}
