/*
 * Holds one exposition entry: numeric ids and ratings as nullable Integer, firm, product,
 * description, stand number and brand texts in three languages, an image, a status and two linked
 * objects. Besides plain accessors it keeps a lowercase search string built from twelve of the
 * text fields. getSearchText builds that string on first use and keeps it cached until
 * buildSearchText is called again.
 */
package app.db2;

import android.text.TextUtils;

public class ExpositionItem {

    /**
     * The numeric fields are Integer, so all except id stay null until set; unboxing one of those
     * getters' results before its setter runs throws NullPointerException.
     */
    private Integer id;
    private Exhibitor group;
    private Integer published;
    private EventCard type;
    private Integer companyId;
    private Integer expositionId;
    private Integer countryId;
    private Integer archiveId;
    private Integer ordering;
    private Integer ratingRu;
    private Integer categoryId;

    /**
     * Texts come as a plain, an En and a Lang3 variant; of these, firm name, product name,
     * description and stand number feed the search text.
     */
    private String firmName;
    private String firmNameEn;
    private String firmNameLang3;
    private String productName;
    private String description;
    private String descriptionEn;
    private String descriptionLang3;
    private String productNameEn;
    private String modified;
    private String numberStandLang3;
    private String numberStand;
    private String numberStandEn;
    private String brandName;
    private String brandNameEn;
    private String brandNameLang3;

    private String image;
    private String productNameLang3;
    private Integer ratingEn;
    private String status;
    /**
     * Cache for getSearchText; null until first built, and no setter clears it.
     */
    private String searchText;

    /**
     * The int is autoboxed into the Integer field; every other field starts null.
     */
    public ExpositionItem(final int id) {
        this.id = id;
    }

    public String getProductNameLang3() {
        return productNameLang3;
    }

    public Integer getPublished() {
        return published;
    }

    public Integer getRatingEn() {
        return ratingEn;
    }

    public Integer getRatingRu() {
        return ratingRu;
    }

    /**
     * Builds the text only when it is null or empty (TextUtils.isEmpty covers both); otherwise it
     * returns the cached value even if fields changed since, so code that edits names must call
     * buildSearchText to refresh it.
     */
    public String getSearchText() {
        if (TextUtils.isEmpty(searchText)) {
            buildSearchText();
        }
        return searchText;
    }

    public String getStatus() {
        return status;
    }

    public void setArchiveId(final Integer archiveId) {
        this.archiveId = archiveId;
    }

    public void setBrandName(final String brandName) {
        this.brandName = brandName;
    }

    public void setBrandNameEn(final String brandNameEn) {
        this.brandNameEn = brandNameEn;
    }

    public void setBrandNameLang3(final String brandNameLang3) {
        this.brandNameLang3 = brandNameLang3;
    }

    public void setCategoryId(final Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(final EventCard type) {
        this.type = type;
    }

    public void setCompanyId(final Integer companyId) {
        this.companyId = companyId;
    }

    public void setCountryId(final Integer countryId) {
        this.countryId = countryId;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDescriptionEn(final String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setDescriptionLang3(final String descriptionLang3) {
        this.descriptionLang3 = descriptionLang3;
    }

    public void setGroup(final Exhibitor group) {
        this.group = group;
    }

    public void setExpositionId(final Integer expositionId) {
        this.expositionId = expositionId;
    }

    public void setFirmName(final String firmName) {
        this.firmName = firmName;
    }

    public void setFirmNameEn(final String firmNameEn) {
        this.firmNameEn = firmNameEn;
    }

    public void setFirmNameLang3(final String firmNameLang3) {
        this.firmNameLang3 = firmNameLang3;
    }

    /**
     * Replaces the id given to the constructor.
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public void setModified(final String modified) {
        this.modified = modified;
    }

    public void setNumberStand(final String numberStand) {
        this.numberStand = numberStand;
    }

    /**
     * Joins firm, product, description and stand texts, each in plain, En and Lang3 form, in this
     * fixed order with no separator, then lowercases the result using the default locale; brand
     * names, status and image are not part of it. E.g. firmName "Acme" and productName "Pump" with
     * the other ten fields empty give "acmepump".
     */
    public void buildSearchText() {
        this.searchText = (firmName
            + firmNameEn
            + firmNameLang3
            + productName
            + productNameEn
            + productNameLang3
            + description
            + descriptionEn
            + descriptionLang3
            + numberStand
            + numberStandEn
            + numberStandLang3).toLowerCase();
    }

    public void setNumberStandEn(final String numberStandEn) {
        this.numberStandEn = numberStandEn;
    }

    public Integer getArchiveId() {
        return archiveId;
    }

    public void setNumberStandLang3(final String numberStandLang3) {
        this.numberStandLang3 = numberStandLang3;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setOrdering(final Integer ordering) {
        this.ordering = ordering;
    }

    public String getBrandNameEn() {
        return brandNameEn;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public String getBrandNameLang3() {
        return brandNameLang3;
    }

    public void setProductNameEn(final String productNameEn) {
        this.productNameEn = productNameEn;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setProductNameLang3(final String productNameLang3) {
        this.productNameLang3 = productNameLang3;
    }

    public EventCard getType() {
        return type;
    }

    public void setPublished(final Integer published) {
        this.published = published;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setRatingEn(final Integer ratingEn) {
        this.ratingEn = ratingEn;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setRatingRu(final Integer ratingRu) {
        this.ratingRu = ratingRu;
    }

    public String getDescription() {
        return description;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getDescriptionLang3() {
        return descriptionLang3;
    }

    public Exhibitor getGroup() {
        return group;
    }

    public Integer getExpositionId() {
        return expositionId;
    }

    public String getFirmName() {
        return firmName;
    }

    public String getFirmNameEn() {
        return firmNameEn;
    }

    public String getFirmNameLang3() {
        return firmNameLang3;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getModified() {
        return modified;
    }

    public String getNumberStand() {
        return numberStand;
    }

    public String getNumberStandEn() {
        return numberStandEn;
    }

    public String getNumberStandLang3() {
        return this.numberStandLang3;
    }

    public Integer getOrdering() {
        return ordering;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductNameEn() {
        return productNameEn;
    }
}
