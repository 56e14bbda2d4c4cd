/*
 * Holds the list of companies taking part in an exhibition, as returned by the API, and maps each
 * row onto an EventCard. toCompany builds a fresh card for a row not yet stored. updateCompany
 * writes the same row values onto a card that already exists, so its id and language stay as they
 * were. Both call the setters with the same 24 values and rebuild the card's search text at the
 * end. The Russian, English and third-language variants of each text come in as separate fields
 * and go to separate setters.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.EventCard;

/**
 * Базовые данные компаний для выставки
 *
 */

public class RawGetCompanies extends RawApiAnswer {
    /**
     * Count reported by the server; nothing here checks it against the size of RECORDITEMS.
     */
    public int RECORDCOUNT;
    public List<GetCompaniesRecordItem> RECORDITEMS;

    public static class GetCompaniesRecordItem {
        public long id;
        public String contacts_en;
        public String contacts_lang3;
        public String contacts_ru;
        public Integer country_id;
        public String description_en;
        public String description_lang3;
        public String description_ru;
        public String email;
        public String image;
        public String integration_key;
        public String link_pres;
        public String link_video;
        public String logo;
        public String name_en;
        public String name_lang3;
        public String name_ru;
        public String phone;
        public String shortdesc_en;
        public String shortdesc_lang3;
        public String shortdesc_ru;
        public String shortname_en;
        public String shortname_lang3;
        public String shortname_ru;
        public String website;

        /**
         * Creates the card under the fixed language code "RU" with the row id. The field-to-setter
         * mapping must stay the same as in updateCompany, or cards that are created and cards that
         * are updated will hold different data.
         */
        public EventCard toCompany() {
            EventCard r = new EventCard("RU", id);
            r.setPhone(phone);
            r.setName(name_ru);
            r.setNameEn(name_en);
            r.setShortName(shortname_ru);
            r.setShortNameEn(shortname_en);
            r.setContactName(description_ru);
            r.setDescriptionEn(description_en);
            r.setShortDesc(shortdesc_ru);
            r.setShortDescEn(shortdesc_en);
            r.setImage(image);
            r.setLogo(logo);
            r.setWebsite(website);
            r.setEmail(email);
            r.setNotes(contacts_ru);
            r.setContent(contacts_en);
            r.setLinkPres(link_pres);
            r.setLinkVideo(link_video);
            r.setCountryId(country_id);
            r.setNameLang3(name_lang3);
            r.setShortNameLang3(shortname_lang3);
            r.setDescriptionLang3(description_lang3);
            r.setShortDescLang3(shortdesc_lang3);
            r.setDescription(contacts_lang3);
            r.setIntegrationKey(integration_key);
            // The search text is rebuilt only after every field has been assigned.
            r.buildSearchText();
            return r;
        }

        /**
         * Sets exactly the fields that toCompany sets, but on a card the caller passes in, leaving
         * the card's id unchanged. Any new field added to toCompany has to be added here too, or
         * refreshed cards will keep stale values.
         */
        public void updateCompany(EventCard r) {
            r.setName(name_ru);
            r.setNameEn(name_en);
            r.setShortName(shortname_ru);
            r.setShortNameEn(shortname_en);
            r.setContactName(description_ru);
            r.setDescriptionEn(description_en);
            r.setShortDesc(shortdesc_ru);
            r.setShortDescEn(shortdesc_en);
            r.setImage(image);
            r.setLogo(logo);
            r.setWebsite(website);
            r.setEmail(email);
            r.setNotes(contacts_ru);
            r.setContent(contacts_en);
            r.setLinkPres(link_pres);
            r.setIntegrationKey(integration_key);
            r.setPhone(phone);
            r.setLinkVideo(link_video);
            r.setCountryId(country_id);
            r.setNameLang3(name_lang3);
            r.setShortNameLang3(shortname_lang3);
            r.setDescriptionLang3(description_lang3);
            r.setShortDescLang3(shortdesc_lang3);
            r.setDescription(contacts_lang3);
            // Runs last so the search text is rebuilt from the values just written, not from the
            // old ones.
            r.buildSearchText();
        }
    }
}
