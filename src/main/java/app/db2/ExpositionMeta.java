package app.db2;

// Мета-данные выставки
public class ExpositionMeta {
    private long expositionId;
    private String title, code, descriptionText;
    /**
     * dateFrom and dateTo are plain numbers; no unit is set here.
     */
    private long registrationCount, visitCount, dateFrom, dateTo;

    public ExpositionMeta(long expositionId) {
        this.expositionId = expositionId;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public long getRegistrationCount() {
        return registrationCount;
    }

    public long getVisitCount() {
        return visitCount;
    }

    public long getExpositionId() {
        return expositionId;
    }

    public String getCode() {
        return code;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getTitle() {
        return title;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    public void setRegistrationCount(long registrationCount) {
        this.registrationCount = registrationCount;
    }

    public void setVisitCount(long visitCount) {
        this.visitCount = visitCount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
