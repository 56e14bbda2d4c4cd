/*
 * Extends ItemRecord so that one object can carry a meet card. Meeting values go into inherited
 * fields under the names MeetDao maps: meetId goes into dateCheck, stored as meet_id, and date
 * goes into expoId, stored as date. Person and journal values go into this class's own fields,
 * some under unrelated names. For example, post goes into email and company into phone, so
 * getEmail and getPhone return the post and company text. The constructor's meetKey lands in the
 * same field that setMeetId writes.
 */
package app.db2;

public class LocalMeet extends ItemRecord {
    private Integer regionId;
    private Integer cityId;
    private Long personId;
    private String title2;
    private String phone;
    private String email;
    private String address;
    private String countryCode;

    /**
     * Stores meetKey through the inherited setDateCheck. MeetDao.toValues writes that as meet_id,
     * but only when it is zero or more.
     */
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

    // Meet card values (MeetCardRepository): the meeting columns sit in the ItemRecord fields
    // MeetDao uses for them, the person and journal columns in the fields above.
    public void setMeetId(long meetId) {
        setDateCheck(meetId);
    }

    public void setExpositionId(long expositionId) {
        setDateCreated(expositionId);
    }

    /**
     * setDate and getDate share expoId, so a date set here reads back unchanged and is stored in
     * the date column.
     */
    public void setDate(long date) {
        setExpoId(date);
    }

    public long getDate() {
        return getExpoId();
    }

    public void setStatus(String status) {
        setTitle(status);
    }

    public void setMeetNum(String meetNum) {
        setRating(meetNum);
    }

    public void setOtherManager(String otherManager) {
        setSearchString(otherManager);
    }

    public void setCartGuid(String cartGuid) {
        setImage(cartGuid);
    }

    /**
     * enabled is the value MeetDao.insert writes to in_update.
     */
    public void setInUpdate(boolean inUpdate) {
        setEnabled(inUpdate);
    }

    public String getPersonName() {
        return title2;
    }

    public void setFullName(String fullName) {
        this.title2 = fullName;
    }

    public void setPost(String post) {
        this.email = post;
    }

    public void setCompany(String company) {
        this.phone = company;
    }

    public void setExpositionName(String expositionName) {
        this.address = expositionName;
    }

    /**
     * The int is boxed into the Integer regionId field, so getRegionId returns it afterwards.
     */
    public void setVisitorStatusId(int visitorStatusId) {
        this.regionId = visitorStatusId;
    }

    public void setActionId(int actionId) {
        this.cityId = actionId;
    }

    /**
     * Kept in the Long personId field, so getPersonId and getTimestamp both read it, and
     * setPersonId overwrites it.
     */
    public void setTimestamp(long timestamp) {
        this.personId = timestamp;
    }

    /**
     * Journal time of the card; 0 when none was set.
     */
    public long getTimestamp() {
        // Unboxing a null personId would throw NullPointerException, so null maps to 0L here.
        return personId == null ? 0L : personId;
    }

    @Override
    public void reset() {
        // ItemRecord's reset runs first, then this class's defaults are restored. Only title2 and
        // countryCode are reassigned, so regionId, cityId, personId, phone, email and address keep
        // their values.
        super.reset();
        title2 = "";
        countryCode = "RU";
    }
}//end class LocalMeet
