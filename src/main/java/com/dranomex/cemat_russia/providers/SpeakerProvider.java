package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps the "Speakers" table; every read and write goes through the database handle given at
 * construction, and the language only picks the sort column in selectAllByExpoId.
 */
public class SpeakerProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SpeakerProvider(SQLiteDatabase dataBase, String lang) {
        this.mDataBase = dataBase;
        this.mLang = lang;
    }

    /**
     * Добавить (или обновить) докладчика
     *
     * @param speaker Докладчик
     * @return Идентификатор строки
     */
    public long insertOrReplace(Speaker speaker) {
        ContentValues values = buildContentValuesFromSpeaker(speaker);
        // With CONFLICT_REPLACE a row that clashes on a unique key is deleted and inserted again,
        // so columns not in the values come back as their defaults, not as the old data.
        return mDataBase.insertWithOnConflict("Speakers", null, values, mDataBase.CONFLICT_REPLACE);
    }

    /**
     * Выполнить запрос на замену (replace) записи
     *
     * @param speaker Докладчик
     * @return Идентификатор строки
     */
    public long replace(Speaker speaker) {
        ContentValues values = buildContentValuesFromSpeaker(speaker);
        // Same REPLACE conflict rule as insertOrReplace, but SQLiteDatabase.replace returns -1 on
        // error instead of throwing.
        return mDataBase.replace("Speakers", null, values);
    }

    /**
     * Удаляет всех докладчиков
     *
     * @return Кол-во удаленных строк
     */
    public int deleteAll() {
        return mDataBase.delete("Speakers", null, null);
    }

    /**
     * Проверить наличие докладчиков на выставке
     *
     * @return true - есть, false - нет
     */
    public boolean hasSpeakers(long expositionId) {
        // The "cnt" after the table name is a table alias, not a column alias; the count is read
        // by index 0.
        Cursor cursor = mDataBase.rawQuery(//language=SQLite
                "select count(*) from " + "Speakers" + " as cnt where " + "exposition_id" + "= ? " +
                        " AND " + "published" + "= ? ",
                new String[]{String.valueOf(expositionId), "1"});
        // count(*) always yields one row, so moveToFirst is true even when nothing matches; the
        // test against 0 decides the result.
        boolean res = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return res;
    }

    /**
     * Получить докладчика по идентификатору
     *
     * @param id Идентификатор докладчика
     */
    public Speaker selectBySpeakerId(long id) {
        // Only published rows (published = 1) are found; an unpublished speaker with this id gives
        // null.
        Cursor cursor = mDataBase.query("Speakers",
                null,
                "id" + " = ? AND " + "published" + "= ? ",
                new String[]{String.valueOf(id), "1"},
                null, null, "id" + " ASC");
        Speaker speaker = null;
        if (cursor.moveToFirst()) {
            speaker = buildSpeakerFromCursor(cursor);
        }

        cursor.close();
        return speaker;
    }

    /**
     * Проверка пользователя на то, является ли он докладчиком
     *
     * @param userId Идентификатор пользователя
     * @return true - является, false - нет
     */
    public boolean isUserSpeaker(long userId) {
        Cursor cursor = mDataBase.query("Speakers",
                null,
                "user_id" + " = ?",
                new String[]{String.valueOf(userId)},
                null, null, "id" + " ASC");
        // Unlike the other lookups this ignores published, so an unpublished row still marks the
        // user as a speaker.
        boolean res = cursor.moveToFirst() && cursor.getCount() > 0;
        cursor.close();
        return res;
    }

    /**
     * Получить всех докладчиков выставки
     *
     * @param expositionId Выставка
     * @param searchString Строка поиска
     * @param typeId       Тип докладчика
     * @param categoryId   Идентификатор категории
     * @return Список докладчиков
     */
    public ArrayList<Speaker> selectAllByExpoId(long expositionId, String searchString, Integer typeId, Integer categoryId) {

        //Sort order
        String order = "order_id" + " ASC, " + "name" + " ASC";

        //Take correct order if lang = en
        if (mLang.equalsIgnoreCase("en"))
            order = "order_id" + " ASC, " + "name_en" + " ASC";

        Cursor cursor;
        // The search branch filters by type and text, and by category unless categoryId is 0
        // (none), and is taken whenever search text is given. A null typeId or categoryId becomes
        // the string "null" in the arguments.
        if (!TextUtils.isEmpty(searchString)) {
            cursor = mDataBase.query("Speakers",
                    null,
                    "exposition_id" + " = ? " +
                            " AND " + "published" + "= ? " +
                            " AND " + "type_id" + "= ? " +
                            " AND (" + "category_id" + "= ? OR ? = '0')" +
                            " AND " + "search_text" + " like ?",
                    new String[]{String.valueOf(expositionId), "1", String.valueOf(typeId), String.valueOf(categoryId), String.valueOf(categoryId), "%" + searchString + "%"},
                    null, null, order);
        } else {
            // Without search text, rows are matched exactly on type and
            // category.
            cursor = mDataBase.query("Speakers",
                    null,
                    "exposition_id" + " = ?" +
                            " AND " + "published" + "= ? " +
                            " AND " + "type_id" + "= ? " +
                            " AND " + "category_id" + "= ? ",
                    new String[]{String.valueOf(expositionId), "1", String.valueOf(typeId), String.valueOf(categoryId)},
                    null, null, order);
        }

        ArrayList<Speaker> listItems = new ArrayList<>();

        // The do/while needs the moveToFirst check; an empty result gives an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                Speaker speaker = buildSpeakerFromCursor(cursor);
                listItems.add(speaker);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return listItems;
    }

    public HashMap<Integer, Speaker> selectAllMap() {
        // No filter on exposition or published, so the map holds every stored speaker.
        Cursor cursor = mDataBase.query("Speakers",
                null,
                null,
                null,
                null, null, "order_id" + ", " + "name");

        HashMap<Integer, Speaker> speakers = new HashMap<>();

        if (cursor.moveToFirst()) {
            do {
                Speaker speaker = buildSpeakerFromCursor(cursor);
                // Keyed by id; if two rows shared an id the later one in order_id, name order
                // would win.
                speakers.put(speaker.getId(), speaker);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return speakers;
    }


    /**
     * Создать объект Speaker из cursor
     *
     * @param cursor Cursor полученный на основе запроса к таблице Speakers
     * @return Заполненный Speaker
     */
    private Speaker buildSpeakerFromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a missing column and the read then throws, so the query
        // must select all columns (null projection).
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int expositionId = cursor.getInt(cursor.getColumnIndex("exposition_id"));
        String name = (cursor.getString(cursor.getColumnIndex("name")));
        String nameEn = (cursor.getString(cursor.getColumnIndex("name_en")));
        String description = (cursor.getString(cursor.getColumnIndex("description")));
        String descriptionEn = (cursor.getString(cursor.getColumnIndex("description_en")));
        String image = (cursor.getString(cursor.getColumnIndex("image")));
        int orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        // Only the stored value 1 counts as true; any other number, or NULL read as 0, gives
        // false.
        boolean published = cursor.getInt(cursor.getColumnIndex("published")) == 1;
        int type_id = cursor.getInt(cursor.getColumnIndex("type_id"));
        int category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
        String nameLang3 = cursor.getString(cursor.getColumnIndex("name_lang3"));
        String descriptionLang3 = cursor.getString(cursor.getColumnIndex("description_lang3"));
        int countryId = cursor.getInt(cursor.getColumnIndex("country_id"));
        boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;

        Speaker speaker = new Speaker();
        speaker.setId(id);
        speaker.setExpositionId(expositionId);
        speaker.setName(name);
        speaker.setNameEn(nameEn);
        speaker.setNameLang3(nameLang3);
        speaker.setDescription(description);
        speaker.setDescriptionEn(descriptionEn);
        speaker.setDescriptionLang3(descriptionLang3);
        speaker.setImage(image);
        speaker.setOrderId(orderId);
        speaker.setUserId(userId);
        speaker.setPublished(published);
        speaker.setTypeId(type_id);
        speaker.setCategoryId(category_id);
        speaker.setCountryId(countryId);
        speaker.setFavorite(isFavorite);
        return speaker;
    }

    /**
     * Создать ContentValues из объекта Speaker (для insert или update запросов)
     *
     * @param speaker Модель Speaker
     * @return Заполненные ContentValues на основе Speaker
     */
    private ContentValues buildContentValuesFromSpeaker(Speaker speaker) {
        ContentValues values = new ContentValues();

        values.put("id", speaker.getId());
        values.put("exposition_id", speaker.getExpositionId());
        values.put("name", speaker.getName());
        values.put("name_en", speaker.getNameEn());
        values.put("name_lang3", speaker.getNameLang3());
        values.put("description", speaker.getDescription());
        values.put("description_en", speaker.getDescriptionEn());
        values.put("description_lang3", speaker.getDescriptionLang3());
        values.put("image", speaker.getImage());
        values.put("order_id", speaker.getOrderId());
        // search_text is written from getSearchString but never read back into Speaker; it exists
        // only for the LIKE filter.
        values.put("search_text", speaker.getSearchString());
        values.put("user_id", speaker.getUserId());
        // ContentValues stores a Boolean as 1 or 0 in SQLite, which matches the "= 1" checks on
        // read.
        values.put("published", speaker.isPublished());
        values.put("category_id", speaker.getCategoryId());
        values.put("type_id", speaker.getTypeId());
        values.put("country_id", speaker.getCountryId());
        values.put("is_favorite", speaker.isFavorite());


        return values;
    }
}
