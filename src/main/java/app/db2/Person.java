/*
 * Holds one record that combines sender and receiver user ids, read state, a message, name parts,
 * a post, company and exposition links, and an upload flag. Most values go through paired getters
 * and setters. getFullName and idHash are the only derived values. Long fields default to 0 and
 * Integer fields to null until set.
 */
package app.db2;

import android.text.TextUtils;

public class Person {
  private long id;
  private long fromUser;
  private long toUser;
  private long readDate;
  private long read;
  private Integer gotoId;
  private String actionCol;
  private String message;
  private String avatar;
  private String secondname;
  private String lastname;
  private String firstname;
  private String post;
  /**
   * Boxed so that an unset value stays null, unlike the long fields, which default to 0.
   */
  private Integer trash;
  private Integer published;
  private long expoId;
  private String company;
  private long companyId;
  private boolean toUpload;
  private long sent;

  public Person() {
  }

  public long getCompanyId() {
    return companyId;
  }

  public String getFirstname() {
    return firstname;
  }

  public long getFromUser() {
    return fromUser;
  }

  /**
   * Joins the non-empty name parts in first, second, last order with single spaces, skipping null
   * and "" parts. For example, firstname "A", secondname null and lastname "C" give "A C", and
   * three empty parts give "".
   */
  public String getFullName() {
    StringBuilder sb = new StringBuilder();
    if(!TextUtils.isEmpty(firstname)) {
      if(sb.length() > 0) sb.append(" ");
      sb.append(firstname);
    }
    if(!TextUtils.isEmpty(secondname)) {
      if(sb.length() > 0) sb.append(" ");
      sb.append(secondname);
    }
    if(!TextUtils.isEmpty(lastname)) {
      if(sb.length() > 0) sb.append(" ");
      sb.append(lastname);
    }
    return sb.toString();
  }

  public Integer getGotoId() {
    return gotoId;
  }

  public long getId() {
    return id;
  }

  public String getLastname() {
    return lastname;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Adds a fixed offset to id and casts to int, which keeps only the low 32 bits. For example, id
   * 1 gives 7580759, and ids above 2139902889 wrap to negative values.
   */
  public int idHash() {
    return (int) (id + 7580758);
  }

  public String getPost() {
    return post;
  }

  public Integer getPublished() {
    return published;
  }

  public long getRead() {
    return read;
  }

  public long getReadDate() {
    return readDate;
  }

  public String getSecondname() {
    return secondname;
  }

  public long getSent() {
    return this.sent;
  }

  public long getToUser() {
    return toUser;
  }

  public Integer getTrash() {
    return trash;
  }

  public boolean isToUpload() {
    return toUpload;
  }

  public void setActionCol(String actionCol) {
    this.actionCol = actionCol;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCompany(String n) {
    company = n;
  }

  public void setExpoId(long expoId) {
    this.expoId = expoId;
  }

  public String getActionCol() {
    return actionCol;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getCompany() {
    return company;
  }

  public long getExpoId() {
    return expoId;
  }

  public void setCompanyId(long companyId) {
    this.companyId = companyId;
  }

  public void setFirstname(String firstname) {
    this.firstname = firstname;
  }

  public void setFromUser(long fromUser) {
    this.fromUser = fromUser;
  }

  public void setGotoId(Integer gotoId) {
    this.gotoId = gotoId;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLastname(String lastname) {
    this.lastname = lastname;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setPost(String post) {
    this.post = post;
  }

  public void setPublished(Integer published) {
    this.published = published;
  }

  public void setRead(long read) {
    this.read = read;
  }

  public void setReadDate(long readDate) {
    this.readDate = readDate;
  }

  public void setSecondname(String secondname) {
    this.secondname = secondname;
  }

  public void setSent(long sent) {
    this.sent = sent;
  }

  public void setToUpload(boolean toUpload) {
    this.toUpload = toUpload;
  }

  public void setToUser(long toUser) {
    this.toUser = toUser;
  }

  public void setTrash(Integer trash) {
    this.trash = trash;
  }
}
