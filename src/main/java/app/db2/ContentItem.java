/*
 * Carries one content entry in memory: names in three languages, images, a caption, a URI,
 * navigation targets and ids, plus flags for type, trash, readiness and locality. The constructor
 * runs reset(), which marks the entry as local (remoteId -1), ready and of type 0, with zero views
 * and zero trash; other fields keep Java's defaults until set. Dates pass in and out as yyyy-MM-dd
 * text through setDate and getDateText. The type predicates compare the numeric type against fixed
 * values.
 */
package app.db2;

import android.net.Uri;

import app.format.AppPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItem {

    private Date date;
    private String name;
    private String nameEn;
    private String nameLang3;
    private String image;
    private String imageLang3;
    private String caption;
    private Uri uri;
    private String gotoLink;
    private long gotoNewsId;
    private long remoteId;
    private String actionCol;

    private String description;
    private String imageFile;
    private long viewCount;
    private int type;
    private long parentId;
    private long expositionId;
    private int gotoProgramId;
    private int pageSize = 4;
    /**
     * The initializer sets false, but the constructor's reset() then sets true, so a new item
     * starts ready.
     */
    private boolean ready = false;
    private int position;
    private int sortOrder;
    private int trash;
    private boolean imageEn;
    private boolean flagged;

    public ContentItem() {
        reset();
    }

    public void setImageLang3(final String image) {
        this.imageLang3 = image;
    }

    /**
     * Parses with the US locale so digits and separators don't depend on the device locale; a
     * string that can't be parsed from its start as yyyy-MM-dd throws ParseException before the
     * assignment, so the previous date stays.
     */
    public void setDate(final String dateStr) throws ParseException {
        final SimpleDateFormat fmt =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        date = fmt.parse(dateStr);
    }

    public void setCaption(final String caption) {
        this.caption = caption;
    }

    public void setUri(final Uri uri) {
        this.uri = uri;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setGotoLink(final String gotoLink) {
        this.gotoLink = gotoLink;
    }

    public void setSortOrder(final int order) {
        this.sortOrder = order;
    }

    public void setGotoNewsId(final long id) {
        this.gotoNewsId = id;
    }

    public void setRemoteId(final long id) {
        this.remoteId = id;
    }

    public void setImageEn(final boolean hasImage) {
        this.imageEn = hasImage;
    }

    /**
     * Setting -1 makes isLocal() return true again.
     */
    public void clearRemoteId() {
        this.remoteId = -1;
    }

    public void setFlagged(final boolean isFlagged) {
        this.flagged = isFlagged;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setActionCol(final String action) {
        this.actionCol = action;
    }

    public void setTrash(final int trash) {
        this.trash = trash;
    }

    public void setImageFile(final String file) {
        this.imageFile = file;
    }

    public void setPosition(final int pos) {
        this.position = pos;
    }

    public void setParentId(final long parent) {
        this.parentId = parent;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setGotoProgramId(final int goto_id) {
        this.gotoProgramId = goto_id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNameEn(final String name) {
        this.nameEn = name;
    }

    public void setNameLang3(final String name) {
        this.nameLang3 = name;
    }

    public void setViewCount(final long viewCount) {
        this.viewCount = viewCount;
    }

    public void setExpositionId(final long expositionId) {
        this.expositionId = expositionId;
    }

    /**
     * Only these seven fields go back to defaults; names, images, parentId, expositionId,
     * position, sortOrder and the imageEn and flagged flags keep their current values.
     */
    public void reset() {

        remoteId = -1;
        actionCol = "";
        viewCount = 0;
        ready = true;
        gotoProgramId = 0;
        type = 0;
        trash = 0;
    }

    public void release() {
    }

    public Date getDate() {
        return date;
    }

    /**
     * Formats the stored date back to yyyy-MM-dd, so the text round-trips with setDate; setDate
     * must have been called first, since date starts null.
     */
    public String getDateText() {
        final SimpleDateFormat fmt =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return fmt.format(date);
    }

    public String getCaption() {
        return caption;
    }

    public Uri getUri() {
        return uri;
    }

    public String getImage() {
        return image;
    }

    public String getGotoLink() {
        return gotoLink;
    }

    public long getGotoNewsId() {
        return gotoNewsId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public String getActionCol() {
        return actionCol;
    }

    public int getTrash() {
        return trash;
    }

    public String getImageFile() {
        return imageFile;
    }

    public long getParentId() {
        return parentId;
    }

    public int getType() {
        return type;
    }

    public String getLocalizedName(final AppPrefs settings) {
        return settings.localize(name, nameEn, nameLang3);
    }

    public long getViewCount() {
        return viewCount;
    }

    public long getExpositionId() {
        return expositionId;
    }

    /**
     * True for type 2 or 3 only; e.g. setType(3) makes this true and isTypeZero() false.
     */
    public boolean isSpecialType() {
        return type == 2 || type == 3;
    }

    public boolean isTypeTen() {
        return type == 10;
    }

    public boolean isTypeOne() {
        return type == 1;
    }

    public boolean matchesExposition(final long id) {
        return expositionId == id;
    }

    /**
     * -1 is the marker written by reset() and clearRemoteId(); any other value, including 0,
     * counts as remote.
     */
    public boolean isLocal() {
        return remoteId == -1;
    }

    public boolean isTypeZero() {
        return type == 0;
    }

    /**
     * Matches when the id equals either field; e.g. expositionId 7 and parentId 9 match both 7 and
     * 9.
     */
    public boolean matchesExpositionOrParent(final long id) {
        return expositionId == id || parentId == id;
    }

    public boolean isReady() {
        return ready;
    }
}
