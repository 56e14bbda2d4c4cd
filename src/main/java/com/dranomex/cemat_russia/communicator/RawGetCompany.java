/*
 * Holds the answer for a single company, with upper-case keys, and turns it into an EventCard. The
 * mapping follows RawGetCompanies.toCompany, except that this answer has no phone or integration
 * key, so those are left unset on the new card.
 */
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
	 * Builds a new card under language "RU" with the company ID. Each localized text goes to the
	 * same setter it goes to in the list version, and the search text is built after all the
	 * setters have run.
	 */
	public EventCard toCompany() {
		EventCard r = new EventCard("RU", ID);
		r.setName(NAME_RU);
		r.setNameEn(NAME_EN);
		r.setShortName(SHORTNAME_RU);
		r.setShortNameEn(SHORTNAME_EN);
		r.setContactName(DESCRIPTION_RU);
		r.setDescriptionEn(DESCRIPTION_EN);
		r.setShortDesc(SHORTDESC_RU);
		r.setShortDescEn(SHORTDESC_EN);
		r.setImage(IMAGE);
		r.setLogo(LOGO);
		r.setWebsite(WEBSITE);
		r.setEmail(EMAIL);
		r.setNotes(CONTACTS_RU);
		r.setContent(CONTACTS_EN);
		r.setLinkPres(LINK_PRES);
		r.setLinkVideo(LINK_VIDEO);
		r.setCountryId(COUNTRY_ID);
		r.setNameLang3(NAME_LANG3);
		r.setShortNameLang3(SHORTNAME_LANG3);
		r.setDescriptionLang3(DESCRIPTION_LANG3);
		r.setShortDescLang3(SHORTDESC_LANG3);
		r.setDescription(CONTACTS_LANG3);
		r.buildSearchText();
		return r;
	}

}
