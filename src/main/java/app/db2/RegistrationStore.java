package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONObject;

// Таблица Registrations хранит локальные регистрационные записи.
// Поле is_sent отмечает, отправлена ли запись на сервер.
public class RegistrationStore {

    private SQLiteDatabase db;

    public RegistrationStore(SQLiteDatabase db){
        this.db = db;
    }

    // Преобразует объект RegistrationRecord в ContentValues для записи в БД.
    // params (JSONObject с ответами формы) хранится как сериализованный JSON-текст.
    // is_sent кодируется как INTEGER (1 = отправлено, 0 = не отправлено), так как SQLite не имеет BOOLEAN.
    private ContentValues toValues(RegistrationRecord record){
        ContentValues values = new ContentValues();
        if(record.getRecordId() != null && record.getRecordId() > 0){
            values.put("_id", record.getRecordId());
        }
        values.put("exposition_id", record.getExpositionId());
        values.put("card_key", record.getCardKey());
        values.put("datecheck", record.getDateCheck());
        values.put("language", record.getLanguage());
        // params — JSONObject; записываем в БД как строку (JSON-текст)
        values.put("params", record.getParams().toString());
        // Булево значение хранится как INTEGER (1/0) — SQLite не имеет типа BOOLEAN
        values.put("is_sent", record.isSent() ? 1 : 0);
        return values;
    }

    // Преобразует одну строку курсора БД в объект RegistrationRecord, считывая данные по именам колонок.
    // Парсинг params обёрнут в try-catch, чтобы один повреждённый JSON не сломал чтение всего набора записей.
    private RegistrationRecord readRecord(Cursor cursor){
        int recordId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        long exhibitionId = cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id"));
        String cardKey = cursor.getString(cursor.getColumnIndexOrThrow("card_key"));
        String dateCheck = cursor.getString(cursor.getColumnIndexOrThrow("datecheck"));
        String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
        String paramsJson = cursor.getString(cursor.getColumnIndexOrThrow("params"));
        // INTEGER 1 / 0 → boolean: 1 означает что данные уже отправлены на сервер
        boolean isSent = cursor.getInt(cursor.getColumnIndexOrThrow("is_sent")) == 1;

        RegistrationRecord record = new RegistrationRecord();
        record.setRecordId(recordId);
        record.setExpositionId(exhibitionId);
        record.setCardKey(cardKey);
        record.setDateCheck(dateCheck);
        record.setLanguage(language);
        record.setSent(isSent);

        try{
            record.setParams(new JSONObject(paramsJson));
        } catch(Exception e){
            // JSON в БД повреждён или имеет неожиданный формат — запись возвращается без параметров.
            e.printStackTrace();
        }

        return record;
    }

    // Обычная вставка записи.
    public long insert(RegistrationRecord record){
        ContentValues values = toValues(record);
        // Plain insert: a duplicate _id fails and returns -1 instead of replacing the row.
        return db.insert("Registrations", null, values);
    }

    public long insertOrReplace(RegistrationRecord record) {
        ContentValues values = toValues(record);
        // The same as replace below; on conflict the old row is deleted and the new one inserted.
        return db.insertWithOnConflict("Registrations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Вставка или замена по первичному ключу (_id).
    public long replace(RegistrationRecord record){
        ContentValues values = toValues(record);
        return db.replace("Registrations", null, values);
    }

    // Подсчитывает количество регистраций для указанной выставки.
    public int countByExposition(long expositionId){
        // "cnt" is an alias for the table, not for the count, so the count is read by index 0.
        String sql = "select count(*) from " + "Registrations" + " as cnt WHERE " + "exposition_id" + " =?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(expositionId)});
        int count = 0;
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    // Находит все регистрации, которые ещё не отправлены на сервер (is_sent != 1).
    public ArrayList findUnsent(){
        // != 1 also matches any value other than 1, not only 0; a NULL is_sent row does not match.
        Cursor cursor = db.query("Registrations", null, "is_sent != ?", new String[]{"1"}, null, null, "_id");
        ArrayList list = new ArrayList();
        if(cursor.moveToFirst()){
            do{
                list.add(readRecord(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public RegistrationRecord findByCardKey(String cardKey){
        // Returns the first match only; with duplicate card_key values, which row comes back is
        // not defined, since there is no ORDER BY.
        Cursor cursor = db.query("Registrations", null, "card_key = ? ", new String[]{cardKey}, null, null, null);
        RegistrationRecord record = null;
        if(cursor.moveToFirst()){
            record = readRecord(cursor);
        }
        cursor.close();
        return record;
    }

    // Подсчитывает количество ещё не отправленных регистраций для указанной выставки.
    public int countUnsentByExposition(long expositionId){
        String sql = "select count(*) from " + "Registrations" + " as cnt where " + "exposition_id" + " =? AND " + "is_sent" + " != ?";
        // The same filter as findUnsent, so this count equals the number of that exposition's rows
        // that findUnsent returns.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(expositionId), String.valueOf(1)});
        int count = 0;
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    // Подсчитывает количество уже отправленных на сервер регистраций.
    public int countSentByExposition(long expositionId){
        String sql = "select count(*) from " + "Registrations" + " as cnt where " + "exposition_id" + " =? AND " + "is_sent" + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(expositionId), String.valueOf(1)});
        int count = 0;
        if(cursor.moveToFirst()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
