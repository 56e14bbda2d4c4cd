/*
 * Carries raw news records and maps each one onto app.db2.NewsItem. The nested class has the same
 * simple name, so the model is written fully qualified to keep the two apart.
 */
package com.dranomex.cemat_russia.communicator;

import java.util.List;

import utils.DateUtils2;

public class RawGetNews extends RawApiAnswer {

    public int RECORDCOUNT;
    public List<NewsItem> RECORDITEMS;

    public static class NewsItem {
        public long id;
        public long exposition_id;
        public String fulltext;
        public String image;
        public String lang;
        public String publish_up;
        public String title;
        public int isorgnews;

        /**
         * Sets the id through a setter after the no-argument constructor and parses publish_up
         * into a date; every other field passes through unchanged.
         */
        public app.db2.NewsItem toNews() {
            app.db2.NewsItem news = new app.db2.NewsItem();
            news.setId(id);
            news.setExpositionId(exposition_id);
            news.setFulltext(fulltext);
            news.setImage(image);
            news.setLang(lang);
            news.setPublishUp(DateUtils2.parseDate(publish_up));
            news.setTitle(title);
            news.setIsOrgNews(isorgnews);
            return news;
        }
    }
}
