/*
 * Maps rows of the Surveys table to and from ExpoState objects for one user, whose id goes into
 * every ExpoState built here. toContentValues and readSurvey are the two halves of that mapping
 * and must agree on column names and encodings: flags as 1 or 0, dates as text in yyyy-MM-dd
 * HH:mm:ss. Query methods return survey lists or id sets, and getSurveys also asks
 * SurveyQuestionDao to drop surveys with no root questions. Each method closes the cursors it
 * opens before returning.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class SurveyDao{
  /**
   * Shared handle supplied by the caller; this class neither opens nor closes it.
   */
  private SQLiteDatabase database;
  /**
   * Passed to each ExpoState built by readSurvey and to the SurveyQuestionDao used in getSurveys.
   */
  private String userId;

  public SurveyDao(SQLiteDatabase database, String userId) {
    this.database=database;
    this.userId=userId;
  }

  private ContentValues toContentValues(ExpoState survey) {
    ContentValues cv = new ContentValues();
    // SimpleDateFormat is not thread-safe, so each call builds its own; Locale.US keeps digits
    // ASCII so readSurvey can parse them back.
    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    // The row key id is taken from survey.getType(), and setPassed matches rows by the same value.
    cv.put("id",survey.getType());
    cv.put("title",survey.getTitle());
    cv.put("title_en",survey.getTitleEn());
    cv.put("title_lang3",survey.getTitleLang3());
    cv.put("exposition_id",survey.getEventId());
    // Null dates are left out of the values; under the replace in insert the whole row is
    // rewritten, so those columns take their defaults.
    if(survey.getStartDate()!=null){
      cv.put("dt_start",df.format(survey.getStartDate()));
    }
    if(survey.getEndDate()!=null){
      cv.put("dt_end",df.format(survey.getEndDate()));
    }
    cv.put("published",survey.isPublished()?1:0);
    cv.put("trash", survey.isTrash()?1:0);
    cv.put("company_id", survey.getCompanyId());
    cv.put("last_msg", survey.getLastMsg());
    cv.put("last_msg_en", survey.getLastMsgEn());
    cv.put("last_msg_lang3", survey.getLastMsgLang3());
    cv.put("passed", survey.isPassed() ?1:0);
    cv.put("is_visitor_mode",survey.isEnabled()?1:0);
    // isViewStartMp() is put as a Boolean. readSurvey reads this column back with getInt(...)==1.
    cv.put("view_start_mp",survey.isViewStartMp());
    return cv;
  }

  /**
   * Expects a cursor positioned on a Surveys row holding every column read here.
   */
  private ExpoState readSurvey(Cursor cursor){
    int type=cursor.getInt(cursor.getColumnIndexOrThrow("id"));
    String title=cursor.getString(cursor.getColumnIndexOrThrow("title"));
    String title2=cursor.getString(cursor.getColumnIndexOrThrow("title_en"));
    String title3=cursor.getString(cursor.getColumnIndexOrThrow("title_lang3"));
    Long surveyId=cursor.getLong(cursor.getColumnIndexOrThrow("exposition_id"));
    String dt_start=cursor.getString(cursor.getColumnIndexOrThrow("dt_start"));
    String dt_end=cursor.getString(cursor.getColumnIndexOrThrow("dt_end"));
    boolean published=cursor.getInt(cursor.getColumnIndexOrThrow("published"))==1;
    // trash is read into loaded, company_id into rating and last_msg_en into link; each reaches
    // the matching setter below.
    boolean loaded = cursor.getInt(cursor.getColumnIndexOrThrow("trash")) == 1;
    Long rating = cursor.getLong(cursor.getColumnIndexOrThrow("company_id"));
    String comment = cursor.getString(cursor.getColumnIndexOrThrow("last_msg"));
    String link = cursor.getString(cursor.getColumnIndexOrThrow("last_msg_en"));
    String title6 = cursor.getString(cursor.getColumnIndexOrThrow("last_msg_lang3"));
    boolean passed = cursor.getInt(cursor.getColumnIndexOrThrow("passed")) == 1;
    boolean isVisitorMode=cursor.getInt(cursor.getColumnIndexOrThrow("is_visitor_mode"))==1;
    boolean viewStartMP=cursor.getInt(cursor.getColumnIndexOrThrow("view_start_mp"))==1;
    SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    ExpoState survey = new ExpoState(userId,type);
    survey.setTitle(title);
    survey.setTitleEn(title2);
    survey.setTitleLang3(title3);
    survey.setEventId(surveyId);
    // One try covers both dates: if dt_start parses and dt_end fails, the start date is kept and
    // the end date stays unset.
    try {
      if(!TextUtils.isEmpty(dt_start))
        survey.setStartDate(df.parse(dt_start));
      if(!TextUtils.isEmpty(dt_end))
        survey.setEndDate(df.parse(dt_end));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    survey.setEnabled(isVisitorMode);
    survey.setPublished(published);
    survey.setTrash(loaded);
    survey.setCompanyId(rating);
    survey.setLastMsg(comment);
    survey.setLastMsgEn(link);
    survey.setLastMsgLang3(title6);
    survey.setPassed(passed);
    survey.setViewStartMp(viewStartMP);
    return survey;
  }

  public void deleteById(int surveyId){
    database.delete("Surveys","id = ?",new String[]{String.valueOf(surveyId)});
  }

  /**
   * In visitor mode only rows with is_visitor_mode 0 match, with no published or trash filter;
   * otherwise rows must have is_visitor_mode 1, published 1 and trash 0.
   */
  public ArrayList getSurveys(boolean visitorMode, int expostitionId) {
    Cursor cursor;
    if(visitorMode)
      cursor=database.rawQuery("SELECT s.* FROM Surveys AS s " +
          "INNER JOIN Survey_questions AS q "+
          "ON q.survey_id = s.id "+
          "WHERE s.is_visitor_mode =?  AND s.exposition_id = ?  GROUP BY s.id ORDER BY s.id",
          new String[]{"0", String.valueOf(expostitionId)});
    else
      cursor=database.rawQuery("SELECT s.* FROM Surveys AS s " +
          "INNER JOIN Survey_questions AS q "+
          "ON q.survey_id = s.id "+
          "WHERE s.is_visitor_mode =?  AND s.published =?  AND s.trash =?  AND s.exposition_id =?  GROUP BY s.id ORDER BY s.id",
          new String[]{"1","1","0", String.valueOf(expostitionId)});
    // Raw list whose entries are ExpoState objects.
    ArrayList surveys = new ArrayList();
    SurveyQuestionDao surveyQuestionDao=new SurveyQuestionDao(database, userId);
    if (cursor.moveToFirst()) {
      do {
        ExpoState survey = readSurvey(cursor);
        // A survey is kept only if it also has root questions, a second check beyond the join.
        if(surveyQuestionDao.getRootQuestions(survey.getType()).size()>0){
          surveys.add(survey);
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
    return surveys;
  }

  public HashSet getAllIds(){
    Cursor cursor=database.query("Surveys",new String[]{"id"},null,null,null,null,null);
    HashSet ids=new HashSet();
    if(cursor.moveToFirst())
      do{
        // Ids are stored as Integer, so callers must look them up with Integer values.
        ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
      } while(cursor.moveToNext());
    cursor.close();
    return ids;
  }

  public boolean hasActiveSurveys(long expositionId) {
    // count(*) always yields one row, so res becomes true only when a published, non-trashed
    // survey of that exposition exists; cnt is a table alias.
    Cursor cursor=database.rawQuery("select count(*) from "+
        "Surveys as cnt where exposition_id= ?  and trash= ?  and published= ? ",
        new String[]{String.valueOf(expositionId),"0","1"});
    boolean res = false;
    if (cursor.moveToFirst())
      res = cursor.getInt(0) > 0;
    cursor.close();
    return res;
  }

  public long insert(ExpoState survey){
    ContentValues cv=toContentValues(survey);
    // An existing row with the same key is replaced whole; the result is the row id, or -1 on
    // failure.
    return database.insertWithOnConflict("Surveys", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Returns the first row ordered by id. If no row matches, the cursor is closed and null is
   * returned.
   */
  public ExpoState getById(int surveyId){
    Cursor cursor=database.query("Surveys",null,"id = ?",new String[]{String.valueOf(surveyId)},null,null,"id");
    ExpoState surey=null;
    // finally closes the cursor even when readSurvey throws.
    try {
      if(cursor.moveToFirst())
        surey=readSurvey(cursor);
    } finally {
      cursor.close();
    }
    return surey;
  }

  public HashSet getPassedIds(){
    HashSet ids=new HashSet();
    // Collects ids of surveys marked passed as Integer values.
    Cursor cursor=database.query("Surveys",new String[]{"id"},"passed = ?",new String[]{"1"},null,null,null);
    if(cursor.moveToFirst())
      do{
        ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
      } while(cursor.moveToNext());
    cursor.close();
    return ids;
  }

  public HashSet getViewStartIds(long expositionId){
    HashSet ids=new HashSet();
    // In SQL, passed != 1 excludes rows whose passed is NULL as well as those equal to 1.
    Cursor cursor=database.query("Surveys",new String[]{"id"},"exposition_id = ? AND passed != ? AND view_start_mp = ?",
        new String[]{String.valueOf(expositionId),"1","1"},null,null,null);
    if(cursor.moveToFirst())
      do{
        ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
      } while(cursor.moveToNext());
    cursor.close();
    return ids;
  }

  public int setPassed(ExpoState survey, boolean passed){
    ContentValues cv = new ContentValues();
    cv.put("passed", passed ? 1 : 0);
    // Returns the number of rows updated, 0 when no row has that id.
    return database.update("Surveys", cv, "id = ?", new String[]{String.valueOf(survey.getType())});
  }

}
