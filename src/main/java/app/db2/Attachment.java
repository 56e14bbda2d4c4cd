/*
 * Holds one attachment record: a parent item id, a file name, a link, titles in three languages, a
 * hit count and a size in kilobytes. The constructor calls reset() to put every field at a
 * placeholder and only then applies the given id and lang, so those two arguments win over the
 * defaults. getLocalizedTitle passes the three titles to the settings object, which picks one.
 */
package app.db2;

import app.format.AppPrefs;

public class Attachment {
    private String lang;
    private long id;
    private long itemId;
    private String title;
    private String titleEn;
    private String filename;
    private String titleLang3;
    private String link;
    private int hits;
    private int sizeKb;

    /**
     * reset() must run first; calling it after these assignments would overwrite id with -1 and
     * lang with the default.
     */
    public Attachment(final String lang, final long id) {
        reset();
        this.id = id;
        this.lang = lang;
    }

    public void reset() {
        id = -1;
        itemId = -1;
        title = "";
        titleEn = "";
        filename = "";
        titleLang3 = "";
        link = "";
        hits = -1;
        sizeKb = -1;
        // default lang if not set
        lang = "RU";
    }

    public void release() {
    }

    /**
     * Returns the text after the last dot; e.g. "report.pdf" has its last dot at index 6, so
     * substring(7) gives "pdf".
     */
    public String getExtension() {
        final int dotPos = filename.lastIndexOf(".");
        final int pos = dotPos < 0 ? filename.length() - 1 : dotPos;
        return filename.substring(pos + 1);
    }

    public String getFilename() {
        return filename;
    }

    public int getHits() {
        return hits;
    }

    public long getId() {
        return id;
    }

    public long getItemId() {
        return itemId;
    }

    public String getLink() {
        return link;
    }

    public int getSizeKb() {
        return sizeKb;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleLang3() {
        return titleLang3;
    }

    public String getLocalizedTitle(final AppPrefs settings) {
        return settings.localize(title, titleEn, titleLang3);
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public void setHits(final int hits) {
        this.hits = hits;
    }

    public void setItemId(final long itemId) {
        this.itemId = itemId;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public void setSizeKb(final int sizeKb) {
        this.sizeKb = sizeKb;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setTitleEn(final String title) {
        this.titleEn = title;
    }

    public void setTitleLang3(final String titleLang3) {
        this.titleLang3 = titleLang3;
    }
}
