/*
 * Holds one exhibitor record, which links a company to an exposition. It keeps the stand number,
 * the placement on a hall scheme as a JSON string, an ordering level and the raw text of linked
 * company ids. ExhibitorDao fills the stored fields from the Exhibitors table and then attaches
 * the company EventCard and the category map. The search text is assembled lazily from the stand
 * number and that card. The scheme position is parsed again on every getSchemeId and
 * containsSchemeId call. SchemeObject subclasses it and overrides the id, key, name and search
 * methods.
 */
package app.db2;

import android.text.TextUtils;

import app.format.AppPrefs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Компания на выставке
 */
public class Exhibitor {
    /**
     * Уникальный идентификатор записи
     */
    protected Long rowId;
    /**
     * Уникальный идентификатор компании из Exhibitors
     */
    private long companyId;
    /**
     * Уникальный идентификатор выставки из Exhibitors
     */
    private long expositionId;
    /**
     * Номер зала и стенда компании
     */
    private String spaceNumber;
    /**
     * Координаты положения стенда на схеме в JSON формате
     */
    private String schemePos;
    /**
     * Данные компании
     */
    private EventCard companyInfo;
    /**
     * Категории компании.
     * Ключ - RegistrationCount, значение - множество значений DateTo
     */
    private HashMap categories = new HashMap();
    /**
     * Sort key: ExhibitorDao lists exhibitors by order_level descending, before the company short
     * name.
     */
    private int orderLevel;
    /**
     * Kept as the raw text of the link_company_ids column; nothing here parses it.
     */
    private String linkCompanyIds;
    /**
     * Строка полнотекстового поиска
     */
    private String searchText = "";

    public Exhibitor()
    {
        reset();
    }

    /**
     * Сброс идентификаторов
     */
    public void reset() {
        // -1 marks an id as not yet assigned; Long.valueOf(-1) is unboxed into the primitive
        // field.
        this.expositionId = Long.valueOf(-1);
        this.companyId = Long.valueOf(-1);
    }

    /**
     * Построение строки полнотекстового поиска
     * Переопределяется в наследнике
     */
    public void buildSearchText(){}

    public EventCard getCompanyInfo() {
        return companyInfo;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getExpositionId() {
        return expositionId;
    }

    public Long getRowId() {
        return rowId;
    }

    /**
     * Key that identifies the entry: the company id here, the rowId in SchemeObject.
     */
    public long getCompanyKey() {
        return companyId;
    }

    public String getLinkCompanyIds() {
        return linkCompanyIds;
    }

    public int getOrderLevel(){
        return orderLevel;
    }

    /**
     * Доступ к категориям участника
     */
    public HashMap getCategories() {
        // Returns the live map, not a copy; ExhibitorDao.loadWithCategories clears it and fills it
        // in place.
        return categories;
    }

    /**
     * Извлечение идентификатора схемы из позиции
     */
    public long getSchemeId() {
        // Returns -1 when schemePos is empty, has no scheme_id key or is not valid JSON; for
        // {"scheme_id": 5} the result is 5.
        long schemeId = -1;
        try {
            if (!TextUtils.isEmpty(this.schemePos)) {
                JSONObject scheme = new JSONObject(this.schemePos);
                if (scheme.has("scheme_id")) {
                    schemeId = scheme.getLong("scheme_id");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return schemeId;
    }

    public String getSchemePos() {
        return schemePos;
    }

    public String getSearchText() {
        // The text is cached once it is non-empty, so call this after setCompanyInfo, because
        // later changes to spaceNumber or companyInfo are not picked up. An empty result is
        // rebuilt on every call. For stand A12 the text starts with a12, followed by the company's
        // own search text.
        if (TextUtils.isEmpty(this.searchText)) {
            /*
             * Данные компании добавлены для поиска по названию фирмы.
             * Текст поиска строится один раз и сохраняется для повторного использования
             */
            this.searchText = spaceNumber != null ? spaceNumber.toLowerCase() : "";
            if (this.companyInfo != null)
                this.searchText += this.companyInfo.getSearchText();
        }
        return this.searchText;
    }

    public String getSpaceNumber() {
        return spaceNumber;
    }

    /**
     * Получить имя компании с учетом языковых настроек
     */
    public String getCompanyName(AppPrefs pref) {
        // Null when no company card is attached, as for rows read by ExhibitorDao.fromCursor
        // alone.
        if (companyInfo != null)
            return companyInfo.getDisplaySpeaker(pref);

        return null;
    }

    /**
     * Empty and null both count as no placement, unlike the NOT null check in
     * ExhibitorDao.hasSchemePlacement.
     */
    public boolean hasSchemePos() {
        return !TextUtils.isEmpty(this.schemePos);
    }

    public void setCompanyInfo(EventCard company) {
        this.companyInfo = company;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setExpositionId(long expositionId) {
        this.expositionId = expositionId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setLinkCompanyIds(String linkCompanyIds) {
        this.linkCompanyIds = linkCompanyIds;
    }

    public void setOrderLevel(int orderLevel){
        this.orderLevel = orderLevel;
    }

    public void setSchemePos(String s){
        this.schemePos = s;
    }

    public void setSpaceNumber(String spaceNumber) {
        this.spaceNumber = spaceNumber;
    }

    /**
     * True when schemeId equals the main scheme_id or the scheme_id of any extra island under
     * dop_island, which may be a single object or an array of objects. Ids are read with getString
     * and parsed as int. A parse error or a missing key yields false. Example:
     * {"scheme_id":"3","dop_island":[{"scheme_id":"7"}]} matches 3 and 7.
     */
    public boolean containsSchemeId(long schemeId) {
        try {
            if (!TextUtils.isEmpty(this.schemePos)) {
                JSONObject scheme = new JSONObject(this.schemePos);
                if (scheme.has("scheme_id") && !scheme.isNull("scheme_id") && !TextUtils.isEmpty(scheme.getString("scheme_id"))) {
                    if (Integer.parseInt(scheme.getString("scheme_id")) == schemeId) {
                        return true;
                    }
                    // Islands are checked only when the main scheme_id is present and non-empty.
                    if (scheme.has("dop_island") && !scheme.isNull("dop_island")) {
                        Object island = scheme.get("dop_island");
                        if (island instanceof  JSONObject) {
                            if (Integer.parseInt(((JSONObject)island).getString("scheme_id")) == schemeId) {
                                return true;
                            }
                        } else if (island instanceof JSONArray) {
                            JSONArray islands = (JSONArray) island;
                            for (int index = 0; index < islands.length(); index++) {
                                int id = Integer.parseInt(islands.getJSONObject(index).getString("scheme_id"));
                                if ( id == schemeId) return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used by ExhibitorDao for rows read from the database; it does not call reset, since every id
     * is supplied.
     */
    public Exhibitor(long rowId,long companyId, long expositionId, String spaceNumber, String schemePos, int orderLevel, String linkCompanyIds){
        this.rowId = rowId;
        this.companyId = companyId;
        this.expositionId = expositionId;
        this.spaceNumber = spaceNumber;
        this.schemePos = schemePos;
        this.orderLevel = orderLevel;
        this.linkCompanyIds = linkCompanyIds;
    }
}
