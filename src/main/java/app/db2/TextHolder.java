/*
 * Plain holder for a text value plus a label and a note, each set through its own setter.
 */
package app.db2;

public class TextHolder {
    private String label;
    private String note;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }



    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
