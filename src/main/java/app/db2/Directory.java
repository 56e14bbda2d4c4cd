/*
 * Holds one node of a directory tree as stored in the Directories table: an id, the parent id that
 * links it into the tree, an alias, titles in three languages, and flags for trash, publication,
 * update state and ordering. Titles are resolved through AppPrefs.localize, which chooses among
 * the three stored variants.
 */
package app.db2;

import java.util.ArrayList;

import app.format.AppPrefs;

public class Directory {

    private String alias;
    private long id;
    private long parentId;
    private String title;
    private String titleEn;
    private String titleLang3;
    private String language;

    /**
     * Boxed, so this and published stay null until their setters are called. DirectoryDao unboxes
     * both when writing, so they must be set before an insert.
     */
    private Boolean trash;

    private Boolean published;

    /**
     * Starts empty, while children stays null until setChildren is called.
     */
    private ArrayList subDirectories = new ArrayList();
    private ArrayList children;

    private boolean inUpdate;
    private int ordering;

    public Directory(String language, long id, long parentId, String alias, String title) {
        this.id = id;
        this.parentId = parentId;
        this.alias = alias;
        this.title = title;
        this.titleEn = "";
        this.language = language;
    }

    public String getAlias() {
        return alias;
    }

    public ArrayList getChildren() {
        return children;
    }

    public long getId() {
        return id;
    }

    public boolean isInUpdate() {
        return inUpdate;
    }

    /**
     * Takes the localized title and returns the text after its last "=>"; e.g. "Tools=>Hand=>Saws"
     * gives "Saws". Text without "=>" comes back whole, and split drops trailing separators, so
     * "A=>" gives "A". A title made only of separators, such as "=>", splits into no parts and is
     * returned as is. A null title fails inside the try and yields an empty string.
     */
    public String getLastLocalizedPart(AppPrefs appPrefs) {
        String fullTitle = appPrefs.localize(this.title, this.titleEn, this.titleLang3);
        try {
            String[] parts = fullTitle.split("=>");
            if (parts.length > 0) {
                String t = parts[parts.length - 1];
                return t;
            }
        } catch (Exception err) {
            err.printStackTrace();
            return "";
        }
        return fullTitle;
    }

    /**
     * Two Directory objects are equal when their ids match; otherwise equality falls back to
     * Object identity.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Directory) {
            if (((Directory) object).getId() == this.id) {
                return true;
            }
        }
        return super.equals(object);
    }

    public String getLocalizedTitle(AppPrefs appPrefs) {
        return appPrefs.localize(this.title, this.titleEn, this.titleLang3);
    }

    public int getOrdering() {
        return ordering;
    }

    public long getParentId() {
        return parentId;
    }

    public ArrayList getSubDirectories() {
        return subDirectories;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleLang3() {
        return titleLang3;
    }

    public String getFullLocalizedTitle(AppPrefs appPrefs) {
        return appPrefs.localize(this.title, this.titleEn, this.titleLang3);
    }

    public Boolean isPublished() {
        return published;
    }

    public Boolean isTrash() {
        return trash;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public void setInUpdate(boolean inUpdate) {
        this.inUpdate = inUpdate;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public void setPublished(Boolean published) {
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

    public void setTrash(Boolean trash) {
        this.trash = trash;
    }


}
