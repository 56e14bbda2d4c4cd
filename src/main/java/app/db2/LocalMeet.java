package app.db2;

/**
 * An ItemRecord with added contact and location fields. The meet key is stored as dateCheck, and
 * MeetDao writes dateCheck as meet_id when it is non-negative.
 */
public class LocalMeet extends ItemRecord {
    private Integer regionId;
    private Integer cityId;
    private Long personId;
    private String title2;
    private String phone;
    private String email;
    private String address;
    private String countryCode;

    public LocalMeet(String countryCode, long meetKey) {
        super.setDateCheck(meetKey);
        this.countryCode = countryCode;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Long getPersonId() {
        return personId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRegionId(Integer regionId) {
        this.regionId = regionId;
    }

    /**
     * After the base reset, title2 becomes empty and countryCode becomes "RU". This replaces the
     * country code given to the constructor.
     */
    @Override
    public void reset() {
        super.reset();
        title2 = "";
        countryCode = "RU";
    }
}//end class LocalMeet
