/*
 * Stores survey questions in the "Survey_questions" SQLite table and reads the "Surveys" table.
 * Every write builds its column values with buildContentValuesFromSurveyQuestion. Every read
 * builds a SurveyQuestion from two cursors. The first cursor is on the question's own row. The
 * second covers its nested rows: same survey_id, sr_formid equal to the question's question_id,
 * and type other than "formname". The second cursor is closed as soon as the SurveyQuestion has
 * been built. The caller supplies the database handle and this class never opens or closes it;
 * mLang is only handed to each Survey that is built.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class SurveyQuestionProvider {

    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyQuestionProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique key of the table and inserts the
     * new one. The result is the new row id, or -1 on error.
     */
    public long insertOrReplace(SurveyQuestion q) {
        ContentValues cv = buildContentValuesFromSurveyQuestion(q);
        long id = mDataBase.insertWithOnConflict("Survey_questions", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * Collects the question_id of every row whose is_passed is 1. The result is an empty set when
     * there are none.
     */
    public HashSet<Integer> selectCompletedSurveyQuestionIds() {
        Cursor cursor = mDataBase.query("Survey_questions", new String[]{"question_id"},
                "is_passed" + " = ?", new String[]{"1"}, null, null, null);

        HashSet<Integer> ids = new HashSet<>();

        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(cursor.getColumnIndex("question_id")));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ids;
    }

    /**
     * Matches on question_id only, so the same question id is updated in every survey. Returns the
     * number of rows changed, which is 0 when none match. ContentValues stores the Boolean as 1 or
     * 0, which is the value selectCompletedSurveyQuestionIds filters on.
     */
    public int setPassedState(SurveyQuestion q, boolean isPassed) {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("is_passed", isPassed);
        return mDataBase.update("Survey_questions", cv, "question_id" + " = ?",new String[]{String.valueOf(q.getId())});
    }

    public int deleteAll() {
        return mDataBase.delete("Survey_questions", null, null);
    }

    /**
     * Both survey_id and question_id must match; the parameter id is the question id.
     */
    public void deleteByQuestionId(int surveyId, int id) {
        mDataBase.delete("Survey_questions", "survey_id" + " = ? AND " + "question_id" + " = ?",
                new String[]{String.valueOf(surveyId), String.valueOf(id)});
    }

    public void deleteBySurveyId(int surveyId) {
        mDataBase.delete("Survey_questions", "survey_id" + " = ?",
                new String[]{String.valueOf(surveyId)});
    }

    /**
     * The ids come back as a set, so callers get no order and no duplicates.
     */
    public HashSet<Integer> getQuestionsIdsBySurveyId(int surveyId) {
        Cursor cursor = mDataBase.query("Survey_questions", new String[]{"question_id"}, "survey_id" + " = ?",
                new String[]{String.valueOf(surveyId)}, null, null, "ordering");

        HashSet<Integer> ids = new HashSet<>();

        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getInt(cursor.getColumnIndex("question_id")));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ids;
    }

    // Top-level questions have sr_formid 0; nested questions reference their parent question id in sr_formid.
    public ArrayList<SurveyQuestion> selectBySurveyId(int surveyId) {
        // Java applies concat before +, so this builds "survey_id = ? AND sr_formid = ?"; the
        // bound "0" selects only top-level rows.
        Cursor mainCursor = mDataBase.query("Survey_questions", null, "survey_id" + " = ?".concat(" AND ").concat("sr_formid").concat(" = ?"),
                new String[]{String.valueOf(surveyId), "0"}, null, null, "ordering");

        ArrayList<SurveyQuestion> list = new ArrayList<>();

        Cursor tcursor;
        SurveyQuestion q;

        if (mainCursor.moveToFirst()) {
            do {
                // Runs one query per top-level row, fetching its nested rows in ascending
                // ordering.
                tcursor = mDataBase.query("Survey_questions", null, "survey_id" + " = ?".concat(" AND ").concat("sr_formid").concat(" = ?").concat(" AND ").concat("type").concat(" != ?"),
                        new String[] { String.valueOf(surveyId), String.valueOf(mainCursor.getInt(mainCursor.getColumnIndex("question_id"))), "formname" }, null, null, "ordering" + " asc");
                q = new SurveyQuestion(mainCursor, tcursor, false);
                list.add(q);
                // A new child cursor is opened on every pass, so each one must be closed before
                // the loop moves on.
                tcursor.close();
            } while (mainCursor.moveToNext());
        }

        mainCursor.close();

        return list;
    }

    /**
     * ids is pasted into the SQL text, so it must be a comma-separated list such as "3,7,12". The
     * rows come back sorted by question_id, not in the order given in ids.
     */
    public ArrayList<SurveyQuestion> select(String ids) {
        Cursor mainCursor = mDataBase.query("Survey_questions", null, "question_id" + " IN (" + ids + ")",
                null, null, null, "question_id");

        ArrayList<SurveyQuestion> list = new ArrayList<>();

        Cursor tcursor;
        SurveyQuestion q;

        if (mainCursor.moveToFirst()) {
            do {
                // The survey_id is read from each row because rows chosen by question_id may
                // belong to different surveys.
                tcursor = mDataBase.query("Survey_questions", null, "survey_id"
                                + " = ?"
                                .concat(" AND ")
                                .concat("sr_formid")
                                .concat(" = ?")
                                .concat(" AND ")
                                .concat("type")
                                .concat(" != ?")
                        , new String[] { String.valueOf(mainCursor.getInt(mainCursor.getColumnIndex("survey_id"))), String.valueOf(mainCursor.getInt(mainCursor.getColumnIndex("question_id"))), "formname" }, null, null, "ordering" + " asc");
                // This tcursor is closed right after SurveyQuestion has read it.
                q = new SurveyQuestion(mainCursor, tcursor, false);
                list.add(q);
                tcursor.close();
            } while (mainCursor.moveToNext());
        }

        mainCursor.close();

        return list;
    }

    public SurveyQuestion select(int questionId) {
        Cursor mainCursor = mDataBase.query("Survey_questions", null,
                "question_id" + " = ?", new String[]{String.valueOf(questionId)},
                null, null, "question_id");

        // Stays null when no row has this question_id.
        Cursor tcursor = null;
        SurveyQuestion q;

        // When nothing matches, SurveyQuestion is still built, from a cursor that is not on a row
        // and a null child cursor; what that yields depends on the SurveyQuestion constructor.
        if (mainCursor.moveToFirst()) {
            tcursor = mDataBase.query("Survey_questions", null,
                    "survey_id"
                            + " = ?"
                            .concat(" AND ")
                            .concat("sr_formid")
                            .concat(" = ?")
                            .concat(" AND ")
                            .concat("type")
                            .concat(" != ?")
                    , new String[] { String.valueOf(mainCursor.getInt(mainCursor.getColumnIndex("survey_id"))), String.valueOf(questionId), "formname" }, null, null, "ordering" + " asc");
        }

        // tcursor, if one was opened, is closed after SurveyQuestion has read it.
        q = new SurveyQuestion(mainCursor, tcursor, false);
        if (tcursor != null) {
            tcursor.close();
        }


        mainCursor.close();

        return q;
    }

    /**
     * Returns every survey in id order, or an empty list.
     */
    public ArrayList<Survey> getAllSurveys() {
        Cursor cursor = mDataBase.query("Surveys", null, null, null, null, null, "id");
        ArrayList<Survey> surveys = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                surveys.add(buildSurveyFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return surveys;
    }

    /**
     * Each of the three title variants is copied from its own column, and the Survey gets this
     * provider's language.
     */
    private Survey buildSurveyFromCursor(Cursor c) {
        int id = c.getInt(c.getColumnIndex("id"));
        String title = c.getString(c.getColumnIndex("title"));
        String titleEn = c.getString(c.getColumnIndex("title_en"));
        String titleLang3 = c.getString(c.getColumnIndex("title_lang3"));

        Survey i = new Survey(mLang, id);
        i.setTitle(title);
        i.setTitleEn(titleEn);
        i.setTitleLang3(titleLang3);

        return i;
    }

    /**
     * Booleans are stored as 1 or 0, the question type as its enum name, and mapping rules as
     * their toString text.
     */
    private ContentValues buildContentValuesFromSurveyQuestion(SurveyQuestion q) {
        ContentValues cv = new ContentValues();
        cv.put("survey_id", q.getSurveyId());
        cv.put("question_id", q.getId());
        cv.put("title", q.getTitle());
        cv.put("title_en", q.getTitleEn());
        cv.put("title_lang3", q.getTitleLang3());
        // Lists are joined with ";", so ["Yes","No"] is stored as "Yes;No". getValues() is joined
        // without a null check, unlike the En and Lang3 lists below.
        cv.put("question_values", TextUtils.join(";", q.getValues()));
        // Columns that are left out get the table default when the row is replaced.
        if (q.getValuesEn() != null) {
            cv.put("question_values_en", TextUtils.join(";", q.getValuesEn()));
        }
        if (q.getValuesLang3() != null) {
            cv.put("question_values_lang3", TextUtils.join(";", q.getValuesLang3()));
        }
        cv.put("answer_other", q.getIsOther() ? 1 : 0);
        cv.put("ordering", q.getOrder());
        cv.put("required", q.getIsRequired() ? 1 : 0);
        if (q.getMappingRule() != null) {
            cv.put("mapping_rules", q.getMappingRule().toString());
        }
        cv.put("type", q.getQuestionType().name());
        cv.put("auto_next", q.getIsAutoNext() ? 1 : 0);
        cv.put("sr_formid", q.getSrFormId());
        cv.put("is_passed", q.getIsPassed());
        return cv;
    }
}
