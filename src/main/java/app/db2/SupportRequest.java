/*
 * Support message record with an id and a message, set to -1 and empty by reset when constructed.
 */
package app.db2;

public class SupportRequest {
    private Integer id;
    private String message;

    public SupportRequest(){
        this.reset();
    }

    public void reset() {
        this.id = -1;
        this.message = "";
    }


    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }


    public void setId(Integer id) {
        this.id = id;
    }


    public void setMessage(String message) {
        this.message = message;
    }

}
