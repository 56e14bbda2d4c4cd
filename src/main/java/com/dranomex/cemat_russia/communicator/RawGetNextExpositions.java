package com.dranomex.cemat_russia.communicator;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;

import app.db2.ExpoConfig;

import app.format.AppPrefs;

import utils.DateUtils2;

/// <summary>
/// RECORDCOUNT - количество полученных выставок, а массив RECORDITEMS содержит набор полей полученных данных по запросу
/// </summary>
public class RawGetNextExpositions extends RawApiAnswer {

    /**
     * Number of expositions the server reports. RECORDITEMS holds one entry per exposition.
     */
    public int RECORDCOUNT;
    public List<ExpositionRecordItem> RECORDITEMS;

    public static class ExpositionRecordItem {
        public long id;
        public String address;
        public String city;
        public String name_ru;
        public String name_en;
        public String shortname_ru;
        public String shortname_en;
        public String description_ru;
        public String description_en;
        public String image;
        public String image_en;
        public String datestart;
        public String dateend;
        public String contact_info;
        public String contact_info_en;
        public String lang1;
        public String lang2;
        public String lang3;
        public String website;
        public String language_params;
        private String rubr_novelty;
        private String rubr_program;
        public String contacts_ru;
        public String contacts_en;
        public String descr_html_ru;
        public String descr_html_en;
        public String descr_html_lang3;
        public String menu_params;
        public String logo;
        public int is_visitor;
        public String additional_info;
        public String additional_info_en;
        public String additional_info2;
        public String additional_info2_en;
        public String additional_info3;
        public String additional_info3_en;
        public String additional_info4;
        public String additional_info4_en;
        public String additional_info5;
        public String additional_info5_en;
        public String additional_info6;
        public String additional_info6_en;
        public String image_lang3;
        public String description_lang3;
        public String reference_scheme_mp_ru;
        public String reference_scheme_mp_en;
        public String reference_scheme_mp_lang3;
        public String contact_info_lang3;
        public String contacts_lang3;
        public String additional_info_lang3;
        public String additional_info2_lang3;
        public String additional_info3_lang3;
        public String additional_info4_lang3;
        public String additional_info5_lang3;
        public String additional_info6_lang3;
        public String name_lang3;
        public String shortname_lang3;
        public int app_life_status;
        public String visitor_code;
        public String dop_link;
        public String rubricators;
        public String layout_regions;
        public String layout_expo;
        public String chats_visitor;
        public String chats_exhibitor;
        public String driving_directions;
        public Integer manager_comp_id;
        public long company_id;

        /**
         * Needs a Context only to read the base URL from AppPrefs for the relative image and logo
         * paths.
         */
        public ExpoConfig toExposition(Context context) {
            ExpoConfig exp = new ExpoConfig("RU", id);
            exp.setFirstName(name_ru);
            exp.setLastName(name_en);
            exp.setCompany(shortname_ru);
            exp.setPosition(shortname_en);
            exp.setAddress(description_ru);
            exp.setPhone(description_en);
            exp.setLastSync(company_id);
            // Image paths come relative, so the base URL is prepended. Null or empty paths are
            // skipped, which leaves the field unset instead of holding the bare base URL.
            if (!TextUtils.isEmpty(image))
                exp.setNickname(AppPrefs.getInstance(context).getBaseUrl() + image);
            if (!TextUtils.isEmpty(image_en))
                exp.setJobTitle(AppPrefs.getInstance(context).getBaseUrl() + image_en);
            if (!TextUtils.isEmpty(logo))
                exp.setSubtitle(AppPrefs.getInstance(context).getBaseUrl() + logo);
            exp.setPdfUrl(layout_expo);
            exp.setEventLocation(website);
            exp.setVenueName(city);
            exp.setHallName(address);
            exp.setOrganizer(contacts_ru);
            exp.setRoomNumber(contacts_en);
            exp.setMapUrl(driving_directions);
            exp.setPdfUrl(layout_expo);

            exp.setTicketId(visitor_code);
            exp.setExhibitorName(descr_html_ru);
            exp.setBoothNumber(descr_html_en);
            exp.setBrand(chats_visitor);
            exp.setStatus(chats_exhibitor);
            exp.setImageUrl(contact_info);
            exp.setJsonImages(contact_info_en);
            exp.setHelpText(language_params);
            exp.setRawConfig(menu_params);
            exp.setSessionsUrl(additional_info);
            exp.setTicketsUrl(additional_info_en);
            exp.setFormUrl(additional_info2);
            exp.setPdfFileUrl(additional_info2_en);
            exp.setDeadlineText(additional_info3);
            exp.setContactUrl(additional_info3_en);
            exp.setExhibitorsUrl(additional_info4);
            exp.setNewsUrl(additional_info4_en);
            exp.setScheduleUrl(additional_info5);
            exp.setEventUrl(additional_info5_en);
            exp.setChatUrl(additional_info6);
            exp.setRouteUrl(additional_info6_en);

            exp.setApiUrl(lang1);
            exp.setPricingUrl(lang2);
            exp.setSupportUrl(lang3);
            exp.setMiddleName(name_lang3);
            exp.setCity(shortname_lang3);
            exp.setWebsite(description_lang3);
            // Same rule as the other images: prefix only a non-empty path.
            if (!TextUtils.isEmpty(image_lang3))
                exp.setDepartment(AppPrefs.getInstance(context).getBaseUrl() + image_lang3);
            exp.setEmail(contacts_lang3);
            exp.setFax(descr_html_lang3);
            exp.setVkUrl(contact_info_lang3);
            exp.setTwitterUrl(additional_info_lang3);
            exp.setInstagramUrl(additional_info2_lang3);
            exp.setYoutubeUrl(additional_info3_lang3);
            exp.setSurveysUrl(additional_info4_lang3);
            exp.setBannerUrl(additional_info5_lang3);
            exp.setMapImageUrl(additional_info6_lang3);

            exp.setSortOrder(app_life_status);

            // извлекаем ссылку из атрибута href параметра dop_link
            if (dop_link != null) {
                java.util.regex.Pattern pattern =
                        java.util.regex.Pattern.compile(".*href=\"([^\"]*)\".*");
                Matcher matcher = pattern.matcher(dop_link);
                if (matcher.matches())
                    exp.setNotes(matcher.group(1));
            }
            // The field is boxed so an absent JSON value arrives as null. Null is stored as 0.
            if (manager_comp_id != null) {
                exp.setTicketCount(manager_comp_id);
            } else {
                exp.setTicketCount(0);
            }

            // Start and end are stored as whatever DateUtils2.parseDate returns for the text.
            exp.setStartMillis(DateUtils2.parseDate(datestart));
            exp.setEndMillis(DateUtils2.parseDate(dateend));

            exp.setViewMode(is_visitor);

            exp.setLogoUrl(rubricators);
            exp.setTimezone(rubr_novelty);
            exp.setFooter(rubr_program);

            exp.setScheduleText(layout_regions);

            exp.setAgendaUrl(reference_scheme_mp_ru);
            exp.setAboutUrl(reference_scheme_mp_en);
            exp.setRoutesUrl(reference_scheme_mp_lang3);

            // Built last so the index covers every field set above.
            exp.buildSearchIndex();
            return exp;
        }
    }
}
