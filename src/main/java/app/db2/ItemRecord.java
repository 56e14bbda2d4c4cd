/*
 * Mutable record for one item: id, dates, expo and company keys, display strings and flags, read
 * and written mostly through getters and setters. The no-argument constructor calls reset to set
 * defaults, while the dateCheck constructor sets only that date and leaves the rest at Java
 * defaults. getSortKey derives an uppercase key from the title and rating through
 * DateUtils2.normalize.
 */
package app.db2;

import utils.DateUtils2;

public class ItemRecord {
    private boolean enabled;
    private long dateCheck;
    private long dateCreated;
    private long expoId;
    /**
     * -1 marks a record without a stored id; reset puts it back.
     */
    private long id = -1;
    public boolean archived = false;
    public boolean trash = false;
    public long companyId;
    public String searchString;
    public String title;
    public String image;
    public String rating;
    public long sortOrder = 0;

    /**
     * Joins title and rating with a space before normalizing and uppercasing, so two equal titles
     * differ only by their rating. A null title or rating adds the text "null".
     */
    public String getSortKey(){
        return DateUtils2.normalize(this.title + " " + this.rating).toUpperCase();
    }

    public void setSearchString(String search){
        this.searchString = search;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setSortOrder(long num){
        this.sortOrder = num;
    }

    public ItemRecord(){
        this.reset();
    }

    /**
     * Skips reset, so the strings stay null, id stays -1 from its initializer, and the other
     * numbers and flags stay zero or false.
     */
    public ItemRecord(long dateCheck){
        this.dateCheck = dateCheck;
    }

    /**
     * Puts every field back to a default: id and dateCheck -1, strings empty, numbers zero, flags
     * false.
     */
    public void reset(){
        this.id = -1;
        this.dateCheck = -1;
        this.enabled = false;
        this.searchString = "";
        this.title = "";
        this.image = "";
        this.companyId = 0;
        this.rating = "";
        this.dateCreated = 0;

        this.expoId = 0;
        this.sortOrder = 0;

        this.archived = false;
        this.trash = false;

    }

    public void onLoad(){
    }

    public String getImage() {
        return image;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getExpoId() {
        return expoId;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateCheck() {
        return dateCheck;
    }

    public boolean isEnabled(){
        return this.enabled;
    }

    public long getId(){
        return id;
    }

    /**
     * Compares the title with one fixed literal, ignoring case, and returns false when the title
     * is null.
     */
    public boolean isFinishedTitle() {
        return this.title != null && this.title.equalsIgnoreCase("Завершена");
    }

    public String getRating(){
        return rating;
    }

    public String getSearchString() {
        return searchString;
    }

    public String getTitle() {
        return title;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public boolean isTrash() {
        return trash;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public void setExpoId(long expoId) {
        this.expoId = expoId;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateCheck(long dateCheck){
        this.dateCheck = dateCheck;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
