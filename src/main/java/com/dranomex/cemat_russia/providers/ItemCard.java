/*
 * Extends Item with a company logo and company names in three language variants for display next
 * to the item. Construction goes through Item, so Item's Clear defaults apply to the inherited
 * fields.
 */
package com.dranomex.cemat_russia.providers;

public class ItemCard extends Item {
    /**
     * Item's Clear does not touch these fields, so they start as null until their setters run.
     */
    private String mCompanyLogo;
    private String mCompanyName;
    private String mCompanyNameEn;
    private String mCompanyNameLang3;

    public String getCompanyNameLang3() {
        return mCompanyNameLang3;
    }

    public void setCompanyNameLang3(String mCompanyNameLang3) {
        this.mCompanyNameLang3 = mCompanyNameLang3;
    }

    /**
     * Passes straight to Item, which runs Clear and then applies the language and id.
     */
    public ItemCard(String lang, long id) {
        super(lang, id);
    }

    public ItemCard(String lang) {
        super(lang);
    }


    public String getCompanyLogo() {
        return mCompanyLogo;
    }

    public void setCompanyLogo(String mCompanyLogo) {
        this.mCompanyLogo = mCompanyLogo;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getCompanyNameEn() {
        return mCompanyNameEn;
    }

    public void setCompanyNameEn(String mCompanyNameEn) {
        this.mCompanyNameEn = mCompanyNameEn;
    }
}
