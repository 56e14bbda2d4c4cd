/*
 * Converts PointRecord objects to rows of the PointRecords table and back. It offers a replacing
 * insert, a full delete and a read by exposition. toValues feeds insert, and getByExpositionId
 * applies cursorToItem to each row it walks in _id order. Every cursor is closed before the method
 * returns.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PointRecordDao {
  private SQLiteDatabase db;
  private String language;

  public PointRecordDao(SQLiteDatabase db, String lang) {
    this.db = db;
    this.language = lang;
  }

  private ContentValues toValues(PointRecord i) {
    ContentValues c = new ContentValues();
    // A positive id is kept; a null id or 0 or less lets SQLite assign _id.
    if(i.getId() != null && i.getId() > 0) c.put("_id", i.getId());

    c.put("cart_guid", i.getCartGuid());
    c.put("points", i.getPoints());
    c.put("exposition_id", i.getExpositionId());
    c.put("type_id", i.getTypeId());
    c.put("description", i.getDescription());
    c.put("created", i.getCreated());
    c.put("user_id", i.getUserId());
    return c;
  }

  /**
   * Numbers are read with getInt and boxed. A record read back therefore always has non-null id,
   * points, exposition, type and user fields, even though the class allows null.
   */
  private PointRecord cursorToItem(Cursor cursor) {
      int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
      String cartGuid = cursor.getString(cursor.getColumnIndexOrThrow("cart_guid"));
      int p = cursor.getInt(cursor.getColumnIndexOrThrow("points"));
      int e = cursor.getInt(cursor.getColumnIndexOrThrow("exposition_id"));
      int typeId = cursor.getInt(cursor.getColumnIndexOrThrow("type_id"));
      String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
      String created = cursor.getString(cursor.getColumnIndexOrThrow("created"));
      int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));

      PointRecord item = new PointRecord();
      item.setId(rowId);
      item.setCartGuid(cartGuid);
      item.setPoints(p);
      item.setExpositionId(e);
      item.setTypeId(typeId);
      item.setDescription(description);
      item.setCreated(created);
      item.setUserId(userId);
      return item;
    }

  public int deleteAll() {
    return this.db.delete("PointRecords", null, null);
  }

  public long insert(PointRecord entity) {
    ContentValues c = toValues(entity);
    // Conflict code 5 is CONFLICT_REPLACE, so a record whose positive id already exists replaces
    // that row. The call returns the row id, or -1 on error.
    return this.db.insertWithOnConflict("PointRecords", null, c, 5);
  }

  public ArrayList getByExpositionId(long expositionId) {

    // An exposition with no records gives an empty list; otherwise records come in ascending _id
    // order.
    Cursor cursor = this.db.query("PointRecords", null, "exposition_id = ?", new String[]{String.valueOf(expositionId)}, null, null, "_id ASC");
    ArrayList items = new ArrayList();

    if (cursor.moveToFirst()) {
      do {
        PointRecord exp = cursorToItem(cursor);
        items.add(exp);
      } while (cursor.moveToNext());
    }

    cursor.close();
    return items;
  }
}
