/*
 * Stores ProgramQuestion objects in the SQLite table ProgramQuestions. toValues and readQuestion
 * convert between objects and rows. A question starts locally with program_question_id -1.
 * findUnlinked lists those rows, and updateProgramQuestionId writes the server id back by _id.
 * Hiding changes status to -9999 rather than deleting the row, and findVisibleByProgram and
 * findHidden split rows on that value. deleteAll removes only rows that already have a server id,
 * so questions not yet linked survive it.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

// Таблица ProgramQuestions хранит вопросы к докладчикам программы.
// Пока серверный program_question_id не получен, он равен -1.
public class ProgramQuestionStore {

    private SQLiteDatabase db;
    private String tableName;

    public ProgramQuestionStore(SQLiteDatabase db, String tableName){
        this.db = db;
        this.tableName = tableName;
    }

    // Convert the question into ContentValues (the primary key is not included).
    private ContentValues toValues(ProgramQuestion question){
        ContentValues values = new ContentValues();
        long recordId = question.getRecordId();
        if(recordId >= 0){
            question.setRecordId(recordId);
        }
        // _id is never put here, so every insert gets a new row id from SQLite, and writes cannot
        // target an existing row by its local id.
        values.put("program_question_id", question.getProgramQuestionId());
        values.put("program_id", question.getProgramId());
        values.put("speaker_id", question.getSpeakerId());
        values.put("user_id", question.getUserId());
        values.put("status", question.getStatus());
        values.put("created", question.getCreated());
        values.put("pid_question", question.getPidQuestion());
        values.put("author_name", question.getAuthorName());
        values.put("questionText", question.getQuestionText());
        return values;
    }

    // Преобразует одну строку курсора БД в объект ProgramQuestion, считывая данные по именам колонок.
    private ProgramQuestion readQuestion(Cursor cursor){
        long recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long programQuestionId = cursor.getLong(cursor.getColumnIndexOrThrow("program_question_id"));
        long programId = cursor.getLong(cursor.getColumnIndexOrThrow("program_id"));
        long speakerId = cursor.getLong(cursor.getColumnIndexOrThrow("speaker_id"));
        long userId = cursor.getLong(cursor.getColumnIndexOrThrow("user_id"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        long created = cursor.getLong(cursor.getColumnIndexOrThrow("created"));
        String questionText = cursor.getString(cursor.getColumnIndexOrThrow("questionText"));
        long pidQuestion = cursor.getLong(cursor.getColumnIndexOrThrow("pid_question"));
        String authorName = cursor.getString(cursor.getColumnIndexOrThrow("author_name"));

        ProgramQuestion question = new ProgramQuestion();
        question.setRecordId(recordId);
        question.setProgramId(programId);
        question.setSpeakerId(speakerId);
        question.setProgramQuestionId(programQuestionId);
        question.setUserId(userId);
        question.setStatus(status);
        question.setCreated(created);
        question.setAuthorName(authorName);
        question.setPidQuestion(pidQuestion);
        question.setQuestionText(questionText);
        return question;
    }

    // Delete all rows that already have a server id (program_question_id >= 0).
    public void deleteAll(){
        // Keeps rows still waiting for a server id. For example, rows with program_question_id -1,
        // 0 and 12 lose 0 and 12 but keep -1.
        db.delete("ProgramQuestions", "program_question_id IS NOT NULL AND program_question_id >= ?", new String[]{String.valueOf(0)});
    }

    // Delete one row by its primary key.
    public void deleteById(long recordId){
        db.delete("ProgramQuestions", "_id = ?", new String[]{String.valueOf(recordId)});
    }

    // Insert a row, replacing an existing one on conflict.
    public long insert(ProgramQuestion question){
        ContentValues values = toValues(question);
        // Returns the new row id, or -1 on failure. The id is not copied into
        // question.getRecordId(), so callers that later hide or link this question must set it
        // themselves.
        long question_id = db.insertWithOnConflict("ProgramQuestions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return question_id;
    }

    // Установить статус вопроса = -9999 (скрыть)
    // Вопрос не удаляется из БД.
    public int hideQuestion(ProgramQuestion question){
        ContentValues values = new ContentValues();
        // The database row and the passed object are both changed. The return value is the number
        // of rows updated, which is 0 when recordId matches no row.
        values.put("status", "-9999");
        question.setStatus(-9999);
        return db.update("ProgramQuestions", values, "_id = ?", new String[]{String.valueOf(question.getRecordId())});
    }

    // Найти все вопросы, которые ещё не получили серверный ID (program_question_id = -1).
    public ArrayList findUnlinked(){
        // Ordered by _id, which gives insertion order for rows whose ids SQLite assigned.
        Cursor cursor = db.query("ProgramQuestions", null, "program_question_id = ?", new String[]{"-1"}, null, null, "_id");
        ArrayList list = new ArrayList();
        if(cursor.moveToFirst()){
            do{
                list.add(readQuestion(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Find non-hidden rows that match the program id.
    public ArrayList findVisibleByProgram(long programId) {
        // Questions with pid_question -1, the reset default, sort before those with a positive
        // pid_question. Within the same pid_question, the newest created value comes first.
        Cursor cursor = db.query("ProgramQuestions", null, "program_id = ? AND status != ?", new String[]{String.valueOf(programId), "-9999"}, null, null, "pid_question ASC, created DESC");
        ArrayList list = new ArrayList();
        if(cursor.moveToFirst()){
            do{
                list.add(readQuestion(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Найти все скрытые вопросы (status = -9999).
    public ArrayList findHidden() {
        Cursor cursor = db.query("ProgramQuestions", null, "status = ?", new String[]{"-9999"}, null, null, "_id");
        ArrayList list = new ArrayList();
        if(cursor.moveToFirst()){
            do{
                list.add(readQuestion(cursor));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Записать серверный ID вопроса.
    public int updateProgramQuestionId(ProgramQuestion question){
        ContentValues values = new ContentValues();
        values.put("program_question_id", question.getProgramQuestionId());
        // Only program_question_id changes, matched by the question's local recordId. The result
        // is 0 when that id is -1 or missing.
        return db.update("ProgramQuestions", values, "_id = ?", new String[]{String.valueOf(question.getRecordId())});
    }
}
