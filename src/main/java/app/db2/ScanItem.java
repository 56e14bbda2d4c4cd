package app.db2;

import android.text.TextUtils;

import app.form2.Barcode;
import app.format.AppPrefs;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScanItem {
    private long exhibitorId;
    private long cartId;
    private String title;
    private String guid;
    private String meetNum;
    private String managerName;
    private int count;
    private int priority;
    private String status;
    private String label;
    private String barcode;
    private boolean enabled;
    private boolean printed;
    private boolean paid;
    private boolean dirty;
    private boolean selected;
    private Barcode parsedCode;
    private Directory owner;
    private HashSet tags;
    private LinkedHashSet history;
    private String note;
    private int position;
    private int level;

    /**
     * reset sets the ids, priority and position to -1 and the text fields to empty strings. title,
     * label and barcode stay null.
     */
    public ScanItem() {
        tags = new HashSet();
        history = new LinkedHashSet();
        note = "";
        dirty = false;
        reset();
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExhibitorId(long exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public void setMeetNum(String meetNum) {
        this.meetNum = meetNum;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * -1 marks an id, priority or position as unset. count, level, the flags, tags, history and
     * note keep their current values.
     */
    public void reset() {
        exhibitorId = -1L;
        cartId = -1L;
        guid = "";
        meetNum = "";
        managerName = "";
        status = "";
        priority = -1;
        position = -1;
    }

    /**
     * Does nothing.
     */
    public void release() {
    }

    public int getPosition() {
        return position;
    }

    public long getCartId() {
        return cartId;
    }

    public long getExhibitorId() {
        return exhibitorId;
    }

    /**
     * The barcode is parsed on first use, and the result is cached. A null or empty barcode gives
     * null. A parse failure prints its stack trace and returns null, and because the field stays
     * null the parse is tried again on the next call. setBarcode does not clear the cache, so an
     * earlier parse result stays in place.
     */
    public Barcode getParsedCode() {
        if (parsedCode == null && !TextUtils.isEmpty(barcode)) {
            try {
                parsedCode = new Barcode(barcode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return parsedCode;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public String getBarcode() {
        return barcode;
    }

    public Directory getOwner() {
        return owner;
    }

    /**
     * Returns the live set, so changes made by a caller change this item.
     */
    public LinkedHashSet getHistory() {
        return history;
    }

    public HashSet getTags() {
        return tags;
    }

    public String getNote() {
        return note;
    }

    public String getMeetNum() {
        return meetNum;
    }

    public String getManagerName() {
        return managerName;
    }

    public String getStatus() {
        return status;
    }

    public int getPriority() {
        return priority;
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
        return p.formatFullName(meetNum, managerName, status);
    }

    /**
     * То же, что formatLabel, но со звёздочкой в конце, если запись выбрана.
     */
    public String formatDirtyLabel(AppPrefs p) {
        // For example, a selected item gets its label followed by "*", and an unselected item gets
        // the plain label.
        return p.formatFullName(meetNum, managerName, status) + (isSelected() ? "*" : "");
    }

    /**
     * Unlike the no-argument constructor, this one never calls reset. title, label and barcode
     * stay null.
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
        this.cartId = cartId;
        this.guid = guid;
        this.meetNum = meetNum;
        this.managerName = managerName;
        this.status = status;
        this.priority = priority;
        this.position = position;
    }
}//end class ScanItem
