/*
 * Holds one row of the AddVisits table as plain get and set fields, with no checks or defaults.
 * AddVisitDao copies each field to and from a column of the same name, with dateCheck as datecheck
 * and id as _id. Every field is an object wrapper, so an unset one stays null.
 */
package app.db2;

public class AddVisit {
    /**
     * Null until set. AddVisitDao.toValues writes it as-is, so a null id goes into the values as
     * an SQL NULL for _id.
     */
    private Integer id;
    private String cardkey;
    private String dateCheck;
    private Long expoId;
    private Long compId;
    private Long standId;
    /**
     * Free text, stored as given in the items column with no parsing here.
     */
    private String items;

    public String getCardkey() {
        return cardkey;
    }

    public Long getCompId() {
        return compId;
    }

    public String getDateCheck() {
        return dateCheck;
    }

    public Long getExpoId() {
        return expoId;
    }

    public Integer getId() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public Long getStandId() {
        return standId;
    }

    public void setCardkey(String cardkey) {
        this.cardkey = cardkey;
    }

    public void setCompId(Long compId) {
        this.compId = compId;
    }

    public void setDateCheck(String dateCheck) {
        this.dateCheck = dateCheck;
    }

    public void setExpoId(Long expoId) {
        this.expoId = expoId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setStandId(Long standId) {
        this.standId = standId;
    }
}//end class AddVisit
