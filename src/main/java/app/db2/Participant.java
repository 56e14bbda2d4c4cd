/*
 * Holds one participant's names and full text in three language variants, with expo and company
 * ids, image, rating, active and checked flags, and a creation time. The constructor calls reset
 * before applying its id and country, so the fields reset covers start from defaults.
 * buildSearchText derives searchString from the six name fields, and no setter here calls it, so
 * it must be rerun after names change. The two fullName methods hand three variants to
 * AppPrefs.localize, and the creation time can be read or written as text in one fixed pattern.
 */
package app.db2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.format.AppPrefs;

public class Participant {
	private long id;
	private String title;
	private String titleEn;
	private String titleLang3;
	private String fulltext;
	private String fulltextEn;
	private String fulltextLang3;
	private String image;
	private String searchString;
	private Long expoId;
	private Long companyId;
	private Integer rating;
	private boolean active;
	private Date createdAt;
	@SuppressWarnings("unused")
	private String country;

	private boolean checked;
	
	public Participant(String country, long id) {
		// reset must come first: it sets id to -1 and country to RU, which the next two lines then
		// overwrite.
		this.reset();
		this.id = id;
		this.country = country;
	}

	public void setFulltextLang3(String name) {
		fulltextLang3 = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}

	public void setTitleLang3(String titleLang3) {
		this.titleLang3 = titleLang3;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Sets defaults: empty names, ids of -1, and createdAt set to now. middleName and fulltextLang3
	 * are not touched, so they keep any earlier value.
	 */
	public void reset() {
		this.id = -1;
		this.title = "";
		this.titleEn = "";
		this.fulltext = "";
		this.fulltextEn = "";
		this.image = "";
		this.expoId = -1L;
		this.companyId = -1L;
		this.createdAt = new Date();
		this.active = false;
		this.checked = false;
		this.rating = -1;
		this.country = "RU";
		this.searchString = "";
	}

	/**
	 * Joins the six name parts without separators and lowercases them. A null part is added as
	 * empty text.
	 */
	public void buildSearchText() {
		// Example: title Ab, fulltext Cd and the other four null give abcd; toLowerCase uses the
		// default locale.
		this.searchString = (orEmpty(this.title) + orEmpty(this.titleEn) + orEmpty(this.titleLang3)
				+ orEmpty(this.fulltext) + orEmpty(this.fulltextEn) + orEmpty(this.fulltextLang3))
				.toLowerCase();
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public String getCreatedAtText() {
		// A new formatter on each call means no SimpleDateFormat state is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdf.format(createdAt);
	}

	public Long getExpoId() {
		return this.expoId;
	}

	public String getFulltext() {
		return fulltext;
	}

	public String getFulltextEn() {
		return fulltextEn;
	}

	public String getFulltextLang3() {
		return fulltextLang3;
	}

	public String fullNameEn(AppPrefs prefs) {
		// Passes the fulltext variants, not the titles, to localize.
		return prefs.localize(fulltext, fulltextEn, fulltextLang3);
	}

	public long getId() {
		return this.id;
	}

	public String getImage() {
		return image;
	}

	public Integer getRating() {
		return rating;
	}

	public String getSearchString() {
		return searchString;
	}

	public String getTitle() {
		return title;
	}

	public String getTitleEn() {
		return titleEn;
	}

	public String getTitleLang3() {
		return titleLang3;
	}

	public String fullNameRu(AppPrefs prefs) {
		// Passes the three title variants to localize.
		String fullName = prefs.localize(title, titleEn, titleLang3);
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

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public void setCreatedAtText(String dateText) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			this.createdAt = sdf.parse(dateText);
		} catch (ParseException e) {
			e.printStackTrace();
			// Text that does not match yyyy-MM-dd HH:mm:ss, such as 12/05, prints the stack trace
			// and falls back to the current time instead of failing.
			this.createdAt = new Date();
		}
	}
	
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setExpoId(Long expoId) {
		this.expoId = expoId;
	}

	public void setFulltext(String fulltext) {
		this.fulltext = fulltext;
	}

	public void setFulltextEn(String fulltextEn) {
		this.fulltextEn = fulltextEn;
	}
}
