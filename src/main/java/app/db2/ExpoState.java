package app.db2;

import app.format.AppPrefs;

import java.util.Date;

/**
 * Holds mutable UI and state flags for one keyed entry. It has no persistence of its own.
 */
public class ExpoState {

    private boolean expanded;
    private boolean visible;
    private boolean flag;
    private boolean enabled;
    private int type;
    private String nameLang3;
    private String nameEn;
    private String nameRu;
    private Date startDate;
    private Date endDate;
    private Long eventId;

    private String key;
    private String comment;
    private String link;
    private String title;


    private boolean selected;
    private boolean loaded;

    //rating
    private Long rating;

    /**
     * This constructor skips reset(), so the names, link and comment stay null, and eventId and
     * rating stay null, instead of the defaults "" and -1.
     */
    public ExpoState(String key,int type){
        this.expanded = false;
        this.key = key;
        this.type = type;
    }

    /**
     * reset() runs before the key is assigned, and it does not touch the key, so the key given
     * here is kept.
     */
    public ExpoState(String key){
        this.expanded = false;
        reset();
        this.key = key;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNameRu(String nameRu) {
        this.nameRu = nameRu;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        this.nameLang3 = nameLang3;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Restores the defaults, using -1 for "no value" in type, eventId and rating. It leaves key,
     * title, expanded, flag, enabled and nameLang3 unchanged.
     */
    public void reset(){
        this.type= -1;
        this.nameRu="";
        this.nameEn="";
        this.eventId=-1L;
        this.startDate=null;
        this.endDate=null;
        this.selected=false;
        this.loaded = false;
        this.rating=-1L;
        this.comment="";
        this.link="";
        this.visible = false;
    }

    public void onLoad(){


    }

    public Long getRating() {
        return rating;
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

    public String getComment() {
        return comment;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    /**
     * nameLang3 is never set by reset(), so it can still be null after the single-argument
     * constructor.
     */
    public String localizedName(AppPrefs prefs){

        return prefs.localize(this.nameRu,this.nameEn,this.nameLang3);

    }

    public int getType() {
        return type;
    }

    public String getNameRu() {
        return nameRu;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameLang3() {
        return nameLang3;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLoaded() {
        return loaded;
    }


    public boolean isFlag() {
        return flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRating(Long rating) {
        this.rating = rating;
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

    public void setComment(String comment) {
        this.comment = comment;
    }

}
