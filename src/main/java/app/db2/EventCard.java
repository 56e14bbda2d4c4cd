/*
 * Holds one event's details in several languages, the user ids that marked it as favourite, and
 * its contacts. Setters fill the fields, and buildSearchText must be called afterwards so
 * searchText reflects them. Each getDisplay method hands a triple of texts (plain, En, Lang3) to
 * AppPrefs.localize. getContacts parses personsJson into ContactPerson objects on first use and
 * keeps the list. reset returns most fields to "" and clears the cached contacts.
 */
package app.db2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.format.AppPrefs;

public class EventCard {

	private long eventId;
	private String countryCode;
	private Integer countryId;

	private String phone;
	private String name;

	private String logo;
	private String image;
	private String integrationKey;
	private String website;

	private String nameLang3;
	private String shortNameLang3;
	private String descriptionLang3;
	private String contactName;
	private String descriptionEn;

	private String shortDesc;
	private String shortDescEn;
	private String shortDescLang3;

	private String contactsEn;
	private String contactsLang3;

	private String notes;
	private String email;

	private String linkPres;
	private String linkVideo;

	private String nameEn;
	private String shortName;
	private String shortNameEn;

	/**
	 * Raw set of Long user ids. isFavorite, setFavorite and toggleFavorite all look up by boxed
	 * Long equality, so callers must pass Long values.
	 */
	private HashSet favoriteIds;

	private String searchText;
	/**
	 * Cache filled by getContacts from personsJson. It is allocated before reset runs, because
	 * reset calls clear on it.
	 */
	private ArrayList contacts;
	private String personsJson;

	public EventCard(String countryCode, long eventId) {
		this.contacts = new ArrayList();
		this.favoriteIds = new HashSet();
		// reset sets eventId to -1 and countryCode to "RU". The two assignments below must
		// therefore come after it, or the constructor arguments would be lost.
		this.reset();
		this.eventId = eventId;
		this.countryCode = countryCode;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getSearchText() {
		return this.searchText;
	}

	public String getShortDescEn() {
		return this.shortDescEn;
	}

	public String getShortDescLang3() {
		return this.shortDescLang3;
	}

	public String getShortDesc() {
		return this.shortDesc;
	}

	public String getShortNameEn() {
		return this.shortNameEn;
	}

	public String getShortNameLang3() {
		return this.shortNameLang3;
	}

	public String getShortName() {
		return this.shortName;
	}

	public String getWebsite() {
		return this.website;
	}

	public boolean isFavorite(Long userId) {
		return this.favoriteIds.contains(userId);
	}

	/**
	 * Stores the value in contactsEn, turning every "$$" into a newline. For example, "a$$b"
	 * becomes "a\nb" and "$$$" becomes "\n$". Null or empty values are stored unchanged.
	 */
	public void setContent(String value) {
		this.contactsEn = value;
		if (!TextUtils.isEmpty(this.contactsEn)) {
			this.contactsEn = this.contactsEn.replaceAll("\\$\\$", "\n");
		}
	}

	/**
	 * Same "$$"-to-newline conversion as setContent, but the result goes into contactsLang3.
	 */
	public void setDescription(String value) {
		this.contactsLang3 = value;
		if (!TextUtils.isEmpty(this.contactsLang3)) {
			this.contactsLang3 = this.contactsLang3.replaceAll("\\$\\$", "\n");
		}
	}

	/**
	 * The value is stored in notes with each "$$" replaced by a newline.
	 */
	public void setNotes(String value) {
		this.notes = value;
		if (!TextUtils.isEmpty(this.notes)) {
			this.notes = this.notes.replaceAll("\\$\\$", "\n");
		}
	}

	public void setCountryId(Integer countryId) {
		this.countryId = countryId;
	}

	public void setDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
	}

