/*
 * Keeps the name and value pairs of the Params table in an in-memory map. The constructor loads
 * them at once, reads come from the map, setParam changes only memory, and save rewrites the whole
 * table from the map.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class ParamsStore {

    private HashMap values;
    private SQLiteDatabase db;

    public ParamsStore(SQLiteDatabase db){

        this.db = db;
        values = new HashMap();
        load();

    }

    /**
     * An existing key returns its value, even when that value is null, and the default is then
     * ignored. A missing key returns the trimmed default, or null when there is none. Example:
     * missing key with default " x " returns "x".
     */
    public String getParam(String key,String defaultValue){
        String result = null;
        if (this.values.containsKey(key)){
            result = (String)this.values.get(key);
            if (result!=null) result = result.trim();
        }else if (defaultValue!=null){
            result = defaultValue.trim();
        }
        return result;
    }

    public String getString(String key, String defaultValue){
        return getParam(key, defaultValue);
    }

    /**
     * Rows are read in _id order, so a name that appears twice keeps the value of its later row.
     * An empty table leaves the cursor after the last row, and the loop is skipped.
     */
    public void  load(){
        Cursor c = db.query("Params",null,null,null,null,null,"_id");
        c.moveToFirst();
        if (!c.isAfterLast()) {
            do {
                String name = c.getString(c.getColumnIndexOrThrow("name"));
                String value = c.getString(c.getColumnIndexOrThrow("value"));
                setParam(name,value);
            } while (c.moveToNext());
        }
        c.close();

    }

    /**
     * Deletes every row and then inserts one row per map entry. An SQLException stops the work and
     * is only printed, so rows already deleted or inserted remain as they are.
     */
    public void save(){

        try {
            db.delete("Params", null, null);

            for (Object name : this.values.keySet()) {

                ContentValues values = new ContentValues();
                values.put("name", (String) name);
                values.put("value", (String) this.values.get(name));

                db.insert("Params", null, values);

            }
        }catch (SQLException e){
           e.printStackTrace();
        }

    }

    /**
     * A null value is stored as null, which also covers NULL values read from the database.
     */
    public void setParam(String name,String value){
        values.put(name,value!=null ? value.trim() : null);
    }

}
