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
	private Integer status;

	private String date;
	private String startTime;

	private String type;
	private String place;
	private String location;
	private String category;

	private String title;
	private String subtitle;
	private String organizer;
	private String contactName;
	private String contactPhone;

	private String titleEn;
	private String subtitleEn;
	private String organizerEn;

	private String content;
	private String description;

	private String notes;
	private String tags;

	private String imageUrl;
	private String videoUrl;

	private String speakerName;
	private String speakerTitle;
	private String speakerCompany;

	/**
	 * Ids of users who marked this event as a favourite; HashSet ignores duplicate adds.
	 */
	private HashSet favoriteIds;

	private String searchText;
	private ArrayList contacts;
	private String contactsJson;

	/**
	 * reset() runs after the lists are created because it clears contacts, and it sets eventId and
	 * countryCode, so the arguments are assigned afterwards to replace those values.
	 */
	public EventCard(String countryCode, long eventId) {
		this.contacts = new ArrayList();
		this.favoriteIds = new HashSet();
		this.reset();
		this.eventId = eventId;
		this.countryCode = countryCode;
	}

	public String getDate() {
		return this.date;
	}

	public String getSearchText() {
		return this.searchText;
	}

	public String getSubtitleEn() {
		return this.subtitleEn;
	}

	public String getOrganizerEn() {
		return this.organizerEn;
	}

	public String getTitleEn() {
		return this.titleEn;
	}

	public String getSpeakerCompany() {
		return this.speakerCompany;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getSpeakerTitle() {
		return this.speakerTitle;
	}

	public String getCategory() {
		return this.category;
	}

	public boolean isFavorite(Long userId) {
		return this.favoriteIds.contains(userId);
	}

	public void setContent(String value) {
		this.content = value;
		if (!TextUtils.isEmpty(this.content)) {
			// "$$" in the text becomes a line break; for example "a$$b" becomes "a", new line,
			// "b". null and empty values are left as they are.
			this.content = this.content.replaceAll("\\$\\$", "\n");
		}
	}

	public void setDescription(String value) {
		this.description = value;
		if (!TextUtils.isEmpty(this.description)) {
			this.description = this.description.replaceAll("\\$\\$", "\n");
		}
	}

	public void setNotes(String value) {
		this.notes = value;
		if (!TextUtils.isEmpty(this.notes)) {
			this.notes = this.notes.replaceAll("\\$\\$", "\n");
		}
	}

	public void setStatus(Integer value) {
		this.status = value;
	}

	public void setContactPhone(String value) {
		this.contactPhone = value;
	}

	public void setOrganizer(String value) {
		this.organizer = value;
	}

	public void setContactName(String value) {
		this.contactName = value;
	}

	public void setTags(String value) {
		this.tags = value;
	}

	/**
	 * value is unboxed, so null throws NullPointerException.
	 */
	public void setFavorite(Long userId, Boolean value) {
		if (value.booleanValue()) {
			this.favoriteIds.add(userId);
		} else {
			this.favoriteIds.remove(userId);
		}
	}

	public void setPlace(String value) {
		this.place = value;
	}

	public void setLocation(String value) {
		this.location = value;
	}

	public void setImageUrl(String value) {
		this.imageUrl = value;
	}

	public void setVideoUrl(String value) {
		this.videoUrl = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setSpeakerName(String value) {
		this.speakerName = value;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public void reset() {
		this.eventId = -1;
		this.startTime = "";
		this.type = "";
		this.place = "";
		this.category = "";
		this.contactName = "";
		this.contactPhone = "";
		this.titleEn = "";
		this.subtitleEn = "";
		this.notes = "";
		this.tags = "";
		this.content = "";
		this.imageUrl = "";
		this.videoUrl = "";
		this.speakerName = "";
		this.speakerTitle = "";
		this.speakerCompany = "";
		this.searchText = "";
		this.contactsJson = null;
		this.contacts.clear();
		// The country code defaults to "RU" after a reset; the constructor then replaces it with
		// its argument.
		this.countryCode = "RU";
	}

	public void setStartTime(String value) {
		this.startTime = value;
	}

	public void buildSearchText() {
		// Fields are joined with no separator, so words from two fields can run together; a null
		// field adds the text "null".
		this.searchText = (this.startTime + this.speakerName + this.speakerTitle + this.speakerCompany + this.contactName + this.contactPhone + this.titleEn + this.subtitleEn + this.category + this.tags).toLowerCase();
	}

	public void setContactsJson(String value) {
		this.contactsJson = value;
	}

	// Lazily parses contactsJson, skipping contacts marked as trash.
	public ArrayList getContacts() {
		// Parsing runs only while the list is empty; if every contact is trash the JSON is parsed
		// again on each call.
		if (this.contacts.size() == 0 && this.contactsJson != null && !this.contactsJson.equals("[]")) {
			try {
				JSONArray contactsArray = new JSONArray(this.contactsJson);
				for (int i = 0; i < contactsArray.length(); i = i + 1) {
					ContactPerson contact = new ContactPerson(contactsArray.getJSONObject(i));
					if (!contact.getTrash()) this.contacts.add(contact);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return this.contacts;
	}

	public void setDate(String value) {
		this.date = value;
	}

	public String getContent() {
		return this.content;
	}

	public void setSubtitleEn(String value) {
		this.subtitleEn = value;
	}

	public String getDescription() {
		return this.description;
	}

	public void setOrganizerEn(String value) {
		this.organizerEn = value;
	}

	public String getDisplayDescription(AppPrefs appPrefs) {
		return appPrefs.localize(this.notes, this.content, this.description);
	}

	public void setTitleEn(String value) {
		this.titleEn = value;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setSpeakerCompany(String value) {
		this.speakerCompany = value;
	}

	public Integer getStatus() {
		return this.status;
	}

	public void setSubtitle(String value) {
		this.subtitle = value;
	}

	public String getContactPhone() {
		return this.contactPhone;
	}

	public void setSpeakerTitle(String value) {
		this.speakerTitle = value;
	}

	public String getDisplayTitle(AppPrefs appPrefs) {
		String result = appPrefs.localize(this.titleEn, this.subtitleEn, this.organizerEn);
		// Values "-" and "_" count as empty, and the contact fields are used instead.
		if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("-") || result.equalsIgnoreCase("_")) {
			result = appPrefs.localize(this.contactName, this.contactPhone, this.organizer);
		}
		// Never returns null, so callers can show the result directly.
		if (TextUtils.isEmpty(result)) {
			result = "";
		}
		return result;
	}

	public void setCategory(String value) {
		this.category = value;
	}

	public String getOrganizer() {
		return this.organizer;
	}

	public void toggleFavorite(Long userId) {
		if (this.favoriteIds.contains(userId)) {
			this.favoriteIds.remove(userId);
		} else {
			this.favoriteIds.add(userId);
		}
	}

	public String getDisplayContact(AppPrefs appPrefs) {
		return appPrefs.localize(this.contactName, this.contactPhone, this.organizer);
	}

	public String getContactName() {
		return this.contactName;
	}

	public String getTags() {
		return this.tags;
	}

	public HashSet getFavoriteIds() {
		return this.favoriteIds;
	}

	public long getEventId() {
		return this.eventId;
	}

	public String getPlace() {
		return this.place;
	}

	public String getLocation() {
		return this.location;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getVideoUrl() {
		return this.videoUrl;
	}

	public String getType() {
		return this.type;
	}

	public String getSpeakerName() {
		return this.speakerName;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDisplaySpeaker(AppPrefs appPrefs) {
		return appPrefs.localize(this.speakerTitle, this.speakerCompany, this.subtitle);
	}

	public String getStartTime() {
		return this.startTime;
	}

	public String getContactsJson() {
		return this.contactsJson;
	}

}
