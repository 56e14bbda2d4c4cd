/*
 * Holds one news entry and turns its publishUp number into a Date on demand, caching that Date
 * until publishUp is set again.
 */
package app.db2;

import java.util.Date;

public class NewsItem {

    public long id;
    public long expositionId;
    public String title;
    private String fulltext;
    public String image;
    public long publishUp;
    private int isOrgNews;
    private Date publishDate;
    public String lang;

    public long getExpositionId() {
        return expositionId;
    }

    public String getFulltext() {
        return fulltext;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getIsOrgNews() {
        return isOrgNews;
    }

    public String getLang() {
        return lang;
    }

    public long getPublishUp() {
        return publishUp;
    }

    /**
     * Builds the Date on the first call by passing publishUp to new Date(long), which reads it as
     * milliseconds since the epoch, and returns the same object afterwards; e.g. publishUp 1000
     * gives a Date one second after the epoch.
     */
    public Date getPublishDate() {
        if (publishDate == null) {
            publishDate = new Date(publishUp);
        }
        return publishDate;
    }

    public String getTitle() {
        return title;
    }

    public void setExpositionId(final long expositionId) {
        this.expositionId = expositionId;
    }

    public void setFulltext(final String fulltext) {
        this.fulltext = fulltext;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setIsOrgNews(final int isOrgNews) {
        this.isOrgNews = isOrgNews;
    }

    public void setLang(final String language) {
        this.lang = language;
    }

    public void setPublishUp(final long publishUp) {
        this.publishUp = publishUp;
        // Clears the cached Date so the next getPublishDate rebuilds it; writing the public
        // publishUp field directly skips this and leaves a stale Date.
        this.publishDate = null;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
