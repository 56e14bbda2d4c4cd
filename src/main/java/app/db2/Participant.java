package app.db2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.format.AppPrefs;

public class Participant {
	private long id;
	private String lastName;
	private String firstName;
	private String middleName;
	private String lastNameEn;
	private String firstNameEn;
	private String middleNameEn;
	private String phone;
	private String searchText;
	private Long externalId;
	private Long parentId;
	private Integer status;
	private boolean active;
	private Date createdAt;
	@SuppressWarnings("unused")
	private String country;

	private boolean checked;
	
	/**
	 * reset runs first so every field has its default; the given id and country then override the
	 * defaults it set.
	 */
	public Participant(String country, long id) {
		this.reset();
		this.id = id;
		this.country = country;
	}

	public void setMiddleNameEn(String name) {
		middleNameEn = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Sets defaults: empty names, ids of -1, and createdAt set to now. middleName and middleNameEn
	 * are not touched, so they keep any earlier value.
	 */
	public void reset() {
		this.id = -1;
		this.lastName = "";
		this.firstName = "";
		this.lastNameEn = "";
		this.firstNameEn = "";
		this.phone = "";
		this.externalId = -1L;
		this.parentId = -1L;
		this.createdAt = new Date();
		this.active = false;
		this.checked = false;
		this.status = -1;
		this.country = "RU";
		this.searchText = "";
	}

	/**
	 * Joins the six name parts without separators and lowercases them. A null part is added as
	 * empty text.
	 */
	public void buildSearchText() {
		this.searchText = (orEmpty(this.lastName) + orEmpty(this.firstName) + orEmpty(this.middleName)
				+ orEmpty(this.lastNameEn) + orEmpty(this.firstNameEn) + orEmpty(this.middleNameEn))
				.toLowerCase();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public Long getParentId() {
		return parentId;
	}

	public String getCreatedAtText() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(createdAt);
	}

	public Long getExternalId() {
		return this.externalId;
	}

	public String getLastNameEn() {
		return lastNameEn;
	}

	public String getFirstNameEn() {
		return firstNameEn;
	}

	public String getMiddleNameEn() {
		return middleNameEn;
	}

	public String fullNameEn(AppPrefs prefs) {
		return prefs.localize(lastNameEn, firstNameEn, middleNameEn);
	}

	public long getId() {
		return this.id;
	}

	public String getPhone() {
		return phone;
	}

	public Integer getStatus() {
		return status;
	}

	public String getSearchText() {
		return searchText;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String fullNameRu(AppPrefs prefs) {
		String fullName = prefs.localize(lastName, firstName, middleName);
		return fullName;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isActive() {
		return active;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss". Text that cannot be parsed falls back to the current time
	 * rather than failing.
	 */
	public void setCreatedAtText(String dateText) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			this.createdAt = sdf.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
			this.createdAt = new Date();
		}
	}
	
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setExternalId(Long externalId) {
		this.externalId = externalId;
	}

	public void setLastNameEn(String lastNameEn) {
		this.lastNameEn = lastNameEn;
	}

	public void setFirstNameEn(String firstNameEn) {
		this.firstNameEn = firstNameEn;
	}
}
