/*
 * Converts rows of the ChatMsg table into Person objects and back, and runs the lookups, searches
 * and read-state updates on those rows. Every query that feeds rows to cursorToMessage selects all
 * columns. Every insert builds its values with toContentValues, so the two must use the same
 * column names. Rows carry both a local _id and a server id column, id. Each method closes its own
 * cursor before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class ChatMessageDao {
    private SQLiteDatabase db;
    private String tableName;

    public ChatMessageDao(SQLiteDatabase db, String table) {
        this.db = db;
        this.tableName = table;
    }

    /**
     * Reads the row at the cursor's current position. getColumnIndexOrThrow throws
     * IllegalArgumentException when a listed column is missing from the result, so callers must
     * query all columns. to_upload is true only when it holds exactly 1, and the id column is
     * passed to setCompanyId.
     */
    private Person cursorToMessage(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int serverId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        long expoId = cursor.getLong(cursor.getColumnIndexOrThrow("expoId"));
        long fromUserId = cursor.getLong(cursor.getColumnIndexOrThrow("fromUser"));
        long toUserId = cursor.getLong(cursor.getColumnIndexOrThrow("toUser"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        long sent = cursor.getLong(cursor.getColumnIndexOrThrow("sent"));
        long read = cursor.getLong(cursor.getColumnIndexOrThrow("read"));
        String toUserLastName = cursor.getString(cursor.getColumnIndexOrThrow("lastname"));
        String toUserFirstName = cursor.getString(cursor.getColumnIndexOrThrow("firstname"));
        String toUserSecondName = cursor.getString(cursor.getColumnIndexOrThrow("secondname"));
        String toUserCompany = cursor.getString(cursor.getColumnIndexOrThrow("company"));
        String toUserPost = cursor.getString(cursor.getColumnIndexOrThrow("post"));
        String toUserAvatar = cursor.getString(cursor.getColumnIndexOrThrow("avagar"));
        String action_col = cursor.getString(cursor.getColumnIndexOrThrow("action_col"));
        Integer text_ru_id = cursor.getInt(cursor.getColumnIndexOrThrow("goto_id"));
        long read_date = cursor.getLong(cursor.getColumnIndexOrThrow("read_date"));
        Integer rating_ru = cursor.getInt(cursor.getColumnIndexOrThrow("trash"));
        Integer rating_en = cursor.getInt(cursor.getColumnIndexOrThrow("published"));
        boolean toUpload = cursor.getInt(cursor.getColumnIndexOrThrow("to_upload")) == 1;
        Person result = new Person();
        result.setId(id);
        result.setCompanyId(serverId);
        result.setExpoId(expoId);
        result.setExpoId(expoId);
        result.setFromUser(fromUserId);
        result.setToUser(toUserId);
        result.setMessage(message);
        result.setSent(sent);
        result.setRead(read);
        result.setToUpload(toUpload);
        result.setLastname(toUserLastName);
        result.setFirstname(toUserFirstName);
        result.setSecondname(toUserSecondName);
        result.setCompany(toUserCompany);
        result.setPost(toUserPost);
        result.setAvatar(toUserAvatar);
        result.setActionCol(action_col);
        result.setGotoId(text_ru_id);
        result.setPublished(rating_en);
        result.setTrash(rating_ru);
        result.setReadDate(read_date);
        return result;
    }

    /**
     * _id is put only when positive, so an id of 0 lets SQLite choose a new row id. The server id
     * is likewise left out when 0, for example for a message not yet known to the server.
     */
    private ContentValues toContentValues(Person person) {
        ContentValues values = new ContentValues();
        if (person.getId() > 0) {
            values.put("_id", person.getId());
        }
        if (person.getCompanyId() > 0) {
            values.put("id", person.getCompanyId());
        }
        values.put("expoId", person.getExpoId());
        values.put("fromUser", person.getFromUser());
        values.put("toUser", person.getToUser());
        values.put("message", person.getMessage());
        values.put("sent", person.getSent());
        values.put("read", person.getRead());
        values.put("lastname", person.getLastname());
        values.put("firstname", person.getFirstname());
        values.put("secondname", person.getSecondname());
        values.put("company", person.getCompany());
        values.put("post", person.getPost());
        values.put("avagar", person.getAvatar());
        values.put("action_col", person.getActionCol());
        values.put("goto_id", person.getGotoId());
        values.put("published", person.getPublished());
        values.put("read_date", person.getReadDate());
        values.put("trash", person.getTrash());
        values.put("to_upload", person.isToUpload() ? 1 : 0);
        return values;
    }

    /**
     * Matches on the server id column, not the local _id, and deletes nothing when no row has that
     * id.
     */
    public void deleteById(int id) { db.delete("ChatMsg", "id = ?", new String[]{String.valueOf(id)}); }

    public boolean existsForExpo(long expoId) {
        String stmt = "select count(*) from ChatMsg as cnt where expoId= ?";
        String[] params = new String[]{String.valueOf((expoId))};
        Cursor cursor = db.rawQuery(stmt, params);
        boolean result = false;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0) > 0;
        }

        cursor.close();
        return result;
    }

    /**
     * On a key clash the stored row is kept and nothing is added. The result is the new row id, or
     * -1 when no row was inserted.
     */
    public long insertIgnore(Person person) {
        ContentValues values = toContentValues(person);
        return db.insertWithOnConflict("ChatMsg", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * On a key clash SQLite deletes the old row and inserts this one, so _id and id fall back to
     * their column defaults when they are left out of the values.
     */
    public long insertOrReplace(Person person) {
        ContentValues values = toContentValues(person);
        return db.insertWithOnConflict("ChatMsg", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Same REPLACE behaviour as insertOrReplace, except that SQLiteDatabase.replace catches SQL
     * errors and returns -1 instead of throwing.
     */
    public long replace(Person person) {
        ContentValues values = toContentValues(person);
        return db.replace("ChatMsg", null, values);
    }

    /**
     * Rows whose sender or recipient is -100 are left out. In SQLite's descending order, rows with
     * a NULL server id sort last.
     */
    public ArrayList getMessagesForExpo(long expoId) {
        String selection = "expoId = ? AND fromUser != ?  AND toUser != ?";
        Cursor c = db.query("ChatMsg", null, selection, new String[]{ String.valueOf(expoId), String.valueOf(-100), String.valueOf(-100) }, null, null,"id DESC");
        ArrayList users = new ArrayList();
        if (c.moveToFirst()) {
            do {
                Person chatMessage = cursorToMessage(c);
                users.add(chatMessage);
            } while (c.moveToNext());
        }
        c.close();

        return users;
    }

    public ArrayList searchMessages(long expoId, long userId, String like) {
        // 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, which still fits in an int, so the product
        // does not overflow before it is subtracted from the long current time.
        long before5Days = (new Date()).getTime()  - (5 * 24 * 60 * 60 * 1000);

        Cursor c;
        // A null or empty term drops the text filter. Otherwise both sides are upper-cased and the
        // term is wrapped in %, so "hel" matches "Say HELLO". In either case results run oldest
        // sent first.
        if (!TextUtils.isEmpty(like)) {
            c = db.query("ChatMsg", null, "expoId = ? AND sent >= ?  AND (toUser =?  OR fromUser =? ) AND UPPER(message) LIKE ?",
                    new String[]{ String.valueOf(expoId), String.valueOf(before5Days), String.valueOf(userId), String.valueOf(userId), "%" + like.toUpperCase() + "%" }, null, null, "sent ASC");
        } else {
            c = db.query("ChatMsg", null, "expoId = ?  AND sent >= ? AND (toUser =?  OR fromUser =? )",
                    new String[]{ String.valueOf(expoId), String.valueOf(before5Days), String.valueOf(userId), String.valueOf(userId) } , null, null, "sent ASC");
        }
        ArrayList users = new ArrayList();
        if (c.moveToFirst()) {
            do {
                Person chatMessage = cursorToMessage(c);
                users.add(chatMessage);
            } while (c.moveToNext());
        }
        c.close();
        return users;
    }

    public ArrayList getPendingUploads() {
        // Rows flagged for upload that either have no server id or are marked trash, oldest sent
        // first.
        String selection = "to_upload = ? AND (id is null  OR trash =? )";
        String[] selectionArgs = new String[]{"1", "1",};
        Cursor c = db.query("ChatMsg", null, selection, selectionArgs, null, null, "sent");
        ArrayList users = new ArrayList();
        if (c.moveToFirst()) {
            do {
                Person chatMessage = cursorToMessage(c);
                users.add(chatMessage);
            } while (c.moveToNext());
        }
        c.close();
        return users;
    }

    /**
     * Reads only the sent column, with a limit of one row, for rows from -100. The result is 0
     * when there are none.
     */
    public long getLastSentTime() {
        String selection = "fromUser = ? ";
        String[] selectionArgs = new String[]{ String.valueOf(-100) };


        Cursor c = db.query("ChatMsg", new String[] { "sent" }, selection, selectionArgs, null, null, "sent DESC", "1");
        long result = 0L;

        if (c.moveToFirst()) {
            result = c.getLong(c.getColumnIndexOrThrow("sent"));
        }

        c.close();
        return result;
    }

    /**
     * A NULL read value fails the != test as well, so such rows are not returned.
     */
    public ArrayList selectUnreadNotifications() {
        Cursor c = db.query("ChatMsg", null, "read != ?", new String[]{ String.valueOf(1) }, null, null, "_id");
        ArrayList result = new ArrayList();
        if (c.moveToFirst()) {
            do {
                result.add(cursorToMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * expoId is written into the SQL text, so a null argument gives "expoId = null", which matches
     * no row and returns 0. As in selectUnreadNotifications, rows with a NULL read are not
     * counted.
     */
    public int countUnread(Long expoId) {
        String sql = "select count(*) from ChatMsg as cnt where expoId = " + expoId + " AND read != 1";
        Cursor cursor = db.rawQuery(sql, null);
        int result = 0;

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        cursor.close();
        return result;
    }

    /**
     * Marks every row of the exposition, whatever its current state, and returns the number of
     * rows changed. read_date is not touched here, unlike in markReadByIds.
     */
    public int markReadForExpo(Long expoId) {
        ContentValues args = new ContentValues();
        args.put("read", "1");
        return db.update("ChatMsg", args, "expoId = ?", new String[]{String.valueOf(expoId)});
    }

    public int markReadByIds(String ids) {
        ContentValues args = new ContentValues();
        args.put("read", "1");
        args.put("read_date", (new Date()).getTime());
        // The pieces are split on the three characters ',' so "5','7','9" gives three arguments
        // and the clause id IN (?,?,?). The -1 limit keeps trailing empty pieces, and a null
        // string becomes the single argument "null".
        String[] idArgs = String.valueOf(ids).split("','", -1);
        return db.update("ChatMsg", args, "id IN (" + placeholders(idArgs.length) + ")", idArgs);
    }

    /**
     * A count of 3 gives ?,?,? and a count of 0 gives an empty string. markReadByIds never passes
     * 0, because split returns at least one piece.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
