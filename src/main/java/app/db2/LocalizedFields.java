package app.db2;

import app.format.AppPrefs;

public class LocalizedFields {

    private Integer code;

    private String title;
    private String ruValue;
    private String enValue;
    private String lang3Value;
    private Boolean enabled;
    private int sortIndex;
    private long timestamp;
    private String shortRu;
    private String shortEn;
    private String shortLang3;
    private Boolean selected;

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * A code of -1 and a timestamp of -1 mark an unset entry. title, lang3Value, enabled and
     * selected are left as they were.
     */
    public void reset() {
        this.code = -1;
        this.ruValue = "";
        this.enValue = "";
        this.shortRu = "";
        this.shortEn = "";
        this.timestamp = -1;
        this.shortLang3 = "";
        this.sortIndex = 0;
    }

    public String getShortLang3() {
        return shortLang3;
    }

    public String getShortRu() {
        return shortRu;
    }

    public String getShortEn() {
        return shortEn;
    }

    public String getLang3Value() {
        return lang3Value;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * This passes lang3Value, not shortLang3, as the third-language value, so the short form falls
     * back on the full lang3 text.
     */
    public String localizedShort(AppPrefs prefs) {
        return prefs.localize(shortRu, shortEn, lang3Value);
    }

    public String localizedValue(AppPrefs appPrefs) {
        return appPrefs.localize(ruValue, enValue, lang3Value);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Boolean getSelected() {
        return selected;
    }

    public String getRuValue() {
        return ruValue;
    }

    public String getEnValue() {
        return enValue;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setShortLang3(String shortLang3) {
        this.shortLang3 = shortLang3;
    }

    public void setShortRu(String shortRu) {
        this.shortRu = shortRu;
    }

    public void setShortEn(String shortEn) {
        this.shortEn = shortEn;
    }

    public void setLang3Value(String lang3Value) {
        this.lang3Value = lang3Value;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setRuValue(String ruValue) {
        this.ruValue = ruValue;
    }

    public void setEnValue(String enValue) {
        this.enValue = enValue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public LocalizedFields() {
        reset();
    }

    /**
     * reset runs first and sets code to -1, which the given code then replaces, even when it is
     * null.
     */
    public LocalizedFields(Integer code) {
        reset();
        this.code = code;
    }
}
