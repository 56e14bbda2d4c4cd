/*
 * Maps Broadcast objects to rows of the Broadcasts table and back. cursorToItem builds each
 * Broadcast from a row, using the constructor language as its country code, and toValues does the
 * reverse for insert. Reads select by exposition, row id or page link. Writes are a replacing
 * insert and a full-table delete, and each query closes its cursor before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class BroadcastDao {
  private SQLiteDatabase db;
  private String language;

  public BroadcastDao(SQLiteDatabase db, String lang) {
    this.db = db;
    this.language = lang;
  }

  /**
   * Columns are looked up by name, so a schema lacking any of them throws IllegalArgumentException
   * instead of mapping wrong data. finish() is called last, after every setter.
   */
  private Broadcast cursorToItem(Cursor cursor) {
    int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    long j = cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id"));
    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    String nameEn = cursor.getString(cursor.getColumnIndexOrThrow("name_en"));
    String nameLang3 = cursor.getString(cursor.getColumnIndexOrThrow("name_lang3"));
    String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
    String linkEn = cursor.getString(cursor.getColumnIndexOrThrow("link_en"));
    String linkLang3 = cursor.getString(cursor.getColumnIndexOrThrow("link_lang3"));
    long dtStart = cursor.getLong(cursor.getColumnIndexOrThrow("dt_start"));
    long dtEnd = cursor.getLong(cursor.getColumnIndexOrThrow("dt_end"));
    int ordering = cursor.getInt(cursor.getColumnIndexOrThrow("ordering"));
    String pl = cursor.getString(cursor.getColumnIndexOrThrow("page_link"));

    Broadcast item = new Broadcast(language, rowId);
    item.setExpositionId(j);
    item.setName(name);
    item.setNameEn(nameEn);
    item.setNameLang3(nameLang3);
    item.setLink(link);
    item.setLinkEn(linkEn);
    item.setLinkLang3(linkLang3);
    item.setDtStart(dtStart);
    item.setDtEnd(dtEnd);
    item.setOrdering(ordering);
    item.setPageLink(pl);
    item.finish();
    return item;
  }

  /**
   * _id is written only when positive. An id of -1 (the resetDefaults value) or 0 leaves the key
   * to the table.
   */
  private ContentValues toValues(Broadcast i) {
    ContentValues c = new ContentValues();
    if (i.getId() > 0) c.put("_id", i.getId());
    c.put("exposition_id", i.getExpositionId());
    c.put("name", i.getName());
    c.put("name_en", i.getNameEn());
    c.put("name_lang3", i.getNameLang3());
    c.put("link", i.getLink());
    c.put("link_en", i.getLinkEn());
    c.put("link_lang3", i.getLinkLang3());
    c.put("dt_start", i.getDtStart());
    c.put("dt_end", i.getDtEnd());
    c.put("ordering", i.getOrdering());
    c.put("page_link", i.getPageLink());
    return c;
  }

  /**
   * Returns the number of rows deleted; the null where clause removes every row.
   */
  public int deleteAll() {
    return this.db.delete("Broadcasts", null, null);
  }

  public boolean existsByExpositionId(long expositionId) {
    String q = "select count(*) from Broadcasts as cnt where exposition_id =?";
    Cursor cursor = this.db.rawQuery(q, new String[]{String.valueOf(expositionId)});
    boolean b = false;

    if (cursor.moveToFirst()) {
      b = cursor.getInt(0) > 0;
    }
    cursor.close();
    return b;
  }

  public long insert(Broadcast entity) {
    ContentValues c = toValues(entity);
    // Conflict code 5 is CONFLICT_REPLACE, so a Broadcast with an existing _id overwrites that row
    // instead of failing.
    return this.db.insertWithOnConflict("Broadcasts", null, c, 5);
  }

  public ArrayList getByExpositionId(long expositionId) {

    // Sorted by ordering ascending, with ties broken by _id descending. For example, of two rows
    // with ordering 1 and ids 4 and 9, id 9 comes first.
    Cursor cursor = this.db.query(
        "Broadcasts", null, "exposition_id = ?", new String[]{String.valueOf(expositionId)}, null, null, "ordering ASC,_id DESC");
    ArrayList items = new ArrayList();

    if (cursor.moveToFirst()) {
      do {
        Broadcast exp = cursorToItem(cursor);
        items.add(exp);
      } while (cursor.moveToNext());
    }

    cursor.close();
    return items;
  }

  public Broadcast getById(long id) {
    // At most one row can match a given _id, and null is returned when none does.
    Cursor cursor = this.db.query("Broadcasts", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, "_id");
    Broadcast exp = null;
    if (!cursor.moveToFirst()) {
      cursor.close();
    } else {
      exp = cursorToItem(cursor);
      cursor.close();
    }

    return exp;
  }

  public Broadcast getByPageLink(String pageLink) {
    // If several rows share the page link, the one with the lowest _id is returned. Null is
    // returned when none matches.
    Cursor cursor = this.db.query(
        "Broadcasts", null, "page_link = ?", new String[]{String.valueOf(pageLink)}, null, null, "_id");
    Broadcast exp = null;
    if (!cursor.moveToFirst()) {
      cursor.close();
    } else {
      exp = cursorToItem(cursor);
      cursor.close();
    }

    return exp;
  }
}
