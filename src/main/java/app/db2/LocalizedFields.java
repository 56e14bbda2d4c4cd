/*
 * Holds one localizable entry: an id, a type, an ordering and an app value, plus title and faq
 * texts in a base language, English and a third language, with enabled and selected flags. Both
 * constructors call reset first, so id and ordering start at -1, typeId at 0 and the title, faq
 * and app strings as empty; titleLang3, faqLang3, enabled and selected start as null. The two
 * localize methods hand a triple of texts to AppPrefs.localize and return what it gives back.
 */
package app.db2;

import app.format.AppPrefs;

public class LocalizedFields {

    private Integer id;

    private String titleLang3;
    private String title;
    private String titleEn;
    private String faqLang3;
    /**
     * Boxed Boolean, null until set, so unboxing it before setEnabled has run throws.
     */
    private Boolean enabled;
    private int typeId;
    private long ordering;
    private String faq;
    private String faqEn;
    private String app;
    /**
     * Also a boxed Boolean that starts as null; callers that unbox it must set it first.
     */
    private Boolean selected;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * A code of -1 and a timestamp of -1 mark an unset entry. title, faqLang3, enabled and
     * selected are left as they were.
     */
    public void reset() {
        this.id = -1;
        this.title = "";
        this.titleEn = "";
        this.faq = "";
        this.faqEn = "";
        this.ordering = -1;
        this.app = "";
        // typeId goes back to 0, while id and ordering go to -1.
        this.typeId = 0;
    }

    public String getApp() {
        return app;
    }

    public String getFaq() {
        return faq;
    }

    public String getFaqEn() {
        return faqEn;
    }

    public String getFaqLang3() {
        return faqLang3;
    }

    public Integer getId() {
        return id;
    }

    /**
     * This passes faqLang3, not app, as the third-language value, so the short form falls
     * back on the full lang3 text.
     */
    public String localizedShort(AppPrefs prefs) {
        return prefs.localize(faq, faqEn, faqLang3);
    }

    public String localizedValue(AppPrefs appPrefs) {
        // The third-language text passed here is faqLang3, so a value given to setTitleLang3 never
        // reaches this result.
        return appPrefs.localize(title, titleEn, faqLang3);
    }

    public long getOrdering() {
        return ordering;
    }

    public Boolean getSelected() {
        return selected;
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

    public Boolean getEnabled() {
        return enabled;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public void setFaqEn(String faqEn) {
        this.faqEn = faqEn;
    }

    public void setFaqLang3(String faqLang3) {
        this.faqLang3 = faqLang3;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrdering(long ordering) {
        this.ordering = ordering;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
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

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public LocalizedFields() {
        reset();
    }

    /**
     * reset runs before the assignment, so a null code leaves id null rather than -1.
     */
    public LocalizedFields(Integer code) {
        reset();
        this.id = code;
    }
}
