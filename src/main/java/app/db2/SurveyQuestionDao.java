/*
 * Stores survey questions in the table Survey_questions and rebuilds them as Question objects.
 * Questions form a two-level tree through sr_formid: a row with sr_formid 0 is a root, and a row
 * whose sr_formid equals another row's question_id in the same survey is its sub-question. Each
 * read that builds a Question opens a second cursor over that question's children, leaving out
 * rows of type "formname", passes both cursors to the Question constructor and closes them
 * afterwards. An is_passed flag is set per question id and read back as a set of ids.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class SurveyQuestionDao {

    private SQLiteDatabase database;

    private String ownerId;

    public SurveyQuestionDao(SQLiteDatabase db, String ownerId) {
        database = db;
        this.ownerId = ownerId;
    }

    /**
     * Value lists are joined into one text with ';' between items: the list Yes, No becomes
     * "Yes;No". The English and third-language lists and mapping_rules are put only when non-null;
     * because insert replaces a clashing row instead of merging into it, a null there leaves that
     * column at its default, not at a previous value.
     */
    private ContentValues toContentValues(Question question) {

        ContentValues cv = new ContentValues();

        cv.put("survey_id", question.getSurveyId());

        cv.put("question_id", question.getQuestionId());
        cv.put("title", question.getTitle());
        cv.put("title_en", question.getTitleEn());
        cv.put("title_lang3", question.getTitleLang3());

        cv.put("question_values", TextUtils.join(";", question.getValues()));
        if(question.getValuesEn() != null) {
            cv.put("question_values_en", TextUtils.join(";", question.getValuesEn()));
        }
        if(question.getLocalValues() != null) {
            cv.put("question_values_lang3", TextUtils.join(";", question.getLocalValues()));
        }

        // Booleans are stored as 1 or 0; getPassedIds relies on is_passed holding 1 for a passed
        // question.
        cv.put("answer_other", question.getAnswerOther() ? 1 : 0);
        cv.put("ordering", question.getOrdering());
        cv.put("required", question.isRequired() ? 1 : 0);
        if(question.getMappingRules() != null) {
            cv.put("mapping_rules", question.getMappingRules().toString());
        }
        // Stored as the enum constant's name; the sub-question queries compare this column with
        // "formname".
        cv.put("type", question.getType().name());
        cv.put("auto_next", question.getAutoNext() ? 1 : 0);
        // Links a sub-question to its parent: 0 marks a root question, as getRootQuestions reads
        // it; any other value is the parent's question_id within the same survey.
        cv.put("sr_formid", question.getSrFormId());

        cv.put("is_passed", question.isPassed());

        return cv;

    }

    /**
     * Removes only the row matching both ids; sub-questions that point at it through sr_formid
     * stay in the table.
     */
    public void deleteQuestion(int survey_id, int question_id) {

        database.delete("Survey_questions", "survey_id = ? AND question_id = ?",
                new String[] {  String.valueOf(survey_id), String.valueOf(question_id)  } );
    }

    /**
     * Removes every row of the survey, roots and sub-questions alike.
     */
    public void deleteBySurvey(int survey_id) {

        database.delete("Survey_questions", "survey_id = ?",
                new String[] {  String.valueOf(survey_id)  } );
    }


    /**
     * Returned as a set, so repeated ids collapse into one and the ordering of the query is not
     * kept.
     */
    public HashSet getQuestionIdsBySurvey(int survey_id) {

        Cursor cursor = database.query(
                "Survey_questions",
                new String[] { "question_id" },
                "survey_id = ?",
                new String[] {  String.valueOf(survey_id)  },
                null,
                null,
                "ordering");

        HashSet set = new HashSet();
        if(cursor.moveToFirst()) {
            do {
                int _questionId = cursor.getInt(cursor.getColumnIndexOrThrow("question_id"));
                set.add(_questionId);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return set;
    }


    /**
     * Replaces any clashing row; returns the new row id, or -1 if the insert failed.
     */
    public long insert(Question question) {

        ContentValues cv = toContentValues(question);

        long id = database.insertWithOnConflict("Survey_questions", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }


    /**
     * ids is placed into the SQL text as is, so it must already be a comma-separated list of
     * numbers such as "3,7,12". Results follow question_id order, not the order inside ids, and an
     * id that appears in several surveys yields one Question per row.
     */
    public ArrayList getQuestionsByIds(String ids) {

        Cursor cursor = database.query("Survey_questions", null, "question_id IN ("+ids+")",
                null, null, null, "question_id");

        ArrayList list = new ArrayList();
        if(cursor.moveToFirst()) {
            do {
                int _surveyId   = cursor.getInt(cursor.getColumnIndexOrThrow("survey_id"));
                int _questionId   = cursor.getInt(cursor.getColumnIndexOrThrow("question_id"));

                // sub-questions of this form question, without the form name entry
                Cursor subCursor = database.query( "Survey_questions", null,
                        "survey_id".concat(" = ?").concat(" AND ").concat("sr_formid").concat(" = ?")
                                .concat(" AND ").concat("type").concat(" != ?"),
                        new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("survey_id"))),
                                String.valueOf(_questionId), "formname" },
                        null, null, "ordering asc");


                // The child cursor is closed right after this call, so the constructor has to
                // finish reading it before it returns.
                Question question = new Question(cursor, subCursor, false);
                list.add(question);

                subCursor.close();

            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * When no row has this id, the child query is skipped and subCursor stays null; the
     * constructor then receives an empty cursor and a null child cursor. If several surveys share
     * the id, children are looked up only for the first row's survey.
     */
    public Question getQuestionById(int questionId) {

        Cursor cursor = database.query("Survey_questions", null, "question_id = ?",
                new String[] { String.valueOf(questionId) },
                null, null, "question_id");

        Cursor subCursor = null;
        if(cursor.moveToFirst()) {
            subCursor = database.query( "Survey_questions", null,
                    "survey_id".concat(" = ?").concat(" AND ").concat("sr_formid").concat(" = ?")
                            .concat(" AND ").concat("type").concat(" != ?"),
                    new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("survey_id"))),
                            String.valueOf(questionId), "formname" },
                    null, null, "ordering asc");
        }

        Question question = new Question(cursor, subCursor, false);
        cursor.close();
        if(subCursor != null) {
            subCursor.close();
        }


        return question;
    }

    public ArrayList getRootQuestions(int surveyId) {


        // The + is applied after the concat chain, since a method call binds tighter, but the text
        // comes out the same: "survey_id = ? AND sr_formid = ?". sr_formid 0 selects the root
        // questions.
        Cursor cursor = database.query(
                "Survey_questions",
                null,
                "survey_id" + " = ?"
                        .concat(" AND ").concat("sr_formid").concat(" = ?"),
                new String[] {
                        String.valueOf(surveyId),
                        String.valueOf(0) },
                null, null, "ordering");

        ArrayList list = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                // Children of this root: same survey, sr_formid equal to the root's question_id,
                // rows of type "formname" left out, sorted by ordering.
                Cursor subCursor = database.query(
                            "Survey_questions", null,
                        "survey_id".concat(" = ?").concat(" AND ").concat("sr_formid").concat(" = ?")
                                .concat(" AND ").concat("type").concat(" != ?"),
                        new String[] { String.valueOf(surveyId),
                                String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("question_id"))),
                                "formname" },
                        null, null, "ordering asc");

                Question question = new Question(cursor, subCursor, false);
                list.add(question);

                subCursor.close();

            } while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Collects the question ids whose is_passed is 1, across all surveys.
     */
    public HashSet getPassedIds() {

        HashSet   set       = new HashSet();
        Cursor cursor = database.query(
                "Survey_questions",
                new String[] { "question_id" },
                "is_passed = ?",
                new String[] { "1" },
                null, null, null);

        if(cursor.moveToFirst()) {
            do {
                set.add(cursor.getInt(
                        cursor.getColumnIndexOrThrow("question_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return  set;
    }

    /**
     * Matches on question_id alone, so the flag changes on every row with that id in any survey;
     * the value returned is the number of rows changed, not an id.
     */
    public int setPassed(Question question, boolean isPassed) {

        ContentValues cv = new ContentValues();
        cv.put("is_passed", isPassed);

        int id = database.update("Survey_questions", cv, "question_id = ?",
                new String[] {  String.valueOf(question.getQuestionId())  });
        return id;
    }

}
