/*
 * Plain holder for one Stat row. Every field is an object type and starts null, and StatDao fills
 * it from a cursor or turns it into column values.
 */
package app.db2;

public class StatEntry {

    private Integer statId;
    private String viewKey;
    private Long viewId;
    private Long viewId2;
    private String actionKey;
    private Long dt;

    public StatEntry() {
        reset();
    }

    /**
     * Has no body, so the constructor's call leaves every field null until a setter runs.
     */
    public void reset() {

    }

    public String getActionKey() { return actionKey; }

    public Long getDt() {
        return dt;
    }

    public Integer getStatId() {
        return statId;
    }

    public String getViewKey() {
        return viewKey;
    }

    public Long getViewId() {
        return viewId;
    }

    public Long getViewId2() {
        return viewId2;
    }

    public void setActionKey(String actionKey) { this.actionKey = actionKey; }

    public void setDt(Long dt) { this.dt = dt; }

    public void setStatId(Integer statId) {
        this.statId = statId;
    }

    public void setViewKey(String viewKey) {
        this.viewKey = viewKey;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public void setViewId2(Long viewId2) {
        this.viewId2 = viewId2;
    }

}
