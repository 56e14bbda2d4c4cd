/*
 * Reads and writes form-field rows of the Ankets table through a SQLiteDatabase supplied by the
 * caller. Rows become ScanItem objects in readFormField and go back to the table through
 * toContentValues with replace-on-conflict, so the two methods must name the same columns. Both
 * getFieldsMap and getFields filter by exposition, sort by the ordering column ascending and pass
 * every cursor row through readFormField. The map version also drops form-name rows and speclabel
 * rows, and it drops hidden rows unless the legacy schema flag is set.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.config.FeatureFlags;
import app.form2.QuestionType;

public class FormFieldRepository {
    /**
     * Database handle supplied by the caller and used by every query, insert and delete below.
     */
    private SQLiteDatabase db;
    private String language;

    public FormFieldRepository(SQLiteDatabase db, String language) {
        this.db = db;
        this.language = language;
    }

    /**
     * Maps one Ankets row to a ScanItem. It throws on a missing column and calls release() after
     * all setters have run.
     */
    private ScanItem readFormField(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long expositionId = cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String titleEn = cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
        String titleLang3 = cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        int directory = cursor.getInt(cursor.getColumnIndexOrThrow("directory_id"));
        int required = cursor.getInt(cursor.getColumnIndexOrThrow("required"));
        int isOther = cursor.getInt(cursor.getColumnIndexOrThrow("isother"));
        int srHide = cursor.getInt(cursor.getColumnIndexOrThrow("sr_hide"));
        String localTitle = cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));
        int ordering = cursor.getInt(cursor.getColumnIndexOrThrow("ordering"));
        int srFormid = cursor.getInt(cursor.getColumnIndexOrThrow("sr_formid"));
        String rules = cursor.getString(cursor.getColumnIndexOrThrow("sr_mapping_rules"));
        String mask = cursor.getString(cursor.getColumnIndexOrThrow("mask"));

        // The constructor receives the columns from _id through directory_id. Every remaining
        // column is applied through the setters that follow.
        ScanItem item = new ScanItem(id, expositionId, name, title, titleEn, titleLang3, type, directory);
        // The field's values sit in ScanItem under the names RawGetAnket.toAnket fills: required
        // in selected, ordering in count, sr_formid in level, sr_mapping_rules in barcode, isother
        // in printed, sr_hide in paid and mask in title.
        item.setSelected(required == 1 );
        item.setTitleLang3(localTitle);
        item.setOrdering(ordering);
        item.setSrFormid(srFormid);
        item.setSrMappingRules(rules);
        item.setPrinted(isOther == 1);
        item.setPaid(srHide == 1);
        item.setMask(mask);
        item.release();

        return item;
    }

    /**
     * Builds the column map that insertField writes, using the same column names readFormField
     * reads, so a saved item reads back with the same values.
     */
    private ContentValues toContentValues(ScanItem item) {
        ContentValues values = new ContentValues();
        // A negative id such as -1 leaves _id out of the values, so the insert carries no _id of
        // its own to conflict on.
        if(item.getExhibitorId() >= 0) {
            values.put("_id", item.getExhibitorId());
        }
        values.put("exposition_id", item.getExpositionId());
        values.put("name", item.getName());
        values.put("title", item.getTitle());
        values.put("title_en", item.getTitleEn());
        values.put("title_lang3", item.getTitleLang3());
        values.put("type", item.getType());
        values.put("directory_id", item.getDirectoryId());
        values.put("required", item.isSelected() ? 1 : 0);
        values.put("isother", item.isPrinted() ? 1 : 0);
        values.put("sr_hide", item.isPaid() ? 1 : 0);
        // title_lang3 is put a second time with the same getter, and this put replaces the first
        // one.
        values.put("title_lang3", item.getTitleLang3());
        values.put("ordering", item.getOrdering());
        values.put("sr_formid", item.getSrFormid());
        values.put("sr_mapping_rules", item.getSrMappingRules());
        values.put("mask", item.getMask());

        return values;
    }

    /**
     * Removes every Ankets row for all expositions, because the where clause is null.
     */
    public int deleteAll() {
        return db.delete( "Ankets", null, null);
    }

    /**
     * The id is bound as a string argument rather than spliced into the SQL. The count of removed
     * rows is discarded.
     */
    public void deleteByExposition(long expositionId){
        db.delete(
                "Ankets",
                "exposition_id" + " = ?",
                new String[]{String.valueOf(expositionId)});
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique key such as _id is deleted and
     * inserted again with these values instead of failing. The result is the new row id, or -1 on
     * error.
     */
    public long insertField(ScanItem scanItem) {
        ContentValues scanItemContentValues = toContentValues(scanItem);
        return db.insertWithOnConflict(
                "Ankets",
                null, scanItemContentValues,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns the fields keyed by ScanItem id, in ascending ordering, because LinkedHashMap keeps
     * insertion order. SQLite LIKE ignores ASCII case, so names containing SpecLabel or SPECLABEL
     * are excluded as well. Outside the legacy schema, only rows with sr_hide = 0 survive.
     */
    public LinkedHashMap getFieldsMap(long expositionId) {
        Cursor cursor = FeatureFlags.isLegacySchema()
                ? db.query(
                    "Ankets",
                    null, //все поля
                    "exposition_id" + " = ? AND " +//ИД выставки
                    "type" + " != ? AND " + //исключаем строки с типом "название формы"
                    "name" + " NOT LIKE " + "'%speclabel%'",  //исключаем строки со спецлейблами
                    new String[] {String.valueOf(expositionId), String.valueOf(QuestionType.formname.getCode())},  //ИД выставки, тип вопроса
                    null, null,//group by, having
                    "ordering" + " ASC") //order by

                : db.query(
                "Ankets",
                null, //все поля
                "exposition_id" + " = ? AND " +//ИД выставки
                        "type" + " != ? AND " + //исключаем строки с типом "название формы"
                        "name" + " NOT LIKE " + "'%speclabel%'"  +//исключаем строки со спецлейблами
                        " AND " + "sr_hide" + " = ?",//исключаем скрытые поля
                new String[] {                                    //аргументы
                        String.valueOf(expositionId),
                        String.valueOf(QuestionType.formname.getCode()),
                        "0"
                },
                null, null,//group by, having
                "ordering" + " ASC"); //order by

        LinkedHashMap<Long, ScanItem>  itemsMap = new LinkedHashMap<>();
        // moveToFirst returns false on an empty result, so an empty map is returned without
        // reading any row.
        if (cursor.moveToFirst()) {
            do {
                ScanItem formField = readFormField(cursor);
                // If two rows share an id, the later row replaces the earlier value but keeps the
                // earlier position in the map.
                itemsMap.put(formField.getExhibitorId(), formField);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return itemsMap;
    }

    /**
     * With withDir set, only rows whose directory_id is above 0 are returned. Otherwise every row
     * of the exposition comes back, including form-name, speclabel and hidden rows. Both branches
     * sort by ordering ascending.
     */
    public ArrayList getFields(long expositionId, boolean withDir) {
        Cursor cursor = withDir
                ? db.query(
                    "Ankets",
                    null, //все поля
                    "exposition_id" + " = ? AND " + //ИД выставки
                    "directory_id" + " > ? ", //поле ID словаря не нулевое
                    new String[]{
                        String.valueOf(expositionId),//аргументы для прошлой строки
                        String.valueOf(0)
                    },
                    null, null, //group by, having
                    "ordering" + " ASC")//параметры сортировки

                : db.query("Ankets", null,// select * from
                    "exposition_id" + " = ?",//where exposition_id = ?
                    new String[] { String.valueOf(expositionId) },//аргументы для предыдущей строки
                    null, null,//group by, having
                    "ordering" + " ASC");//order by

        ArrayList scanItemList = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                ScanItem formField = readFormField(cursor);
                scanItemList.add(formField);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return scanItemList;
    }
}
