/*
 * Reads and writes rows of the SQLite table "ProgramQuestions" and turns them into ProgramQuestion
 * objects and back, through two private mappers that all queries and inserts share. A status of
 * "-9999" marks a row as deleted locally: markAsDeletedProgramQuestionId sets it,
 * selectByProgramId hides such rows, and selectMarkedToDelete lists them. selectAllNotTransferred
 * returns rows whose program_question_id is -1, while deleteAllUploaded removes rows whose
 * program_question_id is zero or more, so the two groups never overlap. updateProgramQuestionId
 * writes a new program_question_id back onto an existing row, found by its internal _id.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ProgramQuestionsProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    /**
     * Kept as text so it can be passed straight in as a selection argument.
     * markAsDeletedProgramQuestionId parses it to the int -9999 for the in-memory object.
     */
    public static final String LOCAL_DELETE_STATUS = "-9999";

    public ProgramQuestionsProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Soft delete: the row stays in the table, matched by its internal _id, and both the row and
     * the passed object get the delete status so they agree. The object is changed even when no
     * row matches. Returns the number of rows updated, which is 0 if the row is already gone.
     */
    public int markAsDeletedProgramQuestionId(ProgramQuestion programQuestion) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", LOCAL_DELETE_STATUS);
        programQuestion.setStatus(Integer.parseInt(LOCAL_DELETE_STATUS));

        return mDataBase.update("ProgramQuestions", contentValues, "_id = ?",
                new String[]{String.valueOf(programQuestion.getInternalId())});
    }

    /**
     * Only program_question_id is written; all other columns of the row matched by _id stay as
     * they are. Returns the count of updated rows.
     */
    public int updateProgramQuestionId(ProgramQuestion programQuestion) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("program_question_id", programQuestion.getProgramQuestionId());

        return mDataBase.update("ProgramQuestions", contentValues, "_id = ?",
                new String[]{String.valueOf(programQuestion.getInternalId())});
    }

    /**
     * If several rows share this id, the loop overwrites the result on each row, so the last row
     * returned wins. Returns null when no row matches.
     */
    public ProgramQuestion selectByProgramQuestionId(long programQuestionId) {
        ProgramQuestion programQuestion = null;
        Cursor cursor = mDataBase.query("ProgramQuestions", null, "program_question_id = ?",
                new String[]{String.valueOf(programQuestionId)}, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                programQuestion = buildProgramQuestionFromCursor(cursor);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return programQuestion;
    }

    /**
     * Leaves out soft-deleted rows. Sorts by pid_question ascending, then the newest created first
     * within the same pid_question. Returns an empty list, never null, when nothing matches.
     */
    public ArrayList<ProgramQuestion> selectByProgramId(long programId) {
        Cursor cursor = mDataBase.query("ProgramQuestions", null, "program_id = ? AND status != ?",
                new String[]{String.valueOf(programId), LOCAL_DELETE_STATUS}, null, null, "pid_question ASC, created DESC");

        ArrayList<ProgramQuestion> programQuestionList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                programQuestionList.add(buildProgramQuestionFromCursor(cursor));
            } while (cursor.moveToNext());
        }


        cursor.close();
        return programQuestionList;
    }

    /**
     * The values never hold _id, so SQLite picks the _id of the new row. CONFLICT_REPLACE deletes
     * any row that breaks a unique constraint before inserting. Returns the new row id, or -1 on
     * failure.
     */
    public long insertOrReplace(ProgramQuestion programQuestion) {
        ContentValues contentValues = buildContentValuesFromProgramQuestion(programQuestion);
        return mDataBase.insertWithOnConflict("ProgramQuestions", null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes every row that has a server id of 0 or above, and keeps the rows still at -1 that
     * are waiting for transfer.
     */
    public void deleteAllUploaded() {
        mDataBase.delete("ProgramQuestions", "program_question_id IS NOT NULL AND program_question_id >= ?",
            new String[]{String.valueOf(0)});
    }

    public void deleteByInternalId(long internalId) {
        mDataBase.delete("ProgramQuestions", "_id = ?",
                new String[]{String.valueOf(internalId)});
    }

    /**
     * A null where clause removes every row. The return value is the number of rows deleted.
     */
    public int deleteAll() {
        return mDataBase.delete("ProgramQuestions", null, null);
    }

    public ArrayList<ProgramQuestion> selectMarkedToDelete() {
        Cursor cursor = mDataBase.query("ProgramQuestions", null, "status = ?",
                new String[]{LOCAL_DELETE_STATUS}, null, null, "_id");

        ArrayList<ProgramQuestion> programQuestionList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                programQuestionList.add(buildProgramQuestionFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return programQuestionList;
    }

    /**
     * Returns an empty list when every row has been given a program_question_id other than -1.
     */
    public ArrayList<ProgramQuestion> selectAllNotTransferred() {
        Cursor cursor = mDataBase.query("ProgramQuestions", null, "program_question_id = ?",
                new String[]{String.valueOf(-1)}, null, null, "_id");

        ArrayList<ProgramQuestion> programQuestionList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                programQuestionList.add(buildProgramQuestionFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return programQuestionList;
    }

    /**
     * The queries pass null for the column list, so every column looked up here is in the cursor.
     * The caller positions the cursor and closes it afterwards.
     */
    private ProgramQuestion buildProgramQuestionFromCursor(Cursor cursor) {
        long internalId = cursor.getLong(cursor.getColumnIndex("_id"));
        long programQuestionId = cursor.getLong(cursor.getColumnIndex("program_question_id"));
        long programId = cursor.getLong(cursor.getColumnIndex("program_id"));
        long speakerId = cursor.getLong(cursor.getColumnIndex("speaker_id"));
        long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        long createdDate = cursor.getLong(cursor.getColumnIndex("created"));
        String questionText = cursor.getString(cursor.getColumnIndex("questionText"));
        long programQuestionIdQuestion = cursor.getLong(cursor.getColumnIndex("pid_question"));
        String authorName = cursor.getString(cursor.getColumnIndex("author_name"));

        ProgramQuestion programQuestion = new ProgramQuestion();
        programQuestion.setInternalId(internalId);
        programQuestion.setProgramId(programId);
        programQuestion.setSpeakerId(speakerId);
        programQuestion.setProgramQuestionId(programQuestionId);
        programQuestion.setUserId(userId);
        programQuestion.setStatus(status);
        programQuestion.setCreated(createdDate);
        programQuestion.setAuthorName(authorName);
        programQuestion.setPidQuestion(programQuestionIdQuestion);
        programQuestion.setQuestionText(questionText);

        return programQuestion;
    }

    /**
     * _id is never put into the values, so writes made through them cannot set or overwrite the
     * internal id.
     */
    private ContentValues buildContentValuesFromProgramQuestion(ProgramQuestion programQuestion) {
        ContentValues values = new ContentValues();

        long internalId = programQuestion.getInternalId();
        if (internalId >= 0) {
            programQuestion.setInternalId(internalId);
        }

        values.put("program_question_id", programQuestion.getProgramQuestionId());
        values.put("program_id", programQuestion.getProgramId());
        values.put("speaker_id", programQuestion.getSpeakerId());
        values.put("user_id", programQuestion.getUserId());
        values.put("status", programQuestion.getStatus());
        values.put("created", programQuestion.getCreated());
        values.put("pid_question", programQuestion.getPidQuestion());
        values.put("author_name", programQuestion.getAuthorName());
        values.put("questionText", programQuestion.getQuestionText());

        return values;
    }

}
