/*
 * Holds a speaker record: ids, two flags, and names and descriptions in Russian, English and a
 * third language. Both constructors call reset, which sets most ids to -1 and most texts to empty.
 * The localized getters pass the three language variants to AppPrefs.localize. getSearchText
 * lazily joins the six texts into one lower-case string and caches it until reset empties it.
 */
package app.db2;

import android.text.TextUtils;

import app.format.AppPrefs;

public class Speaker {
    /**
     * Boxed fields stay null until set, unless reset gives them -1.
     */
    private Integer id;
    private Integer expositionId;
    private Integer orderId;
    /**
     * typeId, categoryId and countryId are not touched by reset, so they stay null until set.
     */
    private Integer typeId;
    private Integer userId;
    private Integer categoryId;
    private Integer countryId;
    private boolean published;
    /**
     * reset does not set this flag, so a new Speaker starts with visible false while published is
     * true.
     */
    private boolean visible;
    private String image;
    private String name;
    private String descriptionRu;
    private String descriptionEn;
    private String descriptionLang3;
    private String nameEn;
    private String nameLang3;
    /**
     * Setters do not clear this cache, so text built earlier keeps the old names until reset
     * empties it.
     */
    private String searchText;



    public Speaker() {
        reset();
    }


    /**
     * Reset runs first so that the given status code is not overwritten.
     */
    public Speaker(Integer statusCode) {
        reset();
        // The status code is stored as the id, so callers read it through getId.
        this.id = statusCode;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public void setDescriptionRu(String descriptionRu) {
        this.descriptionRu = descriptionRu;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        this.descriptionLang3 = descriptionLang3;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setExpositionId(Integer expositionId) {
        this.expositionId = expositionId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        this.nameLang3 = nameLang3;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public Integer getCountryId() {
        return countryId;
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

    public Integer getExpositionId() {
        return expositionId;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
    /**
     * The language choice is made by the prefs from the Russian, English and third-language texts.
     */
    public String getLocalizedDescription(AppPrefs appPrefs) {
        return appPrefs.localize(getDescriptionRu(),getDescriptionEn(),getDescriptionLang3());
    }

    /**
     * Uses the same language choice as the description, with name, nameEn and nameLang3.
     */
    public String getLocalizedTitle(AppPrefs appPrefs) {
        return appPrefs.localize(getName(),getNameEn(),getNameLang3());
    }
    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameLang3() {
        return nameLang3;
    }

    public Integer getOrderId() {
        return orderId;
    }

    /**
     * Built on first use when empty; after reset, the empty value forces a rebuild.
     */
    public String getSearchText() {
        // If every part is an empty string, the built text is empty as well and is rebuilt on
        // every call.
        if (TextUtils.isEmpty(searchText))
            buildSearchText();
        return searchText;
    }

    public Integer getTypeId(){
        return typeId;
    }

    public Integer getUserId(){
        return userId;
    }

    public boolean isVisible(){
        return visible;
    }

    public boolean isPublished() {
        return published;
    }

    public void reset()
    {
        // -1 marks unknown numeric values; level, count and sortOrder are not reset and may stay
        // null.
        this.id = -1;
        this.expositionId = -1;
        this.userId = -1;
        this.name = "";
        this.nameEn = "";
        this.image = "";
        this.descriptionRu = "";
        this.descriptionEn = "";
        this.orderId = -1;
        // The empty value makes getSearchText rebuild the text.
        this.searchText = "";
        // published defaults to true; visible is left at its current value.
        this.published = true;
    }

    public void buildSearchText(){
        // titleLang3 and descriptionLang3 are not reset and may be null; they then show up as the
        // text "null".
        searchText = (this.name+this.nameEn+this.nameLang3+this.descriptionRu+this.descriptionEn+this.descriptionLang3);
        // toLowerCase with no argument uses the default locale, so case folding follows the device
        // language.
        searchText = searchText.toLowerCase();
    }

}
