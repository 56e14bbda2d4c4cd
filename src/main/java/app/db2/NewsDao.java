/*
 * Stores and looks up NewsItem rows in the News table of a caller-supplied SQLiteDatabase.
 * toContentValues and fromCursor convert between an item and a row, and every read below maps rows
 * through fromCursor. listNews and hasOrgNews only consider rows with isorgnews 1 for a given
 * exposition id; getNewsById and deleteAll ignore that flag.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class NewsDao {

    private String tableName;
    private SQLiteDatabase db;

    public NewsDao(final SQLiteDatabase db, final String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    private ContentValues toContentValues(final NewsItem i) {
        final ContentValues cv = new ContentValues();
        // A zero or negative id leaves _id out of the written row.
        if (i.getId() > 0) {
            cv.put("_id", i.getId());
        }
        cv.put("exposition_id", i.getExpositionId());
        cv.put("fulltext", i.getFulltext());
        cv.put("image", i.getImage());
        cv.put("lang", i.getLang());
        cv.put("publish_up", i.getPublishUp());
        cv.put("title", i.getTitle());
        cv.put("isorgnews", i.getIsOrgNews());

        return cv;
    }

    private NewsItem fromCursor(final Cursor c) {
        final int nId =
            c.getInt(c.getColumnIndexOrThrow("_id"));
        final long expositionId =
            c.getLong(c.getColumnIndexOrThrow("exposition_id"));
        final String fulltext =
            c.getString(c.getColumnIndexOrThrow("fulltext"));
        final String image =
            c.getString(c.getColumnIndexOrThrow("image"));
        final String lang =
            c.getString(c.getColumnIndexOrThrow("lang"));
        final long publish_up =
            c.getLong(c.getColumnIndexOrThrow("publish_up"));
        final String title =
            c.getString(c.getColumnIndexOrThrow("title"));
        // Read as int and handed to setIsOrgNews; 1 is the value the queries in this class look
        // for.
        final int isorgnews =
            c.getInt(c.getColumnIndexOrThrow("isorgnews"));

        final NewsItem i = new NewsItem();
        i.setId(nId);
        i.setExpositionId(expositionId);
        i.setFulltext(fulltext);
        i.setImage(image);
        i.setLang(lang);
        i.setPublishUp(publish_up);
        i.setIsOrgNews(isorgnews);
        i.setTitle(title);

        return i;
    }

    /**
     * Removes every row from News regardless of exposition and returns how many were deleted.
     */
    public int deleteAll() {
        return db.delete("News", null, null);
    }

    /**
     * The argument is compared against exposition_id; the result is true when at least one row
     * with isorgnews 1 exists for it.
     */
    public boolean hasOrgNews(final long groupId) {
        boolean has = false;
        final Cursor c = db.rawQuery(
            "select count(*) from News as cnt where exposition_id= ? AND isorgnews= ?",
            new String[] {
                String.valueOf(groupId), "1"
            });

        if (c.moveToFirst()) {
            has = c.getInt(0) > 0;
        }
        c.close();
        return has;
    }

    public long insertNews(final NewsItem news) {
        final ContentValues cv = toContentValues(news);
        return db.insertWithOnConflict("News", null, cv,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * With null text, returns every org news row of the exposition, newest publish_up first; with
     * text, keeps only rows whose fulltext or title contains it. SQLite's LIKE ignores case only
     * for ASCII letters. An empty string gives the pattern "%%", which matches any row whose
     * fulltext or title is non-null.
     */
    public ArrayList listNews(final long resourceId,
                              final String text) {
        Cursor c;
        if (text == null) {
            c = db.query("News", null,
                "exposition_id = ? AND isorgnews =? ",
                new String[] {
                    String.valueOf(resourceId), "1"
                }, null, null,
                "publish_up DESC");
        } else {
            // the wildcards go into the bound argument, not the SQL text
            final String pattern = "%" + text + "%";
            c = db.query("News", null,
                "exposition_id = ? AND isorgnews =?  AND (fulltext like ? OR title like ?)",
                new String[] {String.valueOf(resourceId), "1", pattern, pattern},
                null,
                null, "publish_up DESC");
        }
        final ArrayList res = new ArrayList();

        if (c.moveToFirst()) {
            do {
                final NewsItem i = fromCursor(c);
                res.add(i);
            } while (c.moveToNext());
        }

        c.close();
        return res;
    }

    /**
     * Returns the first row with this _id as a NewsItem, or null when there is none; the cursor is
     * closed on both paths.
     */
    public NewsItem getNewsById(final long newsId) {
        final Cursor c =
            db.query("News", null, "_id = ?",
                new String[] {String.valueOf(newsId)}, null, null, "_id");
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        final NewsItem i = fromCursor(c);

        c.close();
        return i;
    }
}