	public void setDescriptionLang3(String descriptionLang3) {
		this.descriptionLang3 = descriptionLang3;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFavorite(Long userId, Boolean value) {
		// value is unboxed, so a null Boolean throws NullPointerException. true adds the id, and
		// false removes it; removing an id that is not present does nothing.
		if (value.booleanValue()) {
			this.favoriteIds.add(userId);
		} else {
			this.favoriteIds.remove(userId);
		}
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIntegrationKey(String integrationKey) {
		this.integrationKey = integrationKey;
	}

	public void setLinkPres(String linkPres) {
		this.linkPres = linkPres;
	}

	public void setLinkVideo(String linkVideo) {
		this.linkVideo = linkVideo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}

	public void setNameLang3(String nameLang3) {
		this.nameLang3 = nameLang3;
	}

	/**
	 * Leaves nameLang3, shortNameLang3, descriptionLang3, shortDescLang3, contactsLang3, phone,
	 * integrationKey, countryId and favoriteIds as they are. Clearing contacts makes the next
	 * getContacts parse personsJson again.
	 */
	public void reset() {
		this.eventId = -1;
		this.name = "";
		this.logo = "";
		this.image = "";
		this.website = "";
		this.contactName = "";
		this.descriptionEn = "";
		this.shortDesc = "";
		this.shortDescEn = "";
		this.notes = "";
		this.email = "";
		this.contactsEn = "";
		this.linkPres = "";
		this.linkVideo = "";
		this.nameEn = "";
		this.shortName = "";
		this.shortNameEn = "";
		this.searchText = "";
		this.personsJson = null;
		this.contacts.clear();
		this.countryCode = "RU";
	}

	public void setName(String name) {
		this.name = name;
	}

	public void buildSearchText() {
		// Concatenates ten fields with no separator and lower-cases the result. A field that was
		// set to null adds the text "null", because Java string concatenation turns null into
		// "null".
		this.searchText = (this.name + this.nameEn + this.shortName + this.shortNameEn + this.contactName + this.descriptionEn + this.shortDesc + this.shortDescEn + this.website + this.email).toLowerCase();
	}

	public void setPersonsJson(String personsJson) {
		this.personsJson = personsJson;
	}

	// Lazily parses personsJson, skipping contacts marked as trash.
	public ArrayList getContacts() {
		// Parses only while the cache is empty and personsJson is neither null nor "[]". A later
		// setPersonsJson is ignored until reset clears the cache. If every entry is trash, the
		// list stays empty and the JSON is parsed again on the next call.
		if (this.contacts.size() == 0 && this.personsJson != null && !this.personsJson.equals("[]")) {
			try {
				JSONArray contactsArray = new JSONArray(this.personsJson);
				for (int i = 0; i < contactsArray.length(); i = i + 1) {
					ContactPerson contact = new ContactPerson(contactsArray.getJSONObject(i));
					// Entries whose trash flag is true are dropped.
					if (!contact.getTrash()) this.contacts.add(contact);
				}
			} catch (JSONException e) {
				// A JSONException stops the loop, but the contacts added before the bad entry are
				// kept.
				e.printStackTrace();
			}
		}
		return this.contacts;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContactsEn() {
		return this.contactsEn;
	}

	public void setShortDescEn(String shortDescEn) {
		this.shortDescEn = shortDescEn;
	}

	public String getContactsLang3() {
		return this.contactsLang3;
	}

	public void setShortDescLang3(String shortDescLang3) {
		this.shortDescLang3 = shortDescLang3;
	}

	public String getDisplayDescription(AppPrefs appPrefs) {
		// Passes the three "$$"-converted texts from setNotes, setContent and setDescription, in
		// that order.
		return appPrefs.localize(this.notes, this.contactsEn, this.contactsLang3);
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setShortNameEn(String shortNameEn) {
		this.shortNameEn = shortNameEn;
	}

	public Integer getCountryId() {
		return this.countryId;
	}

	public void setShortNameLang3(String shortNameLang3) {
		this.shortNameLang3 = shortNameLang3;
	}

	public String getDescriptionEn() {
		return this.descriptionEn;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDisplayTitle(AppPrefs appPrefs) {
		// First tries the short description triple. If the chosen text is empty or just "-" or
		// "_", it falls back to the contactName/descriptionEn/descriptionLang3 triple.
		String result = appPrefs.localize(this.shortDesc, this.shortDescEn, this.shortDescLang3);
		if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("-") || result.equalsIgnoreCase("_")) {
			result = appPrefs.localize(this.contactName, this.descriptionEn, this.descriptionLang3);
		}
		if (TextUtils.isEmpty(result)) {
			// Turns a null result into "", so the title is never null.
			result = "";
		}
		return result;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescriptionLang3() {
		return this.descriptionLang3;
	}

	public void toggleFavorite(Long userId) {
		// Flips the id's membership. Calling toggleFavorite twice with the same id leaves the set
		// as it was.
		if (this.favoriteIds.contains(userId)) {
			this.favoriteIds.remove(userId);
		} else {
			this.favoriteIds.add(userId);
		}
	}

	public String getDisplayContact(AppPrefs appPrefs) {
		return appPrefs.localize(this.contactName, this.descriptionEn, this.descriptionLang3);
	}

	public String getContactName() {
		return this.contactName;
	}

	public String getEmail() {
		return this.email;
	}

	public HashSet getFavoriteIds() {
		// Returns the live set rather than a copy, so a caller's changes alter this card's
		// favourites.
		return this.favoriteIds;
	}

	public long getEventId() {
		return this.eventId;
	}

	public String getImage() {
		return this.image;
	}

	public String getIntegrationKey() {
		return this.integrationKey;
	}

	public String getLinkPres() {
		return this.linkPres;
	}

	public String getLinkVideo() {
		return this.linkVideo;
	}

	public String getLogo() {
		return this.logo;
	}

	public String getNameEn() {
		return this.nameEn;
	}

	public String getNameLang3() {
		return this.nameLang3;
	}

	public String getDisplaySpeaker(AppPrefs appPrefs) {
		return appPrefs.localize(this.shortName, this.shortNameEn, this.shortNameLang3);
	}

	public String getName() {
		return this.name;
	}

	public String getPersonsJson() {
		return this.personsJson;
	}

}
