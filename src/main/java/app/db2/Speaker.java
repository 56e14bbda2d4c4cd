package app.db2;

import android.text.TextUtils;

import app.format.AppPrefs;

/**
 * A speaker's numeric fields, flags, picture, and Russian, English and third-language titles and
 * descriptions, plus a lower-case search text cached from those texts.
 */
public class Speaker {
    /**
     * Boxed fields stay null until set, unless reset gives them -1.
     */
    private Integer statusCode;
    private Integer priority;
    private Integer typeId;
    private Integer count;
    private Integer capacity;
    private Integer level;
    private Integer sortOrder;
    private boolean enabled;
    /**
     * visible is not touched by reset, so a new Speaker starts with visible false but enabled
     * true.
     */
    private boolean visible;
    private String picture;
    private String title;
    private String descriptionRu;
    private String descriptionEn;
    private String descriptionLang3;
    private String titleEn;
    private String titleLang3;
    private String searchText;



    public Speaker() {
        reset();
    }


    /**
     * Reset runs first so that the given status code is not overwritten.
     */
    public Speaker(Integer statusCode) {
        reset();
        this.statusCode = statusCode;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setDescriptionRu(String description) {
        this.descriptionRu = description;
    }

    public void setDescriptionEn(String description) {
        this.descriptionEn = description;
    }

    public void setDescriptionLang3(String description) {
        this.descriptionLang3 = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String title) {
        this.titleEn = title;
    }

    public void setTitleLang3(String title) {
        this.titleLang3 = title;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public String getDescriptionRu() {
        return descriptionRu;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getDescriptionLang3() {
        return descriptionLang3;
    }

    public Integer getPriority() {
        return priority;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getPicture() {
        return picture;
    }
    /**
     * The language choice is made by the prefs from the Russian, English and third-language texts.
     */
    public String getLocalizedDescription(AppPrefs appPrefs) {
        return appPrefs.localize(getDescriptionRu(),getDescriptionEn(),getDescriptionLang3());
    }

    public String getLocalizedTitle(AppPrefs appPrefs) {
        // The plain title is passed as the Russian text.
        return appPrefs.localize(getTitle(),getTitleEn(),getTitleLang3());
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

    public Integer getTypeId() {
        return typeId;
    }

    /**
     * Built on first use when empty; after reset, the empty value forces a rebuild.
     */
    public String getSearchText() {
        if (TextUtils.isEmpty(searchText))
            buildSearchText();
        return searchText;
    }

    public Integer getCount(){
        return count;
    }

    public Integer getCapacity(){
        return capacity;
    }

    public boolean isVisible(){
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void reset()
    {
        // -1 marks unknown numeric values; level, count and sortOrder are not reset and may stay
        // null.
        this.statusCode = -1;
        this.priority = -1;
        this.capacity = -1;
        // Empty strings rather than null, so the localized getters and the search text get "" for
        // these fields.
        this.title = "";
        this.titleEn = "";
        this.picture = "";
        this.descriptionRu = "";
        this.descriptionEn = "";
        this.typeId = -1;
        // The empty value makes getSearchText rebuild the text.
        this.searchText = "";
        this.enabled = true;
    }

    /**
     * The six texts are joined with no separator, so a query can match across two fields. Titles
     * "ab" and "cd" give "abcd", which contains "bc". Setters leave the cached text as it is, so
     * call this again after changing a title or description.
     */
    public void buildSearchText(){
        // titleLang3 and descriptionLang3 are not reset and may be null; they then show up as the
        // text "null".
        searchText = (this.title+this.titleEn+this.titleLang3+this.descriptionRu+this.descriptionEn+this.descriptionLang3);
        // Lower-casing uses the default locale, so queries must be lower-cased the same way to
        // match. In a Turkish locale "I" becomes a dotless i.
        searchText = searchText.toLowerCase();
    }

}
