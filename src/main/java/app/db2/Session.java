package app.db2;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import app.format.AppPrefs;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A program session: titles, taglines and keywords in a default, English and third language, plus
 * time range, section styling and resolved speakers.
 */
public class Session {

    private long itemId = -1;
    private long createdAt;
    private long startTime;
    private long endTime;
    private Date startDate;
    private Date endDate;

    private EventCard venue;
    private String titleRu;
    private String titleEn;
    private String place;
    private long version;
    private String keywords;
    private String keywordsEn;
    private String tagline;
    private String taglineEn;
    private String searchKey;
    private String searchText;
    private String caption;
    private String speakerIds;
    private String nameEn;
    private String nameLang3;
    private String subtitle;

    private ArrayList<Speaker> speakers = new ArrayList<>();
    private long rank = -1;
    private Float score;
    private Integer speakerId;
    private String sectionType;
    private int sortOrder;
    private Float weight;
    private boolean selected = false;
    private String detail;
    private String region = "RU";
    private String bio;
    private String photo;
    private String label;
    private String titleLang3;
    private String taglineLang3;
    private String plainTagline;
    private String plainTaglineEn;
    private String plainTaglineLang3;
    private String detailLang3;

    private HashSet favorites = new HashSet<>();

    public Session(String region) {
        // reset() runs before region is set, because reset() sets region to "RU" and would
        // otherwise overwrite the argument. The second constructor skips reset(), so its strings
        // start as null.
        reset();
        this.region = region;
    }

    public Session(String region, long itemId) {
        this.itemId = itemId;
        this.region = region;
    }

    public String localizedTitle(AppPrefs prefs) {
        return prefs.localize(titleRu, titleEn, titleLang3);
    }

    public String localizedKeywords(AppPrefs prefs) {
        // The third-language slot takes detail, not a keywords field, and buildSearchText includes
        // detail in the searchable text.
        return prefs.localize(keywords, keywordsEn, detail);
    }

    public String localizedTagline(AppPrefs prefs) {
        return prefs.localize(tagline, taglineEn, taglineLang3);
    }

    public String localizedTaglineShort(AppPrefs prefs) {
        // This mixes the plain default tagline with the English and third-language taglines that
        // still contain markup.
        return prefs.localize(plainTagline, taglineEn, taglineLang3);
    }

    public String localizedPlainTagline(AppPrefs prefs) {
        return prefs.localize(plainTagline, plainTaglineEn, plainTaglineLang3);
    }

    public String localizedDetail(AppPrefs prefs) {
        // nameEn, nameLang3 and detailLang3 hold the prename in the default language, English and
        // the third language.
        return prefs.localize(nameEn, nameLang3, detailLang3);
    }

    public boolean matchesName(String str) {

        if (tagline != null && tagline.equalsIgnoreCase(str))
            return true;
        else if (taglineEn != null && taglineEn.equalsIgnoreCase(str))
            return true;
        else if (taglineLang3 != null && taglineLang3.equalsIgnoreCase(str))
            return true;

        return false;
    }

    /**
     * If sectionType was never set, the default case applies. The same applies to the three
     * methods below.
     */
    public String getSectionTextColor() {

        String color;

        switch (sectionType == null ? "" : sectionType) {

            case "section-operation":
            case "section-block":
                color = "#FFFFFF";
                break;
            case "section-lunch":
                color = "#000000";
                break;
            default:
                color = "#000000";
                break;
        }

        return color;
    }

    public int getSectionColor() {

        int color;

        switch (sectionType == null ? "" : sectionType) {

            case "section-operation":
                color = Color.parseColor("#FFFFFF");
                break;
            case "section-block":
                color = Color.parseColor("#FFFFFF");
                break;
            case "section-lunch":
                color = Color.parseColor("#000000");
                break;
            default:
                color = Color.BLACK;
                break;
        }

        return color;
    }

    public int getSectionBackground() {

        int color;

        switch (sectionType == null ? "" : sectionType) {
            case "section-operation":
                color = Color.parseColor("#232038");
                break;
            case "section-block":
                color = Color.parseColor("#C24D43");
                break;
            case "section-lunch":
                color = Color.parseColor("#f7f7f7");
                break;
            default:
                color = Color.WHITE;
                break;

        }

        return color;
    }

    public int getSectionIcon() {

        int icon;

        // drawable resource ids
        switch (sectionType == null ? "" : sectionType) {
            case "section-operation":
            case "section-block":
                // Fixed drawable resource ids. Resource ids can change between builds, so these
                // must match the generated R values.
                icon = 2131231328;
                break;
            case "section-lunch":
                icon = 2131231326;
                break;
            default:
                icon = 2131231326;
                break;
        }

        return icon;
    }

    /**
     * favorites is a raw HashSet, so callers must pass Long values for contains and remove to
     * match what was added.
     */
    public boolean isFavorite(Long itemId) {
        return favorites.contains(itemId);
    }

    public void setFavorite(Long itemId, Boolean isFavorite) {
        // A null isFavorite throws NullPointerException during unboxing.
        if (isFavorite) {
            favorites.add(itemId);
        } else {
            favorites.remove(itemId);
        }
    }

