/*
 * Holds one points entry: a cart guid, a point count, exposition, type, description, creation text
 * and user id. Most fields are public and also have getters and setters; only cartGuid is private.
 * Integer fields stay null until set, and PointRecordDao treats a null or non-positive id as not
 * yet assigned.
 */
package app.db2;

public class PointRecord {
  public Integer id;
  private String cartGuid;

  public Integer points;
  public Integer expositionId;
  public Integer typeId;
  public String description;
  public String created;
  public Integer userId;


  public String getCartGuid() {
    return cartGuid;
  }

  public String getCreated() {
    return created;
  }

  public String getDescription() {
    return description;
  }

  public Integer getExpositionId() {
    return expositionId;
  }

  public Integer getId() {
    return id;
  }

  public Integer getPoints() {
    return points;
  }

  public Integer getTypeId() {
    return typeId;
  }

  public Integer getUserId() {
    return userId;
  }

  public void setCartGuid(String cartGuid) {
    this.cartGuid = cartGuid;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setExpositionId(Integer expositionId) {
    this.expositionId = expositionId;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public void setPoints(Integer points) {
    this.points = points;
  }

  public void setTypeId(Integer typeId) {
    this.typeId = typeId;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }
}
