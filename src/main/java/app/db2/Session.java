/*
 * Holds one program session as a mutable record that callers fill through the setters.
 * buildSearchText then derives a lower-case search string and span-stripped taglines, and
 * resolveSpeakers turns the comma-separated speakersList into Speaker objects. Display code reads
 * the record through the localized getters, which pass three language variants to
 * AppPrefs.localize, and through the section methods, which map className to colors and a star
 * icon. Start and end are kept as millisecond longs, with Date copies built lazily and cleared by
 * the time setters. A separate favorites set of item ids is kept per instance.
 */
package app.db2;

import com.dranomex.cemat_russia.R;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import app.format.AppPrefs;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class Session {

    /**
     * -1 marks an item without an id, and reset restores that value.
     */
    private long itemId = -1;
    private long expositionId;
    /**
     * Both times are milliseconds since the epoch, the unit java.sql.Date takes; startDate and
     * endDate below are caches built from them on demand.
     */
    private long dateStart;
    private long dateEnd;
    private Date startDate;
    private Date endDate;

    private EventCard venue;
    private String name;
    private String nameEn;
    private String labels;
    private long companyId;
    private String description;
    private String descriptionEn;
    private String hallName;
    private String hallEnName;
    private String chatAlias;
    private String searchText;
    private String link;
    private String speakersList;
    private String prename;
    private String prenameEn;
    private String image;

    /**
     * Filled only by resolveSpeakers; getSpeakers hands out this same list, not a copy.
     */
    private ArrayList<Speaker> speakers = new ArrayList<>();
    private long calEventId = -1;
    private Float avgRating;
    private Integer speakerId;
    /**
     * Chooses the branch in the four section methods below; only the three "section-..." values
     * get their own branches.
     */
    private String className;
    private int sortOrder;
    private Float userRating;
    private boolean published = false;
    private String descriptionLang3;
    /**
     * reset also sets this back to "RU", which is why the first constructor assigns region after
     * calling reset.
     */
    private String region = "RU";
    private String questionsList;
    private String ratingComment;
    private String dirs;
    private String nameLang3;
    private String hallLang3Name;
    /**
     * No setters exist for the plain taglines; buildSearchText derives them from the three hall
     * names.
     */
    private String plainTagline;
    private String plainTaglineEn;
    private String plainTaglineLang3;
    private String prenameLang3;

    /**
     * A raw set whose keys setFavorite adds as Long; lookups use equals, so an Integer 5 does not
     * find a stored Long 5.
     */
    private HashSet favorites = new HashSet<>();

    /**
     * reset must run first: it overwrites region with "RU", so swapping the two lines would lose
     * the argument.
     */
    public Session(String region) {
        reset();
        this.region = region;
    }

    /**
     * No reset here, so strings stay null and times, expositionId and companyId stay 0, while the
     * other constructor sets most strings to "" and ids and times to -1.
     */
    public Session(String region, long itemId) {
        this.itemId = itemId;
        this.region = region;
    }

    /**
     * These getters pass the base, En and Lang3 forms of a field to AppPrefs.localize, which picks
     * the one to show.
     */
    public String localizedTitle(AppPrefs prefs) {
        return prefs.localize(name, nameEn, nameLang3);
    }

    public String localizedDescription(AppPrefs prefs) {
        return prefs.localize(description, descriptionEn, descriptionLang3);
    }

    public String localizedHallName(AppPrefs prefs) {
        return prefs.localize(hallName, hallEnName, hallLang3Name);
    }

    public String localizedTaglineShort(AppPrefs prefs) {
        return prefs.localize(plainTagline, hallEnName, hallLang3Name);
    }

    public String localizedPlainTagline(AppPrefs prefs) {
        return prefs.localize(plainTagline, plainTaglineEn, plainTaglineLang3);
    }

    public String localizedPrename(AppPrefs prefs) {
        return prefs.localize(prename, prenameEn, prenameLang3);
    }

    /**
     * True when str equals any of the three hall names, ignoring case. Null names are skipped, and
     * a null str matches nothing because equalsIgnoreCase returns false for null.
     */
    public boolean matchesName(String str) {

        if (hallName != null && hallName.equalsIgnoreCase(str))
            return true;
        else if (hallEnName != null && hallEnName.equalsIgnoreCase(str))
            return true;
        else if (hallLang3Name != null && hallLang3Name.equalsIgnoreCase(str))
            return true;

        return false;
    }

    /**
     * If className was never set, the default case applies. The same applies to the three
     * methods below.
     */
    public String getSectionTextColor() {

        String color;

        // A switch on a null String throws NullPointerException, so null is mapped to "" to fall
        // into the default case.
        switch (className == null ? "" : className) {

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

    /**
     * Same mapping as getSectionTextColor, but as a packed ARGB int. Color.BLACK equals
     * parseColor("#000000"), so lunch and the default give the same value.
     */
    public int getSectionColor() {

        int color;

        switch (className == null ? "" : className) {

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

        switch (className == null ? "" : className) {
            // Pairs with white text from getSectionColor for operation and block; unknown classes
            // get a white background with black text.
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
        switch (className == null ? "" : className) {
            // The white star goes to the two classes whose text color above is white.
            case "section-operation":
            case "section-block":
                icon = R.drawable.checkbox_star_statefull_white;
                break;
            case "section-lunch":
                icon = R.drawable.checkbox_star_statefull;
                break;
            default:
                icon = R.drawable.checkbox_star_statefull;
                break;
        }

        return icon;
    }

    /**
     * Matches only an id stored with an equal Long, as added by setFavorite.
     */
    public boolean isFavorite(Long itemId) {
        return favorites.contains(itemId);
    }

    public void setFavorite(Long itemId, Boolean isFavorite) {
        // isFavorite is unboxed, so passing null throws NullPointerException. Removing an id that
        // is not in the set does nothing.
        if (isFavorite) {
            favorites.add(itemId);
        } else {
            favorites.remove(itemId);
        }
    }

    /**
     * Leaves several fields untouched: detail, speakers, score, weight, className, the Lang3
     * fields and the plain taglines.
     */
    public void reset() {
        // Ids, times and sort order become -1 and strings become "". Since the Date caches are
        // cleared, a later getStartDate builds new Date(-1), one millisecond before the epoch.
        expositionId = -1;
        itemId = -1;
        dateStart = -1;
        dateEnd = -1;
        startDate = null;
        endDate = null;
        published = false;
        name = "";
        nameEn = "";
        prename = "";
        prenameEn = "";
        companyId = -1;
        description = "";
        descriptionEn = "";
        hallName = "";
        hallEnName = "";
        labels = "";
        region = "RU";
        searchText = "";
        link = "";
        speakersList = "";
        sortOrder = -1;
        calEventId = -1;
        image = "";
    }

    public boolean isPublished() {
        return published;
    }

    public void buildSearchText() {

        try {

            // Joined without separators, so name "Expo" and nameEn "Day" give "ExpoDay", and a
            // substring search can match across two fields.
            String searchKey = name + nameEn + nameLang3 + labels +
                    description + descriptionEn + descriptionLang3 +
                    hallName + hallEnName + hallLang3Name +
                    prename + prenameEn + prenameLang3;

            // fromHtml drops tags and decodes entities, for example "<b>Expo</b> &amp; Forum"
            // becomes "Expo & Forum", which is then lower-cased. If anything throws, searchText
            // keeps its previous value.
            searchText = Html.fromHtml(searchKey).toString();
            searchText = searchText.toLowerCase();

        } catch (Exception e) {
            // Failures are only logged, and the tagline derivation below still runs.
            e.printStackTrace();
        }

        // strip numeric <span> markers from the taglines
        if (!TextUtils.isEmpty(hallName))
            plainTagline = hallName.replaceAll("(?i)<span>(\\d*)</span>", "");

        // For each hall name, "Hall A <span>12</span>" becomes "Hall A ". The tag match ignores
        // case, a span with non-digit content is kept, and an empty or null hall name leaves that
        // tagline at its previous value.
        if (!TextUtils.isEmpty(hallEnName))
            plainTaglineEn = hallEnName.replaceAll("(?i)<span>(\\d*)</span>", "");

        if (!TextUtils.isEmpty(hallLang3Name))
            plainTaglineLang3 = hallLang3Name.replaceAll("(?i)<span>(\\d*)</span>", "");
    }

    /**
     * speakersList is a comma-separated list of integers, such as "3,7". Unknown ids are skipped. A
     * token that is not a number, such as "3, 7" with a space, stops the loop and is only logged,
     * leaving a partial list that is not sorted.
     */
    public void resolveSpeakers(HashMap<Integer, Speaker> speakersById) {

        // Cleared first so repeated calls do not append duplicates; if a later step throws, the
        // list keeps what was added before the failure.
        speakers.clear();

        try {

            if (!TextUtils.isEmpty(speakersList)) {

                // split drops trailing empty tokens, so "3,7," gives the tokens 3 and 7. A leading
                // comma yields an empty token, which Integer.valueOf rejects.
                String[] ids = speakersList.split(",");

                for (String str : ids) {

                    Integer id = Integer.valueOf(str);

                    if (speakersById.containsKey(id)) {
                        speakers.add(speakersById.get(id));
                    }
                }

                // Comparing o2 to o1 sorts by descending orderId: orders 1, 4, 2 end up as 4, 2,
                // 1.
                Collections.sort(speakers, (o1, o2) -> o2.getOrderId().compareTo(o1.getOrderId()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeakerId(Integer speakerId) {
        this.speakerId = speakerId;
    }

    public void setHallLang3Name(String hallLang3Name) {
        this.hallLang3Name = hallLang3Name;
    }

    public String getHallLang3Name() {
        return hallLang3Name;
    }

    public long getItemId() {
        return itemId;
    }

    /**
     * Built once from dateStart and then cached. The same Date object is returned each time, so a
     * caller that calls setTime on it changes the cached value.
     */
    public Date getStartDate() {

        if (startDate == null)
            startDate = new Date(dateStart);

        return startDate;
    }

    public Date getEndDate() {

        if (endDate == null)
            endDate = new Date(dateEnd);

        return endDate;
    }

    public void setVenue(EventCard venue) {
        this.venue = venue;
    }

    public void setChatAlias(String key) {
        chatAlias = key;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setExpositionId(long expositionId) {
        this.expositionId = expositionId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Clearing the cache makes the next getStartDate rebuild the Date from the new value.
     */
    public void setStartTime(long startTime) {
        this.dateStart = startTime;
        this.startDate = null;
    }

    /**
     * Clearing the cache makes the next getEndDate rebuild the Date from the new value.
     */
    public void setEndTime(long endTime) {
        this.dateEnd = endTime;
        this.endDate = null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setPrename(String prename) {
        this.prename = prename;
    }

    public void setPrenameEn(String prenameEn) {
        this.prenameEn = prenameEn;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setHallEnName(String hallEnName) {
        this.hallEnName = hallEnName;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setAvgRating(Float avgRating) {
        this.avgRating = avgRating;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSpeakersList(String speakersList) {
        this.speakersList = speakersList;
    }

    public void setCalEventId(long calEventId) {
        this.calEventId = calEventId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setUserRating(Float userRating) {
        this.userRating = userRating;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setDescriptionLang3(String descriptionLang3) {
        this.descriptionLang3 = descriptionLang3;
    }

    public void setQuestionsList(String questionsList) {
        this.questionsList = questionsList;
    }

    public void setRatingComment(String ratingComment) {
        this.ratingComment = ratingComment;
    }

    public void setDirs(String dirs) {
        this.dirs = dirs;
    }

    public void setNameLang3(String nameLang3) {
        this.nameLang3 = nameLang3;
    }

    public String getNameLang3() {
        return nameLang3;
    }

    public void setPrenameLang3(String prenameLang3) {
        this.prenameLang3 = prenameLang3;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getLink() {
        return link;
    }

    /**
     * Changes to the returned list affect this session, and the next resolveSpeakers clears it.
     */
    public ArrayList<Speaker> getSpeakers() {
        return speakers;
    }

    public String getSpeakersList() {
        return speakersList;
    }

    public String getLabels() {
        return labels;
    }

    public String getImage() {
        return image;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public long getDateStart() {
        return dateStart;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getHallName() {
        return hallName;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getPrename() {
        return prename;
    }

    public String getPrenameEn() {
        return prenameEn;
    }

    public String getPrenameLang3() {
        return prenameLang3;
    }

    public String getHallEnName() {
        return hallEnName;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getCalEventId() {
        return calEventId;
    }

    public long getExpositionId() {
        return expositionId;
    }

    public EventCard getVenue() {
        return venue;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Float getUserRating() {
        return userRating;
    }

    public Float getAvgRating() {
        return avgRating;
    }

    public String getDescriptionLang3() {
        return descriptionLang3;
    }

    public String getQuestionsList() {
        return questionsList;
    }

    public String getRatingComment() {
        return ratingComment;
    }

    public String getDirs() {
        return dirs;
    }

    public String getChatAlias() {
        return chatAlias;
    }

    public Integer getSpeakerId() {
        return speakerId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the live set that setFavorite changes.
     */
    public HashSet getFavorites() {
        return favorites;
    }

}
