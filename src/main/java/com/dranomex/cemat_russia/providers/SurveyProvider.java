/*
 * Persists Survey objects in the SQLite table Surveys and reads them back, keyed by the id column.
 * Writes go through buildContentValuesFromSurvey and reads go through buildSurveyFromCursor, so
 * both share one column mapping: flags become 1 or 0, and dates become text in the "yyyy-MM-dd
 * HH:mm:ss" pattern. The passed and view_start_mp columns drive the queries that pick surveys to
 * show on start and list completed ones, and setPassedState changes passed alone. Survey_questions
 * is only joined against, deleted from, or read through SurveyQuestionProvider when surveys with
 * questions are listed.
 */
package com.dranomex.cemat_russia.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class SurveyProvider {

    /**
     * Database handle given by the caller; every method runs its statements on it directly and
     * opens no transaction of its own.
     */
    private SQLiteDatabase mDataBase;
    /**
     * Language code handed to each Survey built from a row and to the SurveyQuestionProvider
     * created while listing surveys.
     */
    private String mLang;

    public SurveyProvider(SQLiteDatabase database, String lang) {
        mDataBase = database;
        mLang = lang;
    }

    // таблица опросов
    private static final String TABLE_SURVEYS = "Surveys";
    // колонки таблицы
    private static final String COL_ID = "id"; // идентификатор опроса
    private static final String COL_TITLE = "title"; // название опроса
    private static final String COL_TITLE_EN = "title_en"; // название опроса (на английском)
    private static final String COL_TITLE_LANG3 = "title_lang3"; // название опроса (на 3 языке)
    private static final String COL_EXP_ID = "exposition_id"; // идентификатор  выставки
    private static final String COL_DT_START = "dt_start"; // дата начала опроса
    private static final String COL_DT_END = "dt_end"; // дата окончания опроса
    private static final String COL_PUBLISHED = "published"; // публикация опроса
    private static final String COL_TRASH = "trash"; // находится ли опрос в корзине
    private static final String COL_COMPANY_ID = "company_id"; // идентификатор компании(создателя опроса)
    private static final String COL_LAST_MSG = "last_msg"; // сообщение после прохождения опроса
    private static final String COL_LAST_MSG_EN = "last_msg_en"; // сообщение после прохождения опроса (на английском языке)
    private static final String COL_LAST_MSG_LANG3 = "last_msg_lang3"; // сообщение после прохождения опроса (на языке 3)
    private static final String COL_PASSED = "passed"; // флажок, указывающий на то, прошел ли сам пользователь опрос
    private static final String COL_IS_VISITOR_MODE = "is_visitor_mode"; // опрос для посетителей
    private final String COL_VIEW_START_MP = "view_start_mp";// показывать ли опрос при запуске

    // таблица вопросов опросов
    private static final String TABLE_SURVEY_QUESTIONS = "Survey_questions";

    /**
     * Collects the ids of an exposition's surveys whose passed flag is not 1 and whose
     * view_start_mp flag is 1; the set is empty when none match. Because SQL treats a comparison
     * with NULL as unknown, a row whose passed is NULL does not match either.
     */
    public HashSet<Integer> selectSurveyIdsToShowOnStart(long expoId) {

        HashSet<Integer> showingSurveyIds = new HashSet<>();

        Cursor cursor = mDataBase.query(TABLE_SURVEYS, new String[]{COL_ID},
                COL_EXP_ID + " = ? AND " + COL_PASSED + " != ? AND " + COL_VIEW_START_MP + " = ?", new String[]{String.valueOf(expoId), "1", "1"}, null, null, null);


        // The do-while starts only after moveToFirst succeeds, so an empty cursor adds nothing and
        // is still closed below.
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                showingSurveyIds.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return showingSurveyIds;
    }

    /**
     * No exposition filter is applied, so passed surveys of every exposition are returned.
     */
    public HashSet<Integer> selectCompletedSurveyIds() {
        HashSet<Integer> ids = new HashSet<>();
        Cursor cursor = mDataBase.query(TABLE_SURVEYS, new String[]{COL_ID}, COL_PASSED + " = ?", new String[]{"1"}, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                ids.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ids;
    }

    /**
     * Writes only the passed column of the row whose id equals the survey's id and returns the
     * number of rows changed, 0 when no such row exists; the Survey object itself is not modified.
     */
    public int setPassedState(Survey survey, boolean isPassed) {
        ContentValues cv = new ContentValues();
        cv.put(COL_PASSED, isPassed ? 1 : 0);

        return mDataBase.update(TABLE_SURVEYS, cv, COL_ID + " = ?", new String[]{String.valueOf(survey.getSurveyId())});
    }

    /**
     * Добавить (или обновить) опрос
     *
     * @param survey Опрос
     * @return Идентификатор строки
     */
    public long insertOrReplace(Survey survey) {
        ContentValues values = buildContentValuesFromSurvey(survey);
        // With CONFLICT_REPLACE a row that clashes on a unique key such as id is deleted and the
        // new one inserted, so columns left out of the values, such as a null start or end date,
        // fall back to their defaults instead of keeping the old row's value.
        return mDataBase.insertWithOnConflict(TABLE_SURVEYS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Unlike insertOrReplace, this only changes an existing row with the survey's id and returns
     * how many rows changed, 0 if none; because null dates are left out of the values, the stored
     * dt_start and dt_end are kept in that case.
     */
    public int update(Survey item) {
        ContentValues cv = buildContentValuesFromSurvey(item);
        return mDataBase.update(TABLE_SURVEYS, cv, COL_ID + " = ?",
                new String[]{String.valueOf(item.getSurveyId())});
    }

    /**
     * Выполнить запрос на замену (replace) записи
     *
     * @param survey Опрос
     * @return Идентификатор строки
     */
    public long replace(Survey survey) {
        ContentValues values = buildContentValuesFromSurvey(survey);
        // Same conflict handling as insertOrReplace: an existing row with the same id is replaced
        // as a whole.
        return mDataBase.replace(TABLE_SURVEYS, null, values);
    }

    /**
     * Определяет, есть ли у выставки опубликованные опросы, не находящиеся в корзине
     *
     * @return false/true
     */
    public boolean hasVisitorSurveysForExposition(long expoId) {
        // Counts the exposition's rows that are published and not in the trash, without looking at
        // is_visitor_mode; cnt aliases the table, so the count is read by column index 0.
        Cursor cursor = mDataBase.rawQuery("" +
                "select count(*) from " + TABLE_SURVEYS + " as cnt where " + COL_EXP_ID + "= ? "
                + " and " + COL_TRASH + "= ? "
                + " and " + COL_PUBLISHED + "= ? ",
                new String[]{String.valueOf(expoId), "0", "1"});
        boolean res = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            res = true;
        }
        cursor.close();
        return res;
    }


    /**
     * Получить множество всех идентификаторов опросов
     *
     * @return Идентификаторы опросов
     */
    public HashSet<Integer> getSurveyIds() {
        // No selection, so ids from all expositions are returned.
        Cursor cursor = mDataBase.query(TABLE_SURVEYS, new String[]{COL_ID}, null, null, null, null, null);

        HashSet<Integer> listItems = new HashSet<>();

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                listItems.add(id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listItems;
    }

    /**
     * Удаляет все опросы и все вопросы, которые с ними связаны
     *
     * @return количество удаленных опросов
     */
    public int deleteAllSurveysAndQuestions() {
        // Question rows are removed first and their count is discarded; the return value counts
        // only deleted survey rows.
        mDataBase.delete(TABLE_SURVEY_QUESTIONS, null, null);
        return mDataBase.delete(TABLE_SURVEYS, null, null);
    }

    /**
     * Удалить опрос по идентификатору
     *
     * @param id Идентификатор опроса
     */
    public void delete(int id) {
        // Only the survey row is removed; its rows in Survey_questions are left in place.
        mDataBase.delete(TABLE_SURVEYS, COL_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Выбрать опрос по id
     *
     * @param id - идентификатор опроса
     * @return опрос
     */
    public Survey select(int id) {
        // The id is matched exactly, and only the first row of the result is used.
        Cursor cursor = mDataBase.query(TABLE_SURVEYS, null,
                COL_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, COL_ID);

        // With no matching row, null is returned.
        Survey survey = null;
        if (cursor.moveToFirst()) {
            survey = buildSurveyFromCursor(cursor);
        }

        cursor.close();

        return survey;
    }

    /**
     * Возвращает список опросов выставки, у которых есть вопросы
     *
     * @return Список опросов
     */
    public ArrayList<Survey> getAllSurveysWithQuestions(boolean isOldSqlVersion, int expositionId) {

        Cursor cursor;
        // The two branches select opposite visitor modes: the old-version query takes surveys with
        // is_visitor_mode 0 and ignores published and trash, while the other takes published,
        // untrashed surveys with is_visitor_mode 1. In both, the inner join with GROUP BY s.id
        // yields one row per survey with at least one question row; a survey with three question
        // rows appears once, and one with none does not appear.
        if (isOldSqlVersion) {
            String query = "SELECT s.* FROM Surveys AS s INNER JOIN Survey_questions AS q ON q.survey_id = s.id WHERE " +
                    "s." + COL_IS_VISITOR_MODE + " =?" +
                    " AND s." + COL_EXP_ID + " = ?" +
                    " GROUP BY s.id ORDER BY s.id";

            cursor =
                    mDataBase.rawQuery(query, new String[]{"0", String.valueOf(expositionId)});
        } else {
            String query = "SELECT s.* FROM Surveys AS s INNER JOIN Survey_questions AS q ON q.survey_id = s.id WHERE " +
                    "s." + COL_IS_VISITOR_MODE + " =?" +
                    " AND s." + COL_PUBLISHED + " =?" +
                    " AND s." + COL_TRASH + " =?" +
                    " AND s." + COL_EXP_ID + " =? " +
                    " GROUP BY s.id ORDER BY s.id";

            cursor =
                    mDataBase.rawQuery(query, new String[]{"1", "1", "0", String.valueOf(expositionId)});
        }


        ArrayList<Survey> listItems = new ArrayList<>();

        //SurveyQuestions provider
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(mDataBase, mLang);

        if (cursor.moveToFirst()) {
            do {
                Survey survey = buildSurveyFromCursor(cursor);
                int id = survey.getSurveyId();
                // Each candidate is kept only if SurveyQuestionProvider also returns at least one
                // question for its id, a second check beyond the join that costs one extra query
                // per survey.
                ArrayList<SurveyQuestion> surveyQuestions = surveyQuestionProvider.selectBySurveyId(id);

                if(surveyQuestions.size() > 0) {
                    listItems.add(survey);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listItems;
    }

    /**
     * Создать объект Survey из cursor
     *
     * @param cursor Cursor полученный на основе запроса к таблице Surveys
     * @return Заполенный Survey
     */
    private Survey buildSurveyFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        String title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
        String titleEn = cursor.getString(cursor.getColumnIndex(COL_TITLE_EN));
        String titleLang3 = cursor.getString(cursor.getColumnIndex(COL_TITLE_LANG3));
        Long expositionId = cursor.getLong(cursor.getColumnIndex(COL_EXP_ID));
        String dtStart = cursor.getString(cursor.getColumnIndex(COL_DT_START));
        String dtEnd = cursor.getString(cursor.getColumnIndex(COL_DT_END));
        // Flags read as true only when the stored value is exactly 1; any other number reads as
        // false.
        boolean published = cursor.getInt(cursor.getColumnIndex(COL_PUBLISHED)) == 1;
        boolean trash = cursor.getInt(cursor.getColumnIndex(COL_TRASH)) == 1;
        Long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
        String lastMsg = cursor.getString(cursor.getColumnIndex(COL_LAST_MSG));
        String lastMsgEn = cursor.getString(cursor.getColumnIndex(COL_LAST_MSG_EN));
        String lastMsgLang3 = cursor.getString(cursor.getColumnIndex(COL_LAST_MSG_LANG3));
        boolean passed = cursor.getInt(cursor.getColumnIndex(COL_PASSED)) == 1;
        boolean isVisitor = cursor.getInt(cursor.getColumnIndex(COL_IS_VISITOR_MODE)) == 1;
        boolean viewStartMp = cursor.getInt(cursor.getColumnIndex(COL_VIEW_START_MP)) == 1;
        // Same pattern as the writer uses, so stored text round-trips; a new formatter is made per
        // call, so none is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        Survey survey = new Survey(mLang, id);
        survey.setTitle(title);
        survey.setTitleEn(titleEn);
        survey.setTitleLang3(titleLang3);
        survey.setExpositionId(expositionId);

        // Both parses share one try, so a malformed dt_start skips dt_end as well: both dates then
        // stay null and the error is only printed. For example, a value holding only the date part
        // without the time fails this pattern. An empty or null column leaves its date null
        // without an error.
        try {
            if (!TextUtils.isEmpty(dtStart)) {
                survey.setDateStart(format.parse(dtStart));
            }
            if (!TextUtils.isEmpty(dtEnd)) {
                survey.setDateEnd(format.parse(dtEnd));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        survey.setVisitorSurvey(isVisitor);
        survey.setPublished(published);
        survey.setTrash(trash);
        survey.setCompanyId(companyId);
        survey.setLastMsg(lastMsg);
        survey.setLastMsgEn(lastMsgEn);
        survey.setLastMsgLang3(lastMsgLang3);
        survey.setPassed(passed);
        survey.setViewStartMp(viewStartMp);

        return survey;
    }

    /**
     * Создать ContentValues из объекта Survey (для insert или update запросов)
     *
     * @param survey Модель Survey
     * @return Заполненные ContentValues на основе Survey
     */
    private ContentValues buildContentValuesFromSurvey(Survey survey) {
        ContentValues values = new ContentValues();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        values.put(COL_ID, survey.getSurveyId());
        values.put(COL_TITLE, survey.getTitle());
        values.put(COL_TITLE_EN, survey.getTitleEn());
        values.put(COL_TITLE_LANG3, survey.getTitleLang3());
        values.put(COL_EXP_ID, survey.getExpositionId());
        // Null dates are omitted rather than written as NULL, which is why update keeps old dates
        // while insertOrReplace and replace reset them.
        if (survey.getDateStart() != null) {
            values.put(COL_DT_START, format.format(survey.getDateStart()));
        }
        if (survey.getDateEnd() != null) {
            values.put(COL_DT_END, format.format(survey.getDateEnd()));
        }
        values.put(COL_PUBLISHED, survey.isPublished() ? 1 : 0);
        values.put(COL_TRASH, survey.isTrash() ? 1 : 0);
        values.put(COL_COMPANY_ID, survey.getCompanyId());
        values.put(COL_LAST_MSG, survey.getLastMsg());
        values.put(COL_LAST_MSG_EN, survey.getLastMsgEn());
        values.put(COL_LAST_MSG_LANG3, survey.getLastMsgLang3());
        values.put(COL_PASSED, survey.isPassed() ? 1 : 0);
        values.put(COL_IS_VISITOR_MODE, survey.isVisitorMode() ? 1 : 0);
        // Unlike the other flags this one is put as a Boolean instead of being turned into 1 or 0
        // here; buildSurveyFromCursor reads it back as true only when the stored value is 1.
        values.put(COL_VIEW_START_MP, survey.isViewStartMp());

        return values;
    }
}
