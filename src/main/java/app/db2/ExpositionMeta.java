/*
 * Data holder for one exhibition's metadata. It carries a value in three language variants,
 * directory links, a company id and a visit count.
 */
package app.db2;

// Мета-данные выставки
public class ExpositionMeta {
    private long expositionId;
    private String valueLang3, value, valueEn;
    private long directoryPid, visitCount, companyId, directoryId;

    /**
     * expositionId is fixed here and has no setter. The numeric fields stay 0 and the strings stay
     * null until their setters are called.
     */
    public ExpositionMeta(long expositionId) {
        this.expositionId = expositionId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getDirectoryId() {
        return directoryId;
    }

    public long getDirectoryPid() {
        return directoryPid;
    }

    public long getVisitCount() {
        return visitCount;
    }

    public long getExpositionId() {
        return expositionId;
    }

    public String getValue() {
        return value;
    }

    public String getValueEn() {
        return valueEn;
    }

    public String getValueLang3() {
        return valueLang3;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDirectoryId(long directoryId) {
        this.directoryId = directoryId;
    }

    public void setDirectoryPid(long directoryPid) {
        this.directoryPid = directoryPid;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueEn(String valueEn) {
        this.valueEn = valueEn;
    }

    public void setValueLang3(String valueLang3) {
        this.valueLang3 = valueLang3;
    }
}
