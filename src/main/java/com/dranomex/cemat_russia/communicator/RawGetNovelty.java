/*
 * Carries raw novelty records and converts each one into an ExpositionItem with toNovelty. Each
 * record holds firm, brand and product names, descriptions and stand numbers in three language
 * variants. Ratings, ordering, the publication flag and the country are plain ints that are copied
 * as they are.
 */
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
        /**
         * toNovelty copies this into the item's ordering value.
         */
        public int order;
        public String status;
        public String firm_name_lang3;
        public String brand_name_lang3;
        public String product_name_lang3;
        public String description_lang3;
        public String number_stand_lang3;
        /**
         * The image path is copied as given; unlike the exposition images, it is not joined with a
         * base URL here.
         */
        public String image;

        /**
         * Maps every raw field onto a new ExpositionItem without parsing or defaulting: modified
         * and status stay strings, and a null text stays null. The id is given to the constructor
         * and set again through setId. No load or search-index hook is called, so the item is
         * returned exactly as assigned.
         */
        public ExpositionItem toNovelty() {
            ExpositionItem item = new ExpositionItem(id);

            item.setArchiveId(archive_id);
            item.setBrandName(brand_name);

            item.setId(id);
            item.setCompanyId(company_id);
            item.setExpositionId(exposition_id);
            item.setFirmName(firm_name);
            item.setFirmNameEn(firm_name_en);
            item.setFirmNameLang3(firm_name_lang3);
            item.setCategoryId(category_id);
            item.setBrandName(brand_name);
            item.setBrandNameEn(brand_name_en);
            item.setBrandNameLang3(brand_name_lang3);
            item.setProductName(product_name);
            item.setProductNameEn(product_name_en);
            item.setProductNameLang3(product_name_lang3);
            item.setDescription(description);
            item.setDescriptionEn(description_en);
            item.setDescriptionLang3(description_lang3);
            item.setImage(image);
            item.setStatus(status);
            item.setRatingRu(rating_ru);
            item.setRatingEn(rating_en);
            item.setOrdering(order);
            item.setPublished(published);
            item.setModified(modified);
            item.setCountryId(country_id);
            item.setArchiveId(archive_id);
            item.setNumberStand(number_stand);
            item.setNumberStandEn(number_stand_en);
            item.setNumberStandLang3(number_stand_lang3);

            return item;
        }
    }
}
