package app.db2;

import android.text.TextUtils;

/**
 * Row model for an exposition entry. The numeric fields are boxed, so unset values are null rather
 * than 0.
 */
public class ExpositionItem {

    private Integer id;
    private Exhibitor group;
    private Integer level;
    private EventCard type;
    private Integer expositionId;
    private Integer sortOrder;
    private Integer weight;
    private Integer priority;
    private Integer flags;
    private Integer rank;
    private Integer hits;

    private String title;
    private String titleEn;
    private String titleLang3;
    private String link;
    private String fileLink;
    private String fileName;
    private String fileTitle;
    private String gotoLink;
    private String note;
    private String notes;
    private String keywords;
    private String description;
    private String image;
    private String imageEn;
    private String imageLang3;

    private String extra;
    private String actionCol;
    private Integer count;
    private String caption;
    private String searchText;

    public ExpositionItem(final int id) {
        this.id = id;
    }

    public String getActionCol() {
        return actionCol;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getRank() {
        return rank;
    }

    /**
     * Builds the text on first use and caches it. Because an empty result is rebuilt on every
     * call, later setter changes show up only after buildSearchText() is called again.
     */
    public String getSearchText() {
        if (TextUtils.isEmpty(searchText)) {
            buildSearchText();
        }
        return searchText;
    }

    public String getCaption() {
        return caption;
    }

    public void setPriority(final Integer priority) {
        this.priority = priority;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setImageEn(final String imageEn) {
        this.imageEn = imageEn;
    }

    public void setImageLang3(final String imageLang3) {
        this.imageLang3 = imageLang3;
    }

    public void setHits(final Integer hits) {
        this.hits = hits;
    }

    public void setType(final EventCard type) {
        this.type = type;
    }

    public void setExpositionId(final Integer expositionId) {
        this.expositionId = expositionId;
    }

    public void setWeight(final Integer weight) {
        this.weight = weight;
    }

    public void setFileLink(final String fileLink) {
        this.fileLink = fileLink;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public void setFileTitle(final String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setGroup(final Exhibitor group) {
        this.group = group;
    }

    public void setSortOrder(final Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setTitleEn(final String titleEn) {
        this.titleEn = titleEn;
    }

    public void setTitleLang3(final String titleLang3) {
        this.titleLang3 = titleLang3;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setExtra(final String extra) {
        this.extra = extra;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public void setKeywords(final String keywords) {
        this.keywords = keywords;
    }

    /**
     * Joins the fields with no separator, so matches can span field boundaries. A null field
     * contributes the text "null". The result is lowercased using the default locale. note, extra,
     * caption and the image fields are not included.
     */
    public void buildSearchText() {
        this.searchText = (title
            + titleEn
            + titleLang3
            + link
            + gotoLink
            + actionCol
            + fileLink
            + fileName
            + fileTitle
            + keywords
            + description
            + notes).toLowerCase();
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public String getImage() {
        return image;
    }

    public void setFlags(final Integer flags) {
        this.flags = flags;
    }

    public String getImageEn() {
        return imageEn;
    }

    public void setLink(final String link) {
        this.link = link;
    }

    public String getImageLang3() {
        return imageLang3;
    }

    public void setGotoLink(final String gotoLink) {
        this.gotoLink = gotoLink;
    }

    public Integer getHits() {
        return hits;
    }

    public void setActionCol(final String actionCol) {
        this.actionCol = actionCol;
    }

    public EventCard getType() {
        return type;
    }

    public void setLevel(final Integer level) {
        this.level = level;
    }

    public Integer getExpositionId() {
        return expositionId;
    }

    public void setCount(final Integer count) {
        this.count = count;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setRank(final Integer rank) {
        this.rank = rank;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setCaption(final String caption) {
        this.caption = caption;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public Exhibitor getGroup() {
        return group;
    }

    public Integer getSortOrder() {
        return sortOrder;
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

    public Integer getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }

    public String getNote() {
        return note;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return this.notes;
    }

    public Integer getFlags() {
        return flags;
    }

    public String getLink() {
        return link;
    }

    public String getGotoLink() {
        return gotoLink;
    }
}
