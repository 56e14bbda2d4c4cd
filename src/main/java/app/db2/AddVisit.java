package app.db2;

/**
 * Holds one AddVisits row. getId and setId use the Integer field, while getCardKey and setCardKey
 * use the String one. Every field starts as null until it is set.
 */
public class AddVisit {
    private Integer cardKey;
    private String cardKey2;
    private String dateCheck;
    private Long expoId;
    private Long compId;
    private Long standId;
    private String items;

    public String getCardKey() {
        return cardKey2;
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
        return cardKey;
    }

    public String getItems() {
        return items;
    }

    public Long getStandId() {
        return standId;
    }

    public void setCardKey(String cardKey2) {
        this.cardKey2 = cardKey2;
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

    public void setId(Integer cardKey) {
        this.cardKey = cardKey;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setStandId(Long standId) {
        this.standId = standId;
    }
}//end class AddVisit