    /**
     * Leaves several fields untouched: detail, speakers, score, weight, sectionType, the Lang3
     * fields and the plain taglines.
     */
    public void reset() {
        createdAt = -1;
        itemId = -1;
        startTime = -1;
        endTime = -1;
        startDate = null;
        endDate = null;
        selected = false;
        titleRu = "";
        titleEn = "";
        nameEn = "";
        nameLang3 = "";
        version = -1;
        keywords = "";
        keywordsEn = "";
        tagline = "";
        taglineEn = "";
        place = "";
        region = "RU";
        searchText = "";
        caption = "";
        speakerIds = "";
        sortOrder = -1;
        rank = -1;
        subtitle = "";
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Call after setting the text fields. Null fields are concatenated as the literal "null", so
     * "null" ends up in the searchable text. Html.fromHtml strips markup before lowercasing.
     */
    public void buildSearchText() {

        try {

            String searchKey = titleRu + titleEn + titleLang3 + place +
                    keywords + keywordsEn + detail +
                    tagline + taglineEn + taglineLang3 +
                    nameEn + nameLang3 + detailLang3;

            searchText = Html.fromHtml(searchKey).toString();
            searchText = searchText.toLowerCase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // strip numeric <span> markers from the taglines
        if (!TextUtils.isEmpty(tagline))
            plainTagline = tagline.replaceAll("(?i)<span>(\\d*)</span>", "");

        if (!TextUtils.isEmpty(taglineEn))
            plainTaglineEn = taglineEn.replaceAll("(?i)<span>(\\d*)</span>", "");

        if (!TextUtils.isEmpty(taglineLang3))
            plainTaglineLang3 = taglineLang3.replaceAll("(?i)<span>(\\d*)</span>", "");
    }

    /**
     * speakerIds is a comma-separated list of integers, such as "3,7". Unknown ids are skipped. A
     * token that is not a number, such as "3, 7" with a space, stops the loop and is only logged,
     * leaving a partial list that is not sorted.
     */
    public void resolveSpeakers(HashMap<Integer, Speaker> speakersById) {

        speakers.clear();

        try {

            if (!TextUtils.isEmpty(speakerIds)) {

                String[] ids = speakerIds.split(",");

                for (String str : ids) {

                    Integer id = Integer.valueOf(str);

                    if (speakersById.containsKey(id)) {
                        speakers.add(speakersById.get(id));
                    }
                }

                // Sorts by type id in descending order. A speaker with a null getTypeId() throws
                // here and is caught, leaving the list unsorted.
                Collections.sort(speakers, (o1, o2) -> o2.getTypeId().compareTo(o1.getTypeId()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeakerId(Integer speakerId) {
        this.speakerId = speakerId;
    }

    public void setTaglineLang3(String taglineLang3) {
        this.taglineLang3 = taglineLang3;
    }

    public String getTaglineLang3() {
        return taglineLang3;
    }

    public long getItemId() {
        return itemId;
    }

    public Date getStartDate() {

        // Built lazily from startTime and cached. setStartTime clears the cache so it is rebuilt.
        if (startDate == null)
            startDate = new Date(startTime);

        return startDate;
    }

    public Date getEndDate() {

        if (endDate == null)
            endDate = new Date(endTime);

        return endDate;
    }

    public void setVenue(EventCard venue) {
        this.venue = venue;
    }

    public void setSearchKey(String key) {
        searchKey = key;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.startDate = null;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        this.endDate = null;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setKeywordsEn(String keywordsEn) {
        this.keywordsEn = keywordsEn;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setTitleRu(String title) {
        this.titleRu = title;
    }

    public void setTitleEn(String title) {
        this.titleEn = title;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameLang3(String nameLang3) {
        this.nameLang3 = nameLang3;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setTaglineEn(String taglineEn) {
        this.taglineEn = taglineEn;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setSpeakerIds(String speakerIds) {
        this.speakerIds = speakerIds;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitleLang3(String titleLang3) {
        this.titleLang3 = titleLang3;
    }

    public String getTitleLang3() {
        return titleLang3;
    }

    public void setDetailLang3(String detailLang3) {
        this.detailLang3 = detailLang3;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getCaption() {
        return caption;
    }

    public ArrayList<Speaker> getSpeakers() {
        return speakers;
    }

    public String getSpeakerIds() {
        return speakerIds;
    }

    public String getPlace() {
        return place;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getKeywordsEn() {
        return keywordsEn;
    }

    public String getTagline() {
        return tagline;
    }

    public String getTitleRu() {
        return titleRu;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameLang3() {
        return nameLang3;
    }

    public String getDetailLang3() {
        return detailLang3;
    }

    public String getTaglineEn() {
        return taglineEn;
    }

    public long getVersion() {
        return version;
    }

    public long getRank() {
        return rank;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public EventCard getVenue() {
        return venue;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Float getWeight() {
        return weight;
    }

    public Float getScore() {
        return score;
    }

    public String getDetail() {
        return detail;
    }

    public String getBio() {
        return bio;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLabel() {
        return label;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public Integer getSpeakerId() {
        return speakerId;
    }

    public String getSectionType() {
        return sectionType;
    }

    public HashSet getFavorites() {
        return favorites;
    }

}
