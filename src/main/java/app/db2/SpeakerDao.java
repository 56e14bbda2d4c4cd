/*
 * Reads and writes Speaker rows in the SQLite table Speakers through the database handle given at
 * construction. toContentValues and fromCursor map a Speaker to columns and back, and all writes
 * and row reads go through them. getSpeakers, getSpeakerById and hasPublishedSpeakers only count
 * rows with published = 1, while getSpeakersById and hasSpeakersForUser also include unpublished
 * rows. lang only selects the name column that getSpeakers sorts by, and every query closes its
 * cursor before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.FeatureFlags;

public class SpeakerDao {

    private SQLiteDatabase db;
    /**
     * Compared case-insensitively with "en"; any other value sorts by the name column.
     */
    private String lang;

    public SpeakerDao(SQLiteDatabase db, String lang) {
        this.db = db;
        this.lang = lang;
    }

    private ContentValues toContentValues(Speaker speaker) {

        ContentValues values = new ContentValues();

        values.put("id", speaker.getId());
        values.put("exposition_id", speaker.getExpositionId());
        values.put("name", speaker.getName());
        values.put("name_en", speaker.getNameEn());
        values.put("name_lang3", speaker.getNameLang3());
        values.put("description", speaker.getDescriptionRu());
        values.put("description_en", speaker.getDescriptionEn());
        values.put("description_lang3", speaker.getDescriptionLang3());
        values.put("image", speaker.getImage());
        values.put("order_id", speaker.getOrderId());
        // Written here but not read back by fromCursor, so loaded speakers do not get this value.
        values.put("search_text", speaker.getSearchText());
        values.put("user_id", speaker.getUserId());
        // Booleans are stored as 1 or 0, which fromCursor turns back into booleans with == 1.
        values.put("published", speaker.isPublished());
        values.put("category_id", speaker.getCategoryId());
        values.put("type_id", speaker.getTypeId());
        values.put("country_id", speaker.getCountryId());
        // The is_favorite column carries the speaker's visible flag, and fromCursor maps it back
        // through setVisible.
        values.put("is_favorite", speaker.isVisible());

        return values;
    }

    private Speaker fromCursor(Cursor c) {

        // getColumnIndexOrThrow throws if a column is absent, so callers must select every column;
        // all of them pass null, which selects all columns.
        int id = c.getInt(c.getColumnIndexOrThrow("id"));
        int exposition_id = c.getInt(c.getColumnIndexOrThrow("exposition_id"));
        String name = c.getString(c.getColumnIndexOrThrow("name"));
        String name_en = c.getString(c.getColumnIndexOrThrow("name_en"));
        String description = c.getString(c.getColumnIndexOrThrow("description"));
        String description_en = c.getString(c.getColumnIndexOrThrow("description_en"));
        String image = c.getString(c.getColumnIndexOrThrow("image"));
        int order_id = c.getInt(c.getColumnIndexOrThrow("order_id"));
        int user_id = c.getInt(c.getColumnIndexOrThrow("user_id"));
        boolean published = c.getInt(c.getColumnIndexOrThrow("published")) == 1;
        int type_id = c.getInt(c.getColumnIndexOrThrow("type_id"));
        int category_id = c.getInt(c.getColumnIndexOrThrow("category_id"));
        String name_lang3 = c.getString(c.getColumnIndexOrThrow("name_lang3"));
        String description_lang3 = c.getString(c.getColumnIndexOrThrow("description_lang3"));
        int country_id = c.getInt(c.getColumnIndexOrThrow("country_id"));
        boolean is_favorite = c.getInt(c.getColumnIndexOrThrow("is_favorite")) == 1;

        Speaker speaker = new Speaker();

        speaker.setId(id);
        speaker.setExpositionId(exposition_id);
        speaker.setName(name);
        speaker.setNameEn(name_en);
        speaker.setNameLang3(name_lang3);
        speaker.setDescriptionRu(description);
        speaker.setDescriptionEn(description_en);
        speaker.setDescriptionLang3(description_lang3);
        speaker.setImage(image);
        speaker.setOrderId(order_id);
        speaker.setUserId(user_id);
        speaker.setPublished(published);
        speaker.setTypeId(type_id);
        speaker.setCategoryId(category_id);
        speaker.setCountryId(country_id);
        speaker.setVisible(is_favorite);

        return speaker;
    }

    public int deleteAll() {
        // A null where clause removes every row; the return value is the number of rows deleted.
        return db.delete("Speakers", null, null);
    }

    public boolean hasPublishedSpeakers(long exposition_id) {

        // count(*) always yields one row, so the result only depends on whether the count is above
        // 0.
        String query = "select count(*) from Speakers as cnt where exposition_id= ? " +
                " AND published= ? ";
        String args[] = {String.valueOf(exposition_id), "1"};

        Cursor cursor = db.rawQuery(query, args);

        boolean result = cursor.moveToFirst() && cursor.getInt(0) > 0;

        cursor.close();

        return result;
    }

    public long insertSpeaker(Speaker speaker) {

        ContentValues values = toContentValues(speaker);

        // A row that clashes on a unique or primary key is deleted and the new one inserted. The
        // return value is the new row id, or -1 on error.
        return db.insertWithOnConflict("Speakers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean hasSpeakersForUser(long user_id) {

        String where = "user_id = ?";

        String[] args = new String[]{String.valueOf(user_id)};

        Cursor cursor = db.query("Speakers", null, where, args, null, null, "id ASC");

        // True when at least one row has this user_id, whether published or not.
        boolean result = cursor.moveToFirst() && cursor.getCount() > 0;

        cursor.close();

        return result;
    }

    public long replaceSpeaker(Speaker speaker) {

        ContentValues values = toContentValues(speaker);

        // SQLiteDatabase.replace has the same replace-on-conflict effect as insertSpeaker.
        return db.replace("Speakers", null, values);
    }

    public ArrayList<Speaker> getSpeakers(long exposition_id, String search, Integer speaker_type_id, Integer speaker_category_id) {

        String sortBy;

        if (FeatureFlags.isSortByNameOnly()) {
            // Example: lang "EN" with the flag off gives "order_id ASC, name_en ASC"; with the
            // flag on, only the name column is used.
            sortBy = lang.equalsIgnoreCase("en") ? "name_en ASC" : "name ASC";
        } else {
            sortBy = lang.equalsIgnoreCase("en") ? "order_id ASC, name_en ASC" : "order_id ASC, name ASC";
        }

        Cursor cursor;

        // With a search term the category filter is dropped and only type applies. The term is
        // wrapped as "%ann%", so any search_text containing it matches, and % or _ inside the term
        // act as wildcards.
        if (!TextUtils.isEmpty(search)) {
            String where = "exposition_id = ? " +
                    " AND published= ? " +
                    " AND type_id= ? " +
                    " AND search_text like ?";
            // String.valueOf turns a null Integer id into the text "null", which is what gets
            // bound.
            String[] args = new String[]{String.valueOf(exposition_id), "1", String.valueOf(speaker_type_id), "%" + search + "%"};
            cursor = db.query("Speakers", null, where, args, null, null, sortBy);
        } else {
            String where = "exposition_id = ?" +
                    " AND published= ? " +
                    " AND type_id= ? " +
                    " AND category_id= ? ";
            String[] args = new String[]{String.valueOf(exposition_id), "1",
                    String.valueOf(speaker_type_id), String.valueOf(speaker_category_id)};
            cursor = db.query("Speakers", null, where, args, null, null, sortBy);
        }

        ArrayList<Speaker> speakers = new ArrayList<>();

        // An empty result gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                speakers.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return speakers;
    }

    /**
     * Includes unpublished rows. A later row with the same id overwrites an earlier one, and the
     * sort order is lost in the HashMap. The result has the shape Session.resolveSpeakers takes.
     */
    public HashMap<Integer, Speaker> getSpeakersById() {

        String sortBy = "order_id, name";

        Cursor cursor = db.query("Speakers", null, null, null, null, null, sortBy);

        HashMap<Integer, Speaker> speakers = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                Speaker speaker = fromCursor(cursor);
                speakers.put(speaker.getId(), speaker);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return speakers;
    }

    /**
     * Returns null when no row has this id or the row is not published.
     */
    public Speaker getSpeakerById(long id) {

        Speaker speaker = null;

        String where = "id = ? AND published= ? ";
        String[] args = new String[]{String.valueOf(id), "1"};

        Cursor cursor = db.query("Speakers", null, where, args, null, null, "id ASC");

        if (cursor.moveToFirst())
            speaker = fromCursor(cursor);

        cursor.close();

        return speaker;
    }
}
