/*
 * An object drawn on an exposition scheme, handled as an Exhibitor so the same code can process
 * it. It keeps its own company and exposition ids in companyId2 and expositionId2. The overridden
 * getters and setters use these in place of the base fields. It reports level as its scheme id and
 * rowId as its key, and builds its search text from all titles and descriptions.
 */
package app.db2;

import android.text.TextUtils;

import app.format.AppPrefs;

public class SchemeObject extends Exhibitor {
    private String descriptionRu;
    private String descriptionEn;
    private String descriptionLang3;
    private String coords;
    private long level;
    private long companyId2;
    private long expositionId2;
    private String picture;
    private String title;
    private String titleEn;
    private String titleLang3;
    private long typeId;
    private String searchText2;

    /**
     * Exhibitor() already calls reset(), which dispatches to the override below, so reset runs
     * twice. The base companyId and expositionId stay 0.
     */
    public SchemeObject() {
        reset();
    }

    @Override
    public void buildSearchText() {
        // Null parts are concatenated as the text null: title Hall with everything else null gives
        // hallnullnullnullnullnull.
        searchText2 = (title + titleEn + titleLang3 + descriptionRu + descriptionEn + descriptionLang3).toLowerCase();
    }

    @Override
    public long getCompanyId() {
        return companyId2;
    }

    @Override
    public String getCompanyName(AppPrefs appPrefs) {
        return appPrefs.localize(title, titleEn, titleLang3);
    }

    @Override
    public long getExpositionId() {
        return expositionId2;
    }

    @Override
    public long getCompanyKey() {
        // Unboxes rowId, so rowId must not be null; reset sets it to -1.
        return rowId;
    }

    @Override
    public long getSchemeId() {
        // The scheme id comes from level, not from parsing schemePos as in Exhibitor.
        return level;
    }

    @Override
    public String getSearchText() {
        // Built on first use when empty; unlike in Exhibitor, no company card is involved.
        if (TextUtils.isEmpty(searchText2)) {
            buildSearchText();
        }
        return searchText2;
    }

    @Override
    public void reset() {
        // companyId2 is not reset and keeps its default 0.
        this.rowId = Long.valueOf(-1);
        this.expositionId2 = Long.valueOf(-1);
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }

    @Override
    public void setCompanyId(long companyId) {
        this.companyId2 = companyId;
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

    @Override
    public void setExpositionId(long expositionId) {
        this.expositionId2 = expositionId;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setSearchText(String searchText) {
        this.searchText2 = searchText;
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

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getCoords() {
        return coords;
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

    public long getLevel() {
        return level;
    }

    public String getPicture() {
        return picture;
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

    public long getTypeId() {
        return typeId;
    }


}
