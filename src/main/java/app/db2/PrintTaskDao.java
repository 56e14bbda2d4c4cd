/*
 * Writes PrintTask objects to the PrintTasks table with REPLACE on conflict, so a task whose _id
 * already exists overwrites that row. The result is the row id, or -1 on failure.
 */
package app.db2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class PrintTaskDao {

    private SQLiteDatabase db;
    public PrintTaskDao(SQLiteDatabase db) {
        this.db = db;
    }
    public long insertPrintTask(PrintTask user) {
        ContentValues values = toContentValues(user);
        return db.insertWithOnConflict("PrintTasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ContentValues toContentValues(PrintTask printTask) {
        ContentValues cv = new ContentValues();

        // _id is written only for a non-null, positive recordId, so new tasks get an id from
        // SQLite. registrationPrint is stored as 1 or 0.
        if (printTask.getRecordId() != null && printTask.getRecordId() > 0) {
            cv.put("_id", printTask.getRecordId());
        }
        cv.put("cartKey12", printTask.getCartKey12());
        cv.put("company", printTask.getCompany());
        cv.put("fullName", printTask.getFullName());
        cv.put("expoId", printTask.getExpoId());
        cv.put("visitorStatus", printTask.getVisitorStatus());
        cv.put("isRegistrationPrint", printTask.isRegistrationPrint() ? 1 : 0);
        cv.put("firstName", printTask.getFirstName());
        cv.put("secondName", printTask.getSecondName());
        cv.put("lastName", printTask.getLastName());
        return cv;
    }
}
