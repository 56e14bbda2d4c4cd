/*
 * Mutable holder for one expo entry's display state: titles and last messages in three languages,
 * start and end dates, event and company ids, a type, and flags for expanded, passed, published,
 * trash, enabled and start view. localizedName leaves the choice among the three titles to
 * AppPrefs.localize. reset restores defaults for part of these fields.
 */
package app.db2;

import app.format.AppPrefs;

import java.util.Date;

public class ExpoState {

    private boolean expanded;
    private boolean passed;
    private boolean viewStartMp;
    private boolean enabled;
    private int type;
    private String titleLang3;
    private String titleEn;
    private String title;
    private Date startDate;
    private Date endDate;
    private Long eventId;

    private String key;
    private String lastMsg;
    private String lastMsgEn;
    private String lastMsgLang3;


    private boolean published;
    private boolean trash;

    //rating
    private Long companyId;

    /**
     * This constructor does not call reset, so title, titleEn, eventId and companyId start as null
     * rather than "" and -1L.
     */
    public ExpoState(String key,int type){
        this.expanded = false;
        this.key = key;
        this.type = type;
    }

    /**
     * Calls reset, so type starts at -1, titles and messages at "", and eventId and companyId at
     * -1L. Setting key after reset is safe, because reset never changes key.
     */
    public ExpoState(String key){
        this.expanded = false;
        reset();
        this.key = key;
    }

    public void setLastMsgEn(String lastMsgEn) {
        this.lastMsgEn = lastMsgEn;
    }

    public void setLastMsgLang3(String lastMsgLang3) {
        this.lastMsgLang3 = lastMsgLang3;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setTitleLang3(String titleLang3) {
        this.titleLang3 = titleLang3;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }


    public void setViewStartMp(boolean viewStartMp) {
        this.viewStartMp = viewStartMp;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Restores defaults for most fields. titleLang3, lastMsgLang3, expanded, viewStartMp and
     * enabled keep whatever values they already had.
     */
    public void reset(){
        this.type= -1;
        this.title="";
        this.titleEn="";
        this.eventId=-1L;
        this.startDate=null;
        this.endDate=null;
        this.published=false;
        this.trash = false;
        this.companyId=-1L;
        this.lastMsg="";
        this.lastMsgEn="";
        this.passed = false;
    }

    public void onLoad(){


    }

    public Long getCompanyId() {
        return companyId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public String getLastMsgEn() {
        return lastMsgEn;
    }

    public String getLastMsgLang3() {
        return lastMsgLang3;
    }

    /**
     * Passes all three title variants to AppPrefs, which decides which one to show.
     */
    public String localizedName(AppPrefs prefs){

        return prefs.localize(this.title,this.titleEn,this.titleLang3);

    }

    public int getType() {
        return type;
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

    public boolean isPassed() {
        return passed;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isTrash() {
        return trash;
    }


    public boolean isViewStartMp() {
        return viewStartMp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }


    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

}
