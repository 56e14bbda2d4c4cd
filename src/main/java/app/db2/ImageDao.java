/*
 * Reads and writes rows of the MobAppImages table as MediaFile objects, using a SQLiteDatabase
 * supplied by the caller. toContentValues and fromCursor convert between a MediaFile and a row,
 * and every write and list query below goes through one of them. Except listAll, the queries keep
 * only rows whose trash column is 0, filter by exposition_id and/or type_id, and sort by order_id
 * ascending, then _id descending. listUntrashedType5 also drops repeated links, and the has...
 * methods run count(*) and report whether it is above zero.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class ImageDao {
    private String tableName;
    private SQLiteDatabase db;

    public ImageDao(final SQLiteDatabase db, final String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    private ContentValues toContentValues(final MediaFile item) {
        final ContentValues cv = new ContentValues();
        // A zero or negative id leaves _id out of the row, so the insert carries no explicit key.
        if (item.getId() > 0) {
            cv.put("_id", item.getId());
        }
        cv.put("exposition_id", item.getExpositionId());
        cv.put("type_id", item.getTypeId());
        cv.put("order_id", item.getOrderId());
        cv.put("title", item.getTitle());
        cv.put("title_en", item.getTitleEn());
        cv.put("title_lang3", item.getTitleLang3());
        cv.put("image", item.getImage());
        cv.put("image_en", item.getImageEn());
        cv.put("image_lang3", item.getImageLang3());
        cv.put("link", item.getLink());
        cv.put("trash", item.getTrash());
        cv.put("action_col", item.getActionCol());
        cv.put("goto_link", item.getGotoLink());
        cv.put("goto_id", item.getGotoId());
        cv.put("goto_news_id", item.getGotoNewsId());
        cv.put("goto_program_id", item.getGotoProgramId());

        return cv;
    }

    /**
     * Reads the current row by column name without moving the cursor; the title column goes to
     * setTitle and the link column to setLink. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing.
     */
    private MediaFile fromCursor(final Cursor c) {
        final int cId = c.getInt(c.getColumnIndexOrThrow("_id"));
        final long exposition_id =
            c.getLong(c.getColumnIndexOrThrow("exposition_id"));
        final int type_id =
            c.getInt(c.getColumnIndexOrThrow("type_id"));

        final int order_id =
            c.getInt(c.getColumnIndexOrThrow("order_id"));
        final String caption =
            c.getString(c.getColumnIndexOrThrow("title"));
        final String title_en =
            c.getString(c.getColumnIndexOrThrow("title_en"));
        final String title_lang3 =
            c.getString(c.getColumnIndexOrThrow("title_lang3"));
        final String image =
            c.getString(c.getColumnIndexOrThrow("image"));
        final String image_en =
            c.getString(c.getColumnIndexOrThrow("image_en"));
        final String image_lang3 =
            c.getString(c.getColumnIndexOrThrow("image_lang3"));
        final String cachedName =
            c.getString(c.getColumnIndexOrThrow("link"));
        final int trash = c.getInt(c.getColumnIndexOrThrow("trash"));

        final String action_col =
            c.getString(c.getColumnIndexOrThrow("action_col"));
        final String goto_link =
            c.getString(c.getColumnIndexOrThrow("goto_link"));
        final int goto_id =
            c.getInt(c.getColumnIndexOrThrow("goto_id"));
        final int goto_news_id =
            c.getInt(c.getColumnIndexOrThrow("goto_news_id"));
        final int goto_program_id =
            c.getInt(c.getColumnIndexOrThrow("goto_program_id"));

        final MediaFile i = new MediaFile(cId);
        i.setActionCol(action_col);
        i.setGotoLink(goto_link);
        i.setGotoId(goto_id);
        i.setGotoNewsId(goto_news_id);
        i.setGotoProgramId(goto_program_id);

        i.setExpositionId(exposition_id);
        i.setTypeId(type_id);
        i.setOrderId(order_id);

        i.setTitle(caption);
        i.setTitleEn(title_en);
        i.setTitleLang3(title_lang3);

        i.setImage(image);
        i.setImageEn(image_en);
        i.setImageLang3(image_lang3);

        i.setTrash(trash);

        i.setLink(cachedName);
        return i;
    }

    /**
     * Deletes the row whose _id equals the argument; when no row matches, nothing is deleted.
     */
    public void deleteById(final long campaign) {
        db.delete("MobAppImages", "_id = ?",
            new String[] {String.valueOf(campaign)});
    }

    /**
     * Delegates with type 10; listType11 below does the same with 11.
     */
    public ArrayList listType10(final long expositionId) {
        return listByExpositionAndType(expositionId, 10);
    }

    public ArrayList listType11(final long expositionId) {
        return listByExpositionAndType(expositionId, 11);
    }

    /**
     * Counts untrashed rows of the type across all expositions; has stays false unless a count row
     * is read and its value is above zero.
     */
    public boolean hasTypeImages(final long typeId) {
        final Cursor c = db.rawQuery(
            "select count(*) from MobAppImages as cnt where trash =? AND type_id =? ",
            new String[] {String.valueOf(0), String.valueOf(typeId)});

        boolean has = false;
        if (c.moveToFirst()) {
            has = c.getInt(0) > 0;
        }

        c.close();

        return has;
    }

    /**
     * Narrower form of hasTypeImages that also requires the exposition id to match.
     */
    public boolean hasImage(final long expositionId, final long type_id) {
        final Cursor c = db.rawQuery(
            "select count(*) from MobAppImages as cnt "
                + "where trash =? AND exposition_id =? AND type_id =? ",
            new String[] {String.valueOf(0), String.valueOf(expositionId),
                String.valueOf(type_id)});

        boolean has = false;
        if (c.moveToFirst()) {
            has = c.getInt(0) > 0;
        }

        c.close();

        return has;
    }

    /**
     * True when the exposition has at least one untrashed row of type 12 or 13; the OR is
     * parenthesized so the trash and exposition tests apply to both types.
     */
    public boolean hasPremiumImages(final long expositionId) {
        final Cursor c = db.rawQuery("select count(*) from MobAppImages as cnt "
                + "where trash =? AND exposition_id =? AND (type_id =? OR type_id =? )",
            new String[] {String.valueOf(0), String.valueOf(expositionId),
                String.valueOf(12), String.valueOf(13)});

        boolean has = false;
        if (c.moveToFirst()) {
            has = c.getInt(0) > 0;
        }

        c.close();

        return has;
    }

    /**
     * With CONFLICT_REPLACE a row clashing on a unique or primary key constraint is deleted first
     * and this one written; returns the new row ID, or -1 on error.
     */
    public long insertImage(final MediaFile i) {
        final ContentValues cv = toContentValues(i);
        return db.insertWithOnConflict("MobAppImages", null, cv,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Walks untrashed type-5 rows in sort order and keeps the first row for each link; rows with a
     * null link are all kept. E.g. rows A (link x, order_id 1), B (link x, order_id 2) and C (null
     * link) come back as A and C.
     */
    public ArrayList listUntrashedType5() {
        final Cursor c = db.query("MobAppImages", null,
            "trash = ? AND type_id = ?",
            new String[] {String.valueOf(0), String.valueOf(5)}, null, null,
            "order_id ASC,_id DESC");
        // Links already emitted; the set lives only for this call.
        final HashSet names = new HashSet();
        final ArrayList res = new ArrayList();
        if (c.moveToFirst()) {
            do {
                final MediaFile i = fromCursor(c);
                if (i.getLink() == null) {
                    res.add(i);
                } else {
                    // rows whose link was already listed are skipped
                    if (names.contains(i.getLink())) {
                    } else {
                        res.add(i);
                        names.add(i.getLink());
                    }
                }
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * No trash or type filter applies here, so trashed rows are returned too.
     */
    public ArrayList listAll() {
        final Cursor c =
            db.query("MobAppImages", null, null, null, null, null,
                "order_id ASC,_id DESC");
        final ArrayList res = new ArrayList();
        if (c.moveToFirst()) {
            do {
                final MediaFile i = fromCursor(c);
                res.add(i);
            } while (c.moveToNext());
        }

        c.close();
        return res;
    }

    /**
     * Core filtered query: untrashed rows of one exposition and one type, or an empty list when
     * nothing matches.
     */
    public ArrayList listByExpositionAndType(final long expId,
                                             final long type) {
        final Cursor c = db.query("MobAppImages", null,
            "trash =? AND exposition_id = ? AND type_id = ?",
            new String[] {String.valueOf(0), String.valueOf(expId),
                String.valueOf(type)},
            null, null, "order_id ASC,_id DESC");
        final ArrayList res = new ArrayList();
        if (c.moveToFirst()) {
            do {
                final MediaFile i = fromCursor(c);
                res.add(i);
            } while (c.moveToNext());
        }

        c.close();
        return res;
    }

    /**
     * Like listByExpositionAndType but across all expositions, and without the link deduplication
     * of listUntrashedType5.
     */
    public ArrayList getByType(final long type) {
        final Cursor c = db.query("MobAppImages", null,
            "trash = ? AND type_id = ?",
            new String[] {String.valueOf(0), String.valueOf(type)}, null, null,
            "order_id ASC,_id DESC");
        final ArrayList res = new ArrayList();
        if (c.moveToFirst()) {
            do {
                final MediaFile i = fromCursor(c);
                res.add(i);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Returns untrashed type 12 and type 13 rows of every exposition mixed into one list, ordered
     * only by order_id then _id, not grouped by type.
     */
    public ArrayList listType12Or13() {
        final Cursor c = db.query("MobAppImages", null,
            "trash = ? AND (type_id = ? OR type_id = ?)",
            new String[] {String.valueOf(0), String.valueOf(12), String.valueOf(13)}, null, null,
            "order_id ASC,_id DESC");
        final ArrayList res = new ArrayList();
        if (c.moveToFirst()) {
            do {
                final MediaFile i = fromCursor(c);
                res.add(i);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }
}
