/*
 * Holds one selectable list entry that can carry a meeting card. The eight-argument constructor
 * puts the meet number, manager name and status into the three title fields, and formatLabel joins
 * them through AppPrefs.formatFullName. It also keeps a barcode mapping-rule string, which
 * getParsedCode parses lazily into a Barcode, plus flags, tags, a history set and an owning
 * Directory. The no-argument constructor creates the collections and then calls reset, which sets
 * the ids and type to -1 and the text fields to empty.
 */
package app.db2;

import android.text.TextUtils;

import app.form2.Barcode;
import app.format.AppPrefs;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScanItem {
    /**
     * -1 in a fresh no-argument instance and after reset.
     */
    private long exhibitorId;
    private long expositionId;
    private String mask;
    private String name;
    private String title;
    private String titleEn;
    private int ordering;
    private int type;
    private String titleLang3;
    private String label;
    private String srMappingRules;
    private boolean enabled;
    private boolean printed;
    private boolean paid;
    private boolean dirty;
    /**
     * When true, formatDirtyLabel appends a star to the label.
     */
    private boolean selected;
    /**
     * Cache for getParsedCode, null until a parse succeeds.
     */
    private Barcode parsedCode;
    private Directory owner;
    /**
     * Unordered, and each tag is held once.
     */
    private HashSet tags;
    /**
     * LinkedHashSet keeps entries in insertion order and drops duplicates.
     */
    private LinkedHashSet history;
    private String note;
    private int directoryId;
    private int srFormid;

    public ScanItem() {
        tags = new HashSet();
        history = new LinkedHashSet();
        note = "";
        dirty = false;
        // Runs after the collections are created. reset does not touch flags or collections, so
        // the values set just above remain.
        reset();
    }

    public void setExpositionId(long expositionId) {
        this.expositionId = expositionId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExhibitorId(long exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSrFormid(int srFormid) {
        this.srFormid = srFormid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setSrMappingRules(String srMappingRules) {
        this.srMappingRules = srMappingRules;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setOwner(Directory owner) {
        this.owner = owner;
    }

    public void setNote(String note) {
        this.note = note;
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDirectoryId(int directoryId) {
        this.directoryId = directoryId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * mask, label, note, ordering, srFormid, flags, tags, history, owner and the cached Barcode
     * are left as they are, so calling reset on a used item keeps them.
     */
    public void reset() {
        exhibitorId = -1L;
        expositionId = -1L;
        name = "";
        title = "";
        titleEn = "";
        titleLang3 = "";
        type = -1;
        directoryId = -1;
    }

    public void release() {
    }

    public int getDirectoryId() {
        return directoryId;
    }

    public long getExpositionId() {
        return expositionId;
    }

    public long getExhibitorId() {
        return exhibitorId;
    }

    /**
     * The barcode is parsed on first use, and the result is cached. A null or empty barcode gives
     * null. A parse failure prints its stack trace and returns null, and because the field stays
     * null the parse is tried again on the next call. setSrMappingRules does not clear the cache, so an
     * earlier parse result stays in place.
     */
    public Barcode getParsedCode() {
        if (parsedCode == null && !TextUtils.isEmpty(srMappingRules)) {
            try {
                parsedCode = new Barcode(srMappingRules);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedCode;
    }

    public String getMask() {
        return mask;
    }

    public String getName() {
        return name;
    }

    public int getOrdering() {
        return ordering;
    }

    public int getSrFormid() {
        return srFormid;
    }

    public String getSrMappingRules() {
        return srMappingRules;
    }

    public Directory getOwner() {
        return owner;
    }

    /**
     * Returns the field itself, not a copy, so adding to the result changes this item's history.
     */
    public LinkedHashSet getHistory() {
        return history;
    }

    /**
     * Returns the field itself, so changes to the result change this item's tags.
     */
    public HashSet getTags() {
        return tags;
    }

    public String getNote() {
        return note;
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

    public int getType() {
        return type;
    }

    public boolean isPrinted() {
        return printed;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Возвращает метку, собранную из номера встречи, имени менеджера и статуса.
     */
    public String formatLabel(AppPrefs p) {
        // Passes title, titleEn and titleLang3 in that order. With the eight-argument constructor
        // those are the meet number, manager name and status. An item built with the no-argument
        // constructor passes three empty strings.
        return p.formatFullName(title, titleEn, titleLang3);
    }

    /**
     * То же, что formatLabel, но со звёздочкой в конце, если запись выбрана.
     */
    public String formatDirtyLabel(AppPrefs p) {
        // For a selected item the result is formatLabel(p) plus one "*". The dirty flag is not
        // consulted.
        return p.formatFullName(title, titleEn, titleLang3) + (isSelected() ? "*" : "");
    }

    /**
     * reset is not called here. Instead, every field reset would set is assigned from the
     * arguments.
     */
    public ScanItem(
            long exhibitorId,
            long cartId,
            String guid,
            String meetNum,
            String managerName,
            String status, int priority, int position) {
        tags = new HashSet();
        history = new LinkedHashSet();
        note = "";
        dirty = false;
        this.exhibitorId = exhibitorId;
        // cartId is stored as the exposition id and guid as the name, so getExpositionId and
        // getName return them.
        this.expositionId = cartId;
        this.name = guid;
        this.title = meetNum;
        this.titleEn = managerName;
        this.titleLang3 = status;
        // priority becomes type, and position becomes directoryId.
        this.type = priority;
        this.directoryId = position;
    }
}//end class ScanItem
