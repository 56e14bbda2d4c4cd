package com.dranomex.cemat_russia.communicator;

import java.util.List;

import app.db2.ExpositionItem;

public class RawGetNovelty extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<NoveltyRecordItem> RECORDITEMS;

    public static class NoveltyRecordItem {
        public int id;
        public int company_id;
        public int exposition_id;
        public String firm_name;
        public String firm_name_en;
        public String brand_name;
        public String brand_name_en;
        public String product_name;
        public String product_name_en;
        public String description;
        public String description_en;
        public String number_stand;
        public String number_stand_en;
        public int category_id;
        public int rating_ru;
        public int rating_en;
        public int published;
        public int country_id;
        public int archive_id;
        public String modified;
        public int order;
        public String status;
        public String firm_name_lang3;
        public String brand_name_lang3;
        public String product_name_lang3;
        public String description_lang3;
        public String number_stand_lang3;
        public String image;

        /**
         * Copies one novelty record field by field. The id goes to both the constructor and setId.
         */
        public ExpositionItem toNovelty() {
            ExpositionItem item = new ExpositionItem(id);

            item.setPriority(archive_id);
            item.setImage(brand_name);

            item.setId(id);
            item.setExpositionId(company_id);
            item.setSortOrder(exposition_id);
            item.setTitle(firm_name);
            item.setTitleEn(firm_name_en);
            item.setTitleLang3(firm_name_lang3);
            item.setHits(category_id);
            item.setImage(brand_name);
            item.setImageEn(brand_name_en);
            item.setImageLang3(brand_name_lang3);
            item.setLink(product_name);
            item.setGotoLink(product_name_en);
            item.setActionCol(product_name_lang3);
            item.setFileLink(description);
            item.setFileName(description_en);
            item.setFileTitle(description_lang3);
            item.setExtra(image);
            item.setCaption(status);
            // The Russian and English ratings land in separate fields: rank and count.
            item.setRank(rating_ru);
            item.setCount(rating_en);
            item.setFlags(order);
            // The published flag is stored as the raw int, with no conversion to a boolean.
            item.setLevel(published);
            item.setNote(modified);
            item.setWeight(country_id);
            item.setPriority(archive_id);
            // The three stand-number variants map to keywords, description and notes, in the order
            // ru, en, lang3.
            item.setKeywords(number_stand);
            item.setDescription(number_stand_en);
            item.setNotes(number_stand_lang3);

            return item;
        }
    }
}
