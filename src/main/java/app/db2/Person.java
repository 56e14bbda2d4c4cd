package app.db2;

import android.text.TextUtils;

/**
 * Person row with ids, names, ratings and a favorite flag.
 */
public class Person {
  private long id;
  private long exhibitorId;
  private long spaceId;
  private long dayId;
  private long scheduleId;
  private Integer sortIndex;
  private String description;
  private String title;
  private String website;
  private String firstName;
  private String middleName;
  private String lastName;
  private String email;
  private Integer ratingRu;
  private Integer ratingEn;
  private long expositionId;
  private String companyName;
  private long companyId;
  private boolean favorite;
  private long sortOrder;

  public Person() {
  }

  public long getCompanyId() {
    return companyId;
  }

  public String getLastName() {
    return lastName;
  }

  public long getExhibitorId() {
    return exhibitorId;
  }

  /**
   * Builds last, first, middle name with single spaces, skipping empty or null parts; e.g. last
   * "Ivanov", first "Petr", no middle gives "Ivanov Petr"; all empty gives "".
   */
  public String getFullName() {
    StringBuilder sb = new StringBuilder();
    if(!TextUtils.isEmpty(lastName)) {
      if(sb.length() > 0) sb.append(" ");
      sb.append(lastName);
    }
    if(!TextUtils.isEmpty(firstName)) {
      if(sb.length() > 0) sb.append(" ");
      sb.append(firstName);
    }
    if(!TextUtils.isEmpty(middleName)) {
      if(sb.length() > 0) sb.append(" ");
      sb.append(middleName);
    }
    return sb.toString();
  }

  public Integer getSortIndex() {
    return sortIndex;
  }

  public long getId() {
    return id;
  }

  public String getMiddleName() {
    return middleName;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Adds a fixed offset to the id and truncates to int, so ids above the int range wrap; e.g. id
   * 10 gives 7580768.
   */
  public int idHash() {
    return (int) (id + 7580758);
  }

  public String getEmail() {
    return email;
  }

  public Integer getRatingEn() {
    return ratingEn;
  }

  public long getScheduleId() {
    return scheduleId;
  }

  public long getDayId() {
    return dayId;
  }

  public String getFirstName() {
    return firstName;
  }

  public long getSortOrder() {
    return this.sortOrder;
  }

  public long getSpaceId() {
    return spaceId;
  }

  public Integer getRatingRu() {
    return ratingRu;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setWebsite(String website) {
    this.website = website;
  }

  public void setCompanyName(String n) {
    companyName = n;
  }

  public void setExpositionId(long e) {
    this.expositionId = e;
  }

  public String getDescription() {
    return description;
  }

  public String getWebsite() {
    return website;
  }

  public String getCompanyName() {
    return companyName;
  }

  public long getExpositionId() {
    return expositionId;
  }

  public void setCompanyId(long companyId) {
    this.companyId = companyId;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setExhibitorId(long exhibitorId) {
    this.exhibitorId = exhibitorId;
  }

  public void setSortIndex(Integer sortIndex) {
    this.sortIndex = sortIndex;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMiddleName(String middleName) {
    this.middleName = middleName;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setRatingEn(Integer ratingEn) {
    this.ratingEn = ratingEn;
  }

  public void setScheduleId(long scheduleId) {
    this.scheduleId = scheduleId;
  }

  public void setDayId(long dayId) {
    this.dayId = dayId;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setSortOrder(long sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public void setSpaceId(long spaceId) {
    this.spaceId = spaceId;
  }

  public void setRatingRu(Integer ratingRu) {
    this.ratingRu = ratingRu;
  }
}
