/*
 * Carries raw speaker records and converts each one into a Speaker with toSpeaker, copying the ids
 * and the three language variants of name and description.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Speaker;

public class RawGetSpeakers extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<SpeakersRecordItem> RECORDITEMS;

    public static class SpeakersRecordItem {
        public int id;
        public int exposition_id;
        public int order_id;
        public String name;
        public String name_en;
        public String published;
        public String modified_by;
        public String modified;
        public int country_id;
        public int category_id;
        public int type_id;
        public int user_id;
        public String description;
        public String description_en;
        public String image;
        public String name_lang3;
        public String description_lang3;

        public Speaker toSpeaker() {
            Speaker item = new Speaker(id);
            item.setId(id);
            item.setExpositionId(exposition_id);
            item.setName(name);
            item.setNameEn(name_en);
            item.setImage(image);
            item.setDescriptionRu(description);
            item.setDescriptionEn(description_en);
            item.setOrderId(order_id);
            item.setUserId(user_id);
            item.setTypeId(type_id);
            item.setCategoryId(category_id);
            item.setCountryId(country_id);
            item.setNameLang3(name_lang3);
            item.setDescriptionLang3(description_lang3);
            // published counts as true only when it parses to exactly 1: "1" gives true, while "0"
            // or "2" give false. A null, blank or non-numeric value such as "yes" makes parseInt
            // throw NumberFormatException. That exception is caught here, printed and turned into
            // false, so a bad flag never stops the conversion.
            try {
                item.setPublished(Integer.parseInt(published) == 1);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                item.setPublished(false);
            }
            return item;
        }
    }
}
