/*
 * Holds one broadcast of an exposition: a name and a link, each in three language variants, plus a
 * page link, an order key, and start and end values as longs. The numeric fields start at -1 as
 * their unset value, and BroadcastDao relies on this when deciding whether to write _id. The
 * localized getters hand the three variants to AppPrefs, which picks one.
 */
package app.db2;

import app.format.AppPrefs;

import java.util.Date;

public class Broadcast {
    private String countryCode;
    private long broadcastId;
    private long expositionId;
    private String nameLang3;
    private String name;
    private String nameEn;
    private String linkLang3;
    private String link;
    private String linkEn;
    private String pageLink;
    private int ordering;
    private long dtStart;
    private long dtEnd;
    private Date dtStartDate;
    private Date dtEndDate;

    /**
     * resetDefaults runs first because it overwrites broadcastId with -1 and countryCode with
     * "RU". The arguments are assigned after it so they survive.
     */
    public Broadcast(String countryCode, long broadcastId) {
        resetDefaults();
        this.broadcastId = broadcastId;
        this.countryCode = countryCode;
    }

    public void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }

    /**
     * Calling this later also wipes the id, exposition id, page link, times and ordering. Names
     * and links are left untouched.
     */
    public void resetDefaults() {
        broadcastId = -1;
        expositionId = -1;
        pageLink = null;
        dtStart = -1;
        dtEnd = -1;
        ordering = -1;
        countryCode = "RU";
    }

    public void finish() {

    }

    public long getDtEnd() {
        return dtEnd;
    }

    public long getDtStart() {
        return dtStart;
    }

    public long getExpositionId() {
        return expositionId;
    }

    public long getId() {
        return broadcastId;
    }

    public String getLink() {
        return link;
    }

    public String getLinkEn() {
        return linkEn;
    }

    public String getLinkLang3() {
        return linkLang3;
    }

    /**
     * Passes the default, English and third-language links in that order, and AppPrefs makes the
     * choice among them.
     */
    public String localizedLink(AppPrefs prefs) {
        return prefs.localize(link, linkEn, linkLang3);
    }

    public String localizedName(AppPrefs prefs) {
        return prefs.localize(name, nameEn, nameLang3);
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameLang3() {
        return nameLang3;
    }

    public int getOrdering() {
        return ordering;
    }

    public String getPageLink() {
        return pageLink;
    }

    /**
     * Takes a boxed Long, so passing null throws NullPointerException on unboxing. dtEndDate is
     * cleared so that no Date built from an earlier value remains.
     */
    public void setDtEnd(Long dtEnd) {
        this.dtEnd = dtEnd;
        dtEndDate = null;
    }

    public void setDtStart(Long dtStart) {
        this.dtStart = dtStart;
        dtStartDate = null;
    }

    public void setExpositionId(long expositionId) {
        this.expositionId = expositionId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkEn(String linkEn) {
        this.linkEn = linkEn;
    }

    public void setLinkLang3(String linkLang3) {
        this.linkLang3 = linkLang3;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        this.nameLang3 = nameLang3;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
