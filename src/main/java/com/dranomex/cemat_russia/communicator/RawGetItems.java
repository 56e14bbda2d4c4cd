/*
 * Holds a list of raw item records and turns each one into a Participant model tied to the "RU"
 * source. Callers read RECORDITEMS and call toItem on each record, and each call builds a new
 * Participant, so nothing is shared between records.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.Participant;

public class RawGetItems extends RawApiAnswer {

    public List<ItemRecordItem> RECORDITEMS;

    public static class ItemRecordItem {
        public long item_id;
        public long company_id;
        public String visit_item_id;
        public long expo_id;
        public String title;
        public String title_en;
        public String image;
        public String fulltext;
        public String fulltext_en;
        public String alias;
        public String published;
        public String datecheck;
        public int catid;
        public int trash;
        public String visible;
        public String modified;
        public String title_lang3;
        public String fulltext_lang3;
        public int archive;
        public String STATUS;

        /**
         * Copies the raw strings and ids onto a new Participant without parsing anything, so
         * datecheck goes in as text. buildSearchText runs last so that every title and fulltext
         * variant is already in place when it runs.
         */
        public Participant toItem() {
            Participant item = new Participant("RU", item_id);
            item.setTitle(title);
            item.setTitleEn(title_en);
            item.setFulltext(fulltext);
            item.setFulltextEn(fulltext_en);
            item.setActive(trash == 1);
            item.setImage(image);
            item.setExpoId(expo_id);
            item.setCompanyId(company_id);
            item.setCreatedAtText(datecheck);
            item.setTitleLang3(title_lang3);
            item.setFulltextLang3(fulltext_lang3);
            item.buildSearchText();
            return item;
        }
    }
}
