/*
 * Holds one exposition program item: its ids, start and end times, name, description, hall and
 * prename texts in base, En and Lang3 variants, plus speakers, favorite marks, ratings and a style
 * class. Callers fill the fields through setters, then call activate() to build the search string
 * and the hall names without span-wrapped digits. generateSpeakersArray() turns the
 * comma-separated speaker id string into Speaker objects from a lookup map. The localized getters
 * hand each trio of variants to AuxManager, and the style getters derive colors and a checkbox
 * drawable from mClassName.
 */
package com.dranomex.cemat_russia.providers;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class ExpoProgramItem {
	private long mId;
	private long mExpositionId;
	private boolean mPublished;
	private long mDateStart;
	private long mDateEnd;
	private String mName;
	private String mNameEn;
	private String mNameLang3;
	private String mLabels;
	private long mCompanyId;
	private String mDescription;
	private String mDescriptionEn;
	private String mDescriptionLang3;
	private String mHallName;
	private String mHallEnName;
	private String mHallLang3Name;
	/**
	 * Overwritten by activate() with the plain-text form of all names, labels, descriptions, hall
	 * names and prenames, so it is stale until activate() runs after those fields are set.
	 */
	private String mSearchString;
	private String mLink;
	private String mLang;
	private Float mAvgRating;
	private Float mUserRating;
	private String mRatingComment;

	public Float getAvgRating() {
		return mAvgRating;
	}

	public void setAvgRating(Float avgRating) {
		mAvgRating = avgRating;
	}

	public Float getUserRating() {
		return mUserRating;
	}

	public void setUserRating(Float userRating) {
		mUserRating = userRating;
	}

	public String getRatingComment() {
		return mRatingComment;
	}

	public void setRatingComment(String ratingComment) {
		mRatingComment = ratingComment;
	}

	public String getNameLang3() {
		return mNameLang3;
	}

	public String getDescriptionLang3() {
		return mDescriptionLang3;
	}

	public String getHallLang3Name() {
		return mHallLang3Name;
	}

	public String getPrenameLang3() {
		return mPrenameLang3;
	}

	public String getHallNameLang3Stripped() {
		return mHallNameLang3Stripped;
	}

	public void setNameLang3(String nameLang3) {
		mNameLang3 = nameLang3;
	}

	public void setDescriptionLang3(String descriptionLang3) {
		mDescriptionLang3 = descriptionLang3;
	}

	public void setHallLang3Name(String hallLang3Name) {
		mHallLang3Name = hallLang3Name;
	}

	public void setPrenameLang3(String prenameLang3) {
		mPrenameLang3 = prenameLang3;
	}

	public void setHallNameLang3Stripped(String hallNameLang3Stripped) {
		mHallNameLang3Stripped = hallNameLang3Stripped;
	}

	/**
	 * Lazy caches built from mDateStart and mDateEnd; the date setters and Clear() reset them to
	 * null so the next getter rebuilds them.
	 */
	private Date mLocalDateStart;
	private Date mLocalDateEnd;
	/**
	 * Filled only by activate(), and only when the matching source hall name is non-empty;
	 * otherwise the previous value, or null, stays.
	 */
	private String mHallNameStripped;
	private String mHallNameEnStripped;
	private String mHallNameLang3Stripped;
	private String mChatAlias;
	private String mPrename;
	private String mPrenameEn;
	private String mPrenameLang3;

	/**
	 * Clear() gives every core field a default, but the Lang3 fields, mChatAlias and
	 * the ratings stay null.
	 */
	public ExpoProgramItem(String lang) {
		Clear();
		mLang = lang;
	}

	/**
	 * Skips Clear(), so fields keep Java defaults instead: 0 for dates, company and type id, null
	 * for the strings, false for published. Field initializers still give mCalendarEventId -1,
	 * mClassName an empty string, and empty favorite and speaker collections.
	 */
	public ExpoProgramItem(String lang, long id) {
		mId = id;
		mLang = lang;
	}

	public Company getCompany() {
		return mCompany;
	}

	public void setCompany(Company company) {
		mCompany = company;
	}

	private Company mCompany;

	public String getHallNameStripped() {
		return mHallNameStripped;
	}

	public String getHallNameEnStripped() {
		return mHallNameEnStripped;
	}

	/**
	 * Key for the four style getters; setting it to null makes their switch statements throw
	 * NullPointerException.
	 */
	private String mClassName = "";

	public String getClassName() {
		return mClassName;
	}

	public void setClassName(String value) {
		mClassName = value;
	}

	private String mImage;

	public String getImage() {
		return mImage;
	}

	public void setImage(String value) {
		mImage = value;
	}

	public boolean isPublished() {
		return mPublished;
	}

	private String mQuestionsList;

	public String getQuestionsList() {
		return mQuestionsList;
	}

	public void setQuestionsList(String value) {
		mQuestionsList = value;
	}

	/**
	 * Rebuilds mSpeakers from mSpeakersList. Ids missing from the map are skipped, and a repeated
	 * id adds the same speaker twice. For example, "3,5,9" with a map holding 3 and 9 yields two
	 * speakers.
	 */
	public void generateSpeakersArray(HashMap<Integer, Speaker> speakers) {
		mSpeakers.clear();


		try {
			if (!TextUtils.isEmpty(mSpeakersList)) {
				String[] speakers_arr = mSpeakersList.split(",");

				for (String item : speakers_arr) {
					// Throws NumberFormatException on non-digit text, including a space after a
					// comma as in "3, 5". The catch below then leaves the speakers added so far,
					// unsorted.
					Integer speakerId = Integer.valueOf(item);

					if (speakers.containsKey(speakerId))
						mSpeakers.add(speakers.get(speakerId));
				}
			}

			// Comparing rhs to lhs orders speakers by descending orderId; a null orderId throws
			// here and leaves the list unsorted.
			Collections.sort(mSpeakers, new Comparator<Speaker>() {
				@Override
				public int compare(
						Speaker lhs,
						Speaker rhs) {
					return rhs.getOrderId().compareTo(lhs.getOrderId());
				}
			});
		} catch (Exception e) {
			// Every failure in parsing or sorting ends here and is only printed, so the method
			// never throws to its caller.
			e.printStackTrace();
		}
	}

	public ArrayList<Speaker> getSpeakers() {
		return mSpeakers;
	}

	public void setSpeakers(ArrayList<Speaker> speakers) {
		mSpeakers = speakers;
	}

	public void setPublished(boolean value) {
		mPublished = value;
	}

	public HashSet<Long> getFavoriteExpoIds() {
		return mFavoriteExpoIds;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String value) {
		mLink = value;
	}

	public void setFavoriteExpoIds(HashSet<Long> value) {
		mFavoriteExpoIds = value;
	}

	public String getSpeakersList() {
		return mSpeakersList;
	}

	public void setSpeakersList(String value) {
		mSpeakersList = value;
	}

	private String mSpeakersList;

	/**
	 * Passing a null favorite throws NullPointerException when the Boolean is unboxed.
	 */
	public void setFavorite(Long favorite_expo_id, Boolean favorite) {
		if (favorite)
			mFavoriteExpoIds.add(favorite_expo_id);
		else
			mFavoriteExpoIds.remove(favorite_expo_id);
	}

	/**
	 * Clear() resets neither this set nor mSpeakers, so favorites and speakers survive a Clear().
	 */
	private HashSet<Long> mFavoriteExpoIds = new HashSet<>();
	private ArrayList<Speaker> mSpeakers = new ArrayList<>();
	/**
	 * Both this initializer and Clear() set -1.
	 */
	private long mCalendarEventId = -1;

	public long getCalendarEventId() {
		return mCalendarEventId;
	}

	public void setCalendarEventId(long value) {
		mCalendarEventId = value;
	}

	/**
	 * Returns the same cached Date instance on each call until setDateStart() or Clear() resets
	 * the cache.
	 */
	public Date getLocalDateStart() {
		if (mLocalDateStart == null)
			mLocalDateStart = new Date(mDateStart);
		return mLocalDateStart;
	}

	public Date getLocalDateEnd() {
		if (mLocalDateEnd == null)
			mLocalDateEnd = new Date(mDateEnd);
		return mLocalDateEnd;
	}

	/**
	 * Resets the core fields but leaves the Lang3 texts, ratings, chat alias, class name,
	 * questions, company, stripped hall names, favorites and speakers untouched. It also sets
	 * mLang to "RU", which the one-argument constructor then overwrites.
	 */
	public void Clear() {
		mId = -1;
		mExpositionId = -1;
		mDateStart = -1;
		mDateEnd = -1;
		mLocalDateStart = null;
		mLocalDateEnd = null;
		mName = "";
		mNameEn = "";
		mLabels = "";
		mCompanyId = -1;
		mDescription = "";
		mDescriptionEn = "";
		mHallName = "";
		mHallEnName = "";
		mSearchString = "";
		mLink = "";
		mSpeakersList = "";
		mPrename = "";
		mPrenameEn = "";
		mImage = "";
		mCalendarEventId = -1;
		mTypeId = -1;

		mPublished = false;
		mLang = "RU";
	}

	public int getTypeId() {
		return mTypeId;
	}

	public void setTypeId(int value) {
		mTypeId = value;
	}

	private int mTypeId;

	public boolean isFavorite(Long favorite_expo_id) {
		return mFavoriteExpoIds.contains(favorite_expo_id);
	}

	/**
	 * Flips membership: an id already present is removed, any other id is added.
	 */
	public void toggleFavorite(Long favorite_expo_id) {
		if (mFavoriteExpoIds.contains(favorite_expo_id))
			mFavoriteExpoIds.remove(favorite_expo_id);
		else
			mFavoriteExpoIds.add(favorite_expo_id);
	}

	/**
	 * Has to run after the text fields are set. mSearchString and the stripped hall names are not
	 * updated by the setters, only here.
	 */
	public void activate() {
		// Html.fromHtml drops tags from the joined text, so markup such as the hall-name spans
		// does not reach the search string.
		mSearchString =
				Html.fromHtml(mName + mNameEn + mNameLang3 + mLabels + mDescription + mDescriptionEn + mDescriptionLang3 + mHallName + mHallEnName + mHallLang3Name + mPrename + mPrenameEn + mPrenameLang3).toString();

		// The case-insensitive pattern removes spans that hold only digits, or nothing at all. For
		// example, "Hall A<span>2</span>" becomes "Hall A", while a span with letters is kept.
		if (!TextUtils.isEmpty(mHallName))
			mHallNameStripped = mHallName.replaceAll("(?i)<span>(\\d*)</span>", "");

		if (!TextUtils.isEmpty(mHallEnName))
			mHallNameEnStripped = mHallEnName.replaceAll("(?i)<span>(\\d*)</span>", "");

		if (!TextUtils.isEmpty(mHallLang3Name)) {
			mHallNameLang3Stripped = mHallLang3Name.replaceAll("(?i)<span>(\\d*)</span>", "");
		}
	}

	public long getId() {
		return mId;
	}

	public void setId(long value) {
		mId = value;
	}

	public long getExpositionId() {
		return mExpositionId;
	}

	public void setExpositionId(long value) {
		mExpositionId = value;
	}

	public long getDateStart() {
		return mDateStart;
	}

	public void setDateStart(long value) {
		mDateStart = value;
		// Clears the cached Date so getLocalDateStart() rebuilds it from the new value.
		mLocalDateStart = null;
	}

	public long getDateEnd() {
		return mDateEnd;
	}

	public void setDateEnd(long value) {
		mDateEnd = value;
		mLocalDateEnd = null;
	}

	public String getName() {
		return mName;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getNameEn() {
		return mNameEn;
	}

	public void setNameEn(String value) {
		mNameEn = value;
	}

	public String getLabels() {
		return mLabels;
	}

	public void setLabels(String value) {
		mLabels = value;
	}

	public long getCompanyId() {
		return mCompanyId;
	}

	public void setCompanyId(long value) {
		mCompanyId = value;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String value) {
		mDescription = value;
	}

	public String getDescriptionEn() {
		return mDescriptionEn;
	}

	public void setDescriptionEn(String value) {
		mDescriptionEn = value;
	}

	public String getHallName() {
		return mHallName;
	}

	public void setHallName(String value) {
		mHallName = value;
	}

	public String getHallEnName() {
		return mHallEnName;
	}

	public void setHallEnName(String value) {
		mHallEnName = value;
	}

	public String getChatAlias() {
		return mChatAlias;
	}

	public void setChatAlias(String value) {
		mChatAlias = value;
	}

	public String getLang() {
		return mLang;
	}

	public void setLang(String value) {
		mLang = value;
	}

	public String getSearchString() {
		return mSearchString;
	}

	public void setSearchString(String value) {
		mSearchString = value;
	}

	public String getPrename() {
		return mPrename;
	}

	public void setPrename(String value) {
		mPrename = value;
	}

	public String getPrenameEn() {
		return mPrenameEn;
	}

	public void setPrenameEn(String value) {
		mPrenameEn = value;
	}

	/**
	 * Uses the three stripped variants, so it depends on activate() having run first.
	 */
	public String getHallNameStrippedLocalized(AuxManager auxManager) {
		return auxManager.getLocalizedString(mHallNameStripped, mHallNameEnStripped, mHallNameLang3Stripped);
	}

	public String getNameLocalized(AuxManager auxManager) {
		return auxManager.getLocalizedString(mName, mNameEn, mNameLang3);
	}

	public String getPrenameLocalized(AuxManager auxManager) {
		return auxManager.getLocalizedString(mPrename, mPrenameEn, mPrenameLang3);
	}

	public String getHallNameLocalized(AuxManager auxManager) {
		return auxManager.getLocalizedString(mHallName, mHallEnName, mHallLang3Name);
	}

	public String getHallNameLocalizedStripped(AuxManager auxManager) {
		return auxManager.getLocalizedString(mHallNameStripped, mHallEnName, mHallLang3Name);
	}

	public String getDescriptionLocalized(AuxManager auxManager) {
		return auxManager.getLocalizedString(mDescription, mDescriptionEn, mDescriptionLang3);
	}

	/**
	 * mClassName defaults to an empty string, which all four style getters treat as the default
	 * style. -1 here is the int for opaque white.
	 */
	public int getBackgroundColor() {
		switch (mClassName) {
			case "section-operation":
				return Color.parseColor("#232038");
			case "section-block":
				return Color.parseColor("#C24D43");
			case "section-lunch":
				return Color.parseColor("#f7f7f7");
			default:
				return -1;
		}
	}

	/**
	 * A string twin of getTextColor(): white for operation and block items, black for lunch and
	 * every other class.
	 */
	public String getHexColor() {
		switch (mClassName) {
			case "section-operation":
			case "section-block":
				return "#FFFFFF";
			case "section-lunch":
				return "#000000";
			default:
				return "#000000";
		}
	}

	public int getTextColor() {
		switch (mClassName) {
			case "section-operation":
				return Color.parseColor("#FFFFFF");
			case "section-block":
				return Color.parseColor("#FFFFFF");
			case "section-lunch":
				return Color.parseColor("#000000");
			default:
				return Color.BLACK;
		}
	}

	/**
	 * Operation and block items get the white star drawable; lunch and every other class share the
	 * default star drawable.
	 */
	public int getCheckBoxDrawableId() {
		switch (mClassName) {
			case "section-operation":
			case "section-block":
				return R.drawable.checkbox_star_statefull_white;
			case "section-lunch":
				return R.drawable.checkbox_star_statefull;
			default:
				return R.drawable.checkbox_star_statefull;
		}
	}
}
