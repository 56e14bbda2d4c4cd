/*
 * Appends action records to the JournalSg table. addEntry stamps a card guid and an action id with
 * the current time and passes the entry through insert and toValues, while clearAll empties the
 * table.
 */
package app.db2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class JournalDao {
    private SQLiteDatabase database;

    public JournalDao(SQLiteDatabase db) {
        this.database = db;
    }

    /**
     * _id is written only when the entry has a positive id. Entries built by addEntry have none,
     * so _id is left out.
     */
    private ContentValues toValues(JournalEntry journal) {
        ContentValues values = new ContentValues();

        if (journal.getId() != null && journal.getId() > 0) {
            values.put("_id", journal.getId());
        }

        values.put("card_guid", journal.getCardGuid());
        values.put("timestamp", journal.getTimestamp());
        values.put("action_id", journal.getActionId());

        return values;
    }


    public int clearAll(){
        return this.database.delete("JournalSg", null, null);
    }

    /**
     * CONFLICT_REPLACE replaces a row that clashes on a unique key. The result is the row id, or
     * -1 on error.
     */
    public long insert(JournalEntry journal) {
        ContentValues values = this.toValues(journal);

        long rowId = 0;

        rowId = database.insertWithOnConflict("JournalSg",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        return rowId;
    }

    public void addEntry(String guid, int action_id){
        JournalEntry journalEntry = new JournalEntry();
        journalEntry.setCardGuid(guid);
        journalEntry.setActionId(action_id);
        // Milliseconds since the epoch, taken from the device clock.
        journalEntry.setTimestamp((new Date()).getTime());

        this.insert(journalEntry);
    }

}
