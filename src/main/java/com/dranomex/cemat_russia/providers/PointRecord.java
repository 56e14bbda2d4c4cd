/*
 * Holds one row of the PointRecords table for PointRecordProvider. Its number fields are Integer
 * objects, so each one can be null until it is set.
 */
package com.dranomex.cemat_russia.providers;

public class PointRecord {

	/**
	 * If this is null or 0 or less, the provider writes no _id for the row.
	 */
	public Integer mId;

	/**
	 * Unlike the other fields, it can only be reached through getCartGuid and setCartGuid.
	 */
	private String mCartGuid;

	public Integer mPoints;

	public Integer mExpositionId;

	public Integer mTypeId;

	public String mDescription;

	public String mCreated;

	public Integer mUserId;

	public Integer getId() {
		return mId;
	}

	public void setId(Integer id) {
		this.mId = id;
	}

	public String getCartGuid() {
		return mCartGuid;
	}

	public void setCartGuid(String cartGuid) {
		this.mCartGuid = cartGuid;
	}

	public Integer getPoints() {
		return mPoints;
	}

	public void setPoints(Integer points) {
		this.mPoints = points;
	}

	public Integer getExpositionId() {
		return mExpositionId;
	}

	public void setExpositionId(Integer expositionId) {
		this.mExpositionId = expositionId;
	}

	public Integer getTypeId() {
		return mTypeId;
	}

	public void setTypeId(Integer typeId) {
		this.mTypeId = typeId;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getCreated() {
		return mCreated;
	}

	public void setCreated(String created) {
		this.mCreated = created;
	}

	public Integer getUserId() {
		return mUserId;
	}

	public void setUserId(Integer userId) {
		this.mUserId = userId;
	}

}
