/*
 * Bean for one Profiles row, copied field by field by ProfileDao, with only a no-argument
 * constructor and plain getters and setters that do no checks. Most text fields start as empty
 * strings. A Profile saved before those fields are set therefore stores "" in those columns rather
 * than NULL.
 */
package app.db2;

/**
 * Пользователь анкеты
 */
public class Profile {
    /** _id **/
    private Integer id;
    private Integer expositionId;
    /**
     * Every String field from datecheck to emailBiz defaults to "", while cardKey, language, id
     * and expositionId start as null. Setters can still store null, and ProfileDao does so when a
     * column holds NULL, because Cursor.getString returns null for it.
     */
    private String datecheck ="";
    private String firstName = "";
    private String secondName = "";
    private String lastName = "";
    private String email =  "";
    private String website = "";
    private String mobilePhone = "";
    private String city = "";
    private String company = "";
    private String phone = "";
    private String post = "";
    private String emailBiz = "";
    private String cardKey;
    private String language;

    public Profile() {
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCardKey() {
        return cardKey;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getDatecheck() {
        return datecheck;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailBiz() {
        return emailBiz;
    }

    public Integer getExpositionId() {
        return expositionId;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getPost() {
        return post;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getWebsite() {
        return website;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDatecheck(String datecheck) {
        this.datecheck = datecheck;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailBiz(String emailBiz) {
        this.emailBiz = emailBiz;
    }

    public void setExpositionId(Integer expositionId) {
        this.expositionId = expositionId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
