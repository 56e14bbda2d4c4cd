/*
 * Stores MeetExt objects in the ManagerMeetsExt table and reads them back. toValues maps an object
 * to columns and adds the derived search_text and order_by_title; readMeetExt maps a row back and
 * does not read those two columns. Rows are keyed locally by _id and linked to the server by
 * api_meet_ext_id. The finders select by either key, by owning meet, by trash flag, or by
 * placeholder server id, and updateApiMeetExtId records a server id on an existing row.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MeetExtDao {
    private SQLiteDatabase database;
    private String language;

    public MeetExtDao(SQLiteDatabase db, String language){
        this.database = db;
        this.language = language;
    }

    /**
     * A negative id or apiMeetExtId is left out of the values, so a new object after reset carries
     * no explicit _id and no api_meet_ext_id.
     */
    private ContentValues toValues(MeetExt meet){
        ContentValues values = new ContentValues();

        if(meet.getId() >= 0){
            values.put("_id", meet.getId());
        }

        if(meet.getApiMeetExtId() >= 0){
            values.put("api_meet_ext_id", meet.getApiMeetExtId());
        }

        values.put("internal_meet_id", meet.getInternalMeetId());
        values.put("type", meet.getType());
        values.put("date_created", meet.getDateCreated());
        values.put("date_check", meet.getDateCheck());
        values.put("msg", meet.getMsg());
        values.put("filepath", meet.getFilePath());
        values.put("trash", meet.getTrash());
        values.put("author_id", meet.getAuthorId());
        // Both derived columns are recomputed from msg on every write, so they follow any change
        // to the message.
        values.put("search_text", meet.getSearchText());
        values.put("order_by_title", meet.getOrderByTitle());

        return values;
    }

    /**
     * Collects every row starting from the first; moveToFirst rewinds the cursor, so any earlier
     * position does not matter.
     */
    private ArrayList readList(Cursor cursor){

        ArrayList results = new ArrayList();
        if(cursor.moveToFirst()) {
            do {
                results.add(this.readMeetExt(cursor));
            } while (cursor.moveToNext());
        }
        return results;
    }

    private MeetExt readMeetExt(Cursor cursor){

        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long apiMeetExtId = cursor.getLong(cursor.getColumnIndexOrThrow("api_meet_ext_id"));
        long internalMeetId = cursor.getLong(cursor.getColumnIndexOrThrow("internal_meet_id"));
        long type = cursor.getLong(cursor.getColumnIndexOrThrow("type"));
        long dateCreated = cursor.getLong(cursor.getColumnIndexOrThrow("date_created"));
        long dateCheck = cursor.getLong(cursor.getColumnIndexOrThrow("date_check"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
        int trash = cursor.getInt(cursor.getColumnIndexOrThrow("trash"));
        long authorId = cursor.getInt(cursor.getColumnIndexOrThrow("author_id"));

        MeetExt meet = new MeetExt();
        meet.setId(id);
        meet.setApiMeetExtId(apiMeetExtId);
        meet.setInternalMeetId(internalMeetId);
        meet.setType(type);
        meet.setDateCreated(dateCreated);
        meet.setDateCheck(dateCheck);
        meet.setMsg(message);
        meet.setFilePath(filePath);
        meet.setTrash(trash);
        meet.setAuthorId(authorId);

        return meet;
    }

    /**
     * Removes every row with a positive api_meet_ext_id; rows with -1, zero or NULL stay.
     */
    public void deleteAllLinked(){
        String whereClause = "api_meet_ext_id IS NOT NULL AND api_meet_ext_id > ?";
        this.database.delete("ManagerMeetsExt", whereClause, new String[]{String.valueOf(0)});
    }

    public void deleteById(long id) {
        this.database.delete("ManagerMeetsExt",
                "_id = ?",
                new String[]{String.valueOf(id)});
    }
    /**
     * Removes every extension of one meet, trashed or not.
     */
    public void deleteByInternalMeetId(long meetId) {
        this.database.delete("ManagerMeetsExt",
                "internal_meet_id = ?",
                new String[]{String.valueOf(meetId)});
    }

    /**
     * Plain insert: a clashing unique key makes insert return -1 instead of replacing the row.
     */
    public long insert(MeetExt meet) {
        ContentValues values = this.toValues(meet);

        long rowId = this.database.insert("ManagerMeetsExt",
                null,
                values);

        return rowId;
    }

    /**
     * replace deletes a clashing row first, so passing an existing _id overwrites that row.
     */
    public long replace(MeetExt meet) {
        ContentValues values = this.toValues(meet);

        long rowId = this.database.replace("ManagerMeetsExt",
                null,
                values);

        return rowId;
    }

    /**
     * Returns the meet's extensions whose trash is not 1, ordered by date_check ascending, or an
     * empty list when none match.
     */
    public ArrayList findByInternalMeetId(long meetId){

        String whereClause = "internal_meet_id = ? AND trash != ?";

        Cursor cursor = this.database.query(
                "ManagerMeetsExt",  // table
                null,                //columns
                whereClause,      // selection
                new String[]{String.valueOf(meetId), "1"},  // selection args
                null, // group by
                null, // having
                "date_check"
        );

        if (!cursor.moveToFirst()) {
            cursor.close();
            return new ArrayList();
        }

        ArrayList result = this.readList(cursor);

        cursor.close();

        return result;
    }

    public ArrayList getAll(){
        Cursor cursor = this.database.query(
                "ManagerMeetsExt",  // table
                null,                //columns
                null,      // selection
                null,  // selection args
                null, // group by
                null, // having
                "_id"
        );

        ArrayList items = new ArrayList();

        if(cursor.moveToFirst()) {
            do {
                MeetExt item = this.readMeetExt(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return items;
    }

    /**
     * Selects rows with trash 0 whose api_meet_ext_id equals one of the two bound values, in _id
     * order.
     */
    public ArrayList getUnsynced(){

        String whereClause = "trash = ? AND (api_meet_ext_id = ? OR api_meet_ext_id = ?)";

        Cursor cursor = this.database.query(
                "ManagerMeetsExt",  // table
                null,                //columns
                whereClause,      // selection
                new String[]{"0", "-1", "null"},  // selection args
                null, // group by
                null, // having
                "_id"
        );

        ArrayList items = new ArrayList();

        if(cursor.moveToFirst()) {
            do {
                MeetExt item = this.readMeetExt(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return items;
    }

    public ArrayList getTrashed(){

        String whereClause = "trash = ? ";

        Cursor cursor = this.database.query("ManagerMeetsExt",  // table
                                            null,                //columns
                                            whereClause,      // selection
                                            new String[]{"1"},  // selection args
                                            null, // group by
                                            null, // having
                                            "_id");

        ArrayList items = new ArrayList();

        if(cursor.moveToFirst()) {
            do {
                MeetExt item = this.readMeetExt(cursor);
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return items;

    }

    /**
     * Returns the row with the smallest _id for this server id, or null when none exists.
     */
    public MeetExt findByApiMeetExtId(long apiMeetExtId){
        String whereClause = "api_meet_ext_id = ?";
        Cursor cursor = this.database.query(
                "ManagerMeetsExt",  // table
                null,                //columns
                whereClause,      // selection
                new String[]{String.valueOf(apiMeetExtId)},  // selection args
                null, // group by
                null, // having
                "_id"
        );

        MeetExt item = null;

        if(cursor.moveToFirst()) {
            item = this.readMeetExt(cursor);
        }

        cursor.close();

        return item;
    }

    /**
     * Returns null when no row has this _id.
     */
    public MeetExt findById(long id){
        String whereClause = "_id = ?";
        Cursor cursor = this.database.query(
                "ManagerMeetsExt",  // table
                null,                //columns
                whereClause,      // selection
                new String[]{String.valueOf(id)},  // selection args
                null, // group by
                null, // having
                "_id"
        );

        MeetExt item = null;

        if(cursor.moveToFirst()) {
            item = this.readMeetExt(cursor);
        }

        cursor.close();

        return item;
    }

    /**
     * Sets only api_meet_ext_id on the row whose _id is meetId. Returns the number of rows
     * changed, which is zero when the id is unknown.
     */
    public int updateApiMeetExtId(long meetId, long linkedId){
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", linkedId);

        String clause = "_id = ?";
        int result = this.database.update("ManagerMeetsExt",
                values,
                clause,
                new String[]{String.valueOf(meetId)});

        return result;
    }

    /**
     * Writes every column from the object onto the rows that match its server id. When the
     * object's id is -1, _id is left out and the matched rows keep their local key; otherwise _id
     * is overwritten as well.
     */
    public int updateByApiMeetExtId(MeetExt meetExt){
        ContentValues values = this.toValues(meetExt);

        String clause = "api_meet_ext_id = ?";
        int result = this.database.update("ManagerMeetsExt",
                values,
                clause,
                new String[]{String.valueOf(meetExt.getApiMeetExtId())});

        return result;
    }

}
