/*
 * Turns raw exposition records into ExpoConfig models for the "RU" source. toExposition copies the
 * Russian, English and third-language texts and makes image and logo paths absolute against the
 * base URL from AppPrefs. It also pulls a bare link out of the dop_link HTML, replaces a null
 * manager company id with 0 and parses the start and end dates. AppPrefs is reached through the
 * Context passed in, so conversion needs a live Context, and the search index is built only after
 * every field is set.
 */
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

    public int RECORDCOUNT;
    public List<ExpositionRecordItem> RECORDITEMS;

    /**
     * One exposition as it arrives: each language variant is a separate field (no suffix or _ru,
     * then _en and _lang3), and the dates are still strings.
     */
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
        /**
         * Unlike the fields around them these two are private, so only code inside this class
         * reads them; toExposition passes them on to the rubric setters.
         */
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
        /**
         * Boxed so that it can hold null; toExposition stores 0 in that case.
         */
        public Integer manager_comp_id;
        public long company_id;

        /**
         * Builds a new ExpoConfig on each call, keyed by "RU" and id. The context argument is used
         * only to look up the base URL through AppPrefs, and only when the image, English image,
         * logo or third-language image path is non-empty.
         */
        public ExpoConfig toExposition(Context context) {
            ExpoConfig exp = new ExpoConfig("RU", id);
            exp.setName(name_ru);
            exp.setNameEn(name_en);
            exp.setShortName(shortname_ru);
            exp.setShortNameEn(shortname_en);
            exp.setDescription(description_ru);
            exp.setDescriptionEn(description_en);
            exp.setCompanyId(company_id);
            // A relative path becomes absolute by plain string concatenation of the base URL and
            // the path, with no separator added. An empty or null path leaves the URL unset
            // instead of storing the bare base URL.
            if (!TextUtils.isEmpty(image))
                exp.setImageUrl(AppPrefs.getInstance(context).getBaseUrl() + image);
            if (!TextUtils.isEmpty(image_en))
                exp.setImageEnUrl(AppPrefs.getInstance(context).getBaseUrl() + image_en);
            if (!TextUtils.isEmpty(logo))
                exp.setLogoUrl(AppPrefs.getInstance(context).getBaseUrl() + logo);
            exp.setLayoutExpo(layout_expo);
            exp.setWebsite(website);
            exp.setCity(city);
            exp.setAddress(address);
            exp.setContacts(contacts_ru);
            exp.setContactsEn(contacts_en);
            exp.setDrivingDirections(driving_directions);
            exp.setLayoutExpo(layout_expo);

            exp.setTicketId(visitor_code);
            exp.setDescRu(descr_html_ru);
            exp.setDescHtml(descr_html_en);
            exp.setChatVisitor(chats_visitor);
            exp.setChatExhibitor(chats_exhibitor);
            exp.setContactInfo(contact_info);
            exp.setContactInfoEn(contact_info_en);
            exp.setLanguageParams(language_params);
            exp.setMenuParams(menu_params);
            exp.setAdditionalInfo(additional_info);
            exp.setAdditionalInfoEn(additional_info_en);
            exp.setAdditionalInfo2(additional_info2);
            exp.setAdditionalInfo2En(additional_info2_en);
            exp.setAdditionalInfo3(additional_info3);
            exp.setAdditionalInfo3En(additional_info3_en);
            exp.setAdditionalInfo4(additional_info4);
            exp.setAdditionalInfo4En(additional_info4_en);
            exp.setAdditionalInfo5(additional_info5);
            exp.setAdditionalInfo5En(additional_info5_en);
            exp.setAdditionalInfo6(additional_info6);
            exp.setAdditionalInfo6En(additional_info6_en);

            exp.setLang1(lang1);
            exp.setLang2(lang2);
            exp.setLang3(lang3);
            exp.setNameLang3(name_lang3);
            exp.setShortNameLang3(shortname_lang3);
            exp.setDescriptionLang3(description_lang3);
            if (!TextUtils.isEmpty(image_lang3))
                exp.setImageLang3Url(AppPrefs.getInstance(context).getBaseUrl() + image_lang3);
            exp.setContactsLang3(contacts_lang3);
            exp.setDescHtmlLang3(descr_html_lang3);
            exp.setContactInfoLang3(contact_info_lang3);
            exp.setAdditionalInfoLang3(additional_info_lang3);
            exp.setAdditionalInfo2Lang3(additional_info2_lang3);
            exp.setAdditionalInfo3Lang3(additional_info3_lang3);
            exp.setAdditionalInfo4Lang3(additional_info4_lang3);
            exp.setAdditionalInfo5Lang3(additional_info5_lang3);
            exp.setAdditionalInfo6Lang3(additional_info6_lang3);

            exp.setAppLifeStatus(app_life_status);

            // извлекаем ссылку из атрибута href параметра dop_link
            if (dop_link != null) {
                // The leading .* is greedy, so when dop_link holds several href attributes the
                // last one is captured; for <a href="x">y</a>, group 1 is x. Because . does not
                // match line breaks and matches() needs the whole string, a value that spans lines
                // fails to match. In that case the dop link stays unset, just as it does when no
                // href is present.
                java.util.regex.Pattern pattern =
                        java.util.regex.Pattern.compile(".*href=\"([^\"]*)\".*");
                Matcher matcher = pattern.matcher(dop_link);
                if (matcher.matches())
                    exp.setDopLink(matcher.group(1));
            }
            // A null manager company id is stored as 0, so the model always holds a number.
            if (manager_comp_id != null) {
                exp.setManagerCompId(manager_comp_id);
            } else {
                exp.setManagerCompId(0);
            }

            // Both dates arrive as strings and are parsed with DateUtils2.parseDate, the same
            // helper that other records in this package use.
            exp.setDateStart(DateUtils2.parseDate(datestart));
            exp.setDateFinish(DateUtils2.parseDate(dateend));

            exp.setIsVisitor(is_visitor);

            exp.setRubricatorsText(rubricators);
            exp.setRubrNovelty(rubr_novelty);
            exp.setRubrProgram(rubr_program);

            exp.setLayoutRegions(layout_regions);

            exp.setReferenceSchemeMpRu(reference_scheme_mp_ru);
            exp.setReferenceSchemeMpEn(reference_scheme_mp_en);
            exp.setReferenceSchemeMpLang3(reference_scheme_mp_lang3);

            // Runs last so that the index is built from the final names, descriptions and other
            // text set above.
            exp.buildSearchIndex();
            return exp;
        }
    }
}
