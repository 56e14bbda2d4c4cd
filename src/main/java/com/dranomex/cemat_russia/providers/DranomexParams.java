/*
 * Keeps an in-memory copy of the name/value rows of the Params table in a HashMap. getParam and
 * setParam work only on the map, so changes reach the database only through saveParams, and update
 * throws away unsaved changes by reloading.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

public class DranomexParams {
    private static final String TAG = "DRANOMEX_PARAMS";

    public static final String SERVER_DT = "SERVER_DT";
    public static final String GET_MSG_LAST_UPDATE = "GET_MSG_LAST_UPDATE";
    public static final String GET_EXPOSITIONS_LAST_UPDATE = "GET_EXPOSITIONS_LAST_UPDATE";
    public static final String DATE_LAST_UPDATE = "DATE_LAST_UPDATE";

    private SQLiteDatabase mDataBase;

    private HashMap<String, String> mParams;

    public DranomexParams(final SQLiteDatabase db) {
        mDataBase = db;
        mParams = new HashMap<>();
        loadParams();
    }

    public void update() {
        mParams.clear();
        loadParams();
    }

    /**
     * Rows are read in _id order, so when a name appears more than once, the value from the later
     * row is the one kept.
     */
    public void loadParams() {
        Cursor cursor = mDataBase.query("Params", null, null, null, null, null, "_id");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String value = cursor.getString(cursor.getColumnIndex("value"));
            setParam(name, value);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Rewrites the whole table: every row is deleted first, then one row is inserted per map
     * entry, so names missing from the map disappear from the table.
     */
    public void saveParams() {
        mDataBase.delete("Params", null, null);
        Iterator it = mParams.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("value", mParams.get(name));
            mDataBase.insert("Params", null, cv);
        }
    }

    /**
     * A stored value comes back trimmed. The default is used only when the name is absent, not
     * when the stored value is empty, and a null default yields null.
     */
    public String getParam(String name, String defaultValue) {
        String res;
        if (mParams.containsKey(name)) {
            res = mParams.get(name);
            if(res != null) {
                res = res.trim();
            }
        } else {
            if(defaultValue != null) {
                res = defaultValue.trim();
            } else {
                res = null;
            }
        }
        return res;
    }

    /**
     * value must not be null, because it is trimmed before it is stored; an existing name is
     * overwritten.
     */
    public void setParam(String name, String value) {
        mParams.put(name, value.trim());
    }

    public int count() {
        return mParams.size();
    }
}
