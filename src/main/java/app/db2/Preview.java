/*
 * Plain holder for a preview record: a card GUID, a check date string, an expo id, an id, a
 * language and a print zone value, with getters and setters and a shortened title.
 */
package app.db2;

public class Preview {

    private String cardGuid;
    private String datecheck;
    private Long expoId;
    private Integer id;
    private String lang;
    private Integer printzone;

    /**
     * Returns the first 12 characters of cardGuid, or the whole string when it has 12 or fewer;
     * e.g. a 36-character GUID yields its first 12. cardGuid must be set first, since it starts
     * null.
     */
    public String getShortTitle() {
        if (cardGuid.length() > 12) {
            return cardGuid.substring(0, 12);
        }
        return cardGuid;
    }

    public String getCardGuid() {
        return cardGuid;
    }

    public String getDatecheck() {
        return datecheck;
    }

    public Long getExpoId() {
        return expoId;
    }

    public Integer getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public Integer getPrintzone() {
        return printzone;
    }

    public void setCardGuid(final String cardGuid) {
        this.cardGuid = cardGuid;
    }

    public void setDatecheck(final String datecheck) {
        this.datecheck = datecheck;
    }

    public void setExpoId(final Long expoId) {
        this.expoId = expoId;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setLang(final String lang) {
        this.lang = lang;
    }

    public void setPrintzone(final Integer printzone) {
        this.printzone = printzone;
    }
}
