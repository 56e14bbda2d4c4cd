/*
 * Holds one survey question built from a database row, with titles and value lists in three
 * languages, the user's answer state and, for formname questions, sub-questions built from a
 * second cursor. The cursor constructor splits semicolon-joined value columns, maps the type
 * string to a QuestionType and builds sub-questions one level deep. validate checks answers
 * against the required flags and asks the activity whether mapping rules hide each sub-question.
 * writeToParcel and the Parcel constructor carry the question between components and must handle
 * fields in the same order.
 */
package app.db2;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranomex.cemat_russia.SurveyActivity;

import app.format.AppPrefs;
import common.ResultFlag;
import app.form2.Barcode;
import app.form2.QuestionType;
import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class Question implements Parcelable{
  private Integer 		          questionId;
  private Integer 		          surveyId;
  private Integer 		          ordering;
  private Boolean                 required;
  private Boolean                 isPassed;
  private String 			          title;
  private String                  titleEn;
  private String                  titleLang3;
  private ArrayList<String>       values=new ArrayList<>();
  private ArrayList<String>       valuesEn=new ArrayList<>();
  private ArrayList<String>       valuesLang3=new ArrayList<>();
  /**
   * The local lists are returned by the value getters only while language is non-null; otherwise
   * the cursor-loaded lists are used.
   */
  private ArrayList<String>       localValues=new ArrayList<>();
  private ArrayList<String>       localValuesEn=new ArrayList<>();
  private ArrayList<String>       localValuesLang3=new ArrayList<>();
  private Boolean                 answerOther;
  private QuestionType            type;
  private ArrayList<String>       optionsOther=new ArrayList<>();
  private Barcode                 mappingRules;		  // Правила отображения поля, влияющие на ответ
  /**
   * Chosen options; as a HashSet it keeps no order and holds each string once, so choosing the
   * same option twice leaves one entry.
   */
  private HashSet<String>         selectedAnswers =new HashSet<>();
  private String                  answer;
  private Boolean                 autoNext;
  private Integer                 srFormId;
  /**
   * Filled by the cursor constructor, and holds entries only for formname questions given a
   * sub-question cursor; Question(int) leaves it null.
   */
  private ArrayList<Question>     subQuestions;
  private String                  language;
  private ArrayList<String>       answerFlags=new ArrayList<>();
  /**
   * Optional map from display position to index in values; getValueId falls back to the position
   * itself for positions past its end.
   */
  private ArrayList<Integer>      valueIds=new ArrayList<>();

  public String getTitleEn() {
    return titleEn;
  }

  public String getTitleLang3() {
    return titleLang3;
  }

  /**
   * The language field picks the list set, not the requested language: a non-null language
   * switches all three getters to their local lists.
   */
  public ArrayList<String> getValues(){
    return language==null?values:localValues;
  }

  public ArrayList<String> getValuesEn(){
    return language==null?valuesEn:localValuesEn;
  }

  /**
   * Returns the third-language list, either the loaded one or its local counterpart, by the same
   * language test as getValues.
   */
  public ArrayList<String> getLocalValues(){
    return language==null?valuesLang3:localValuesLang3;
  }

  public void setAutoNext(Boolean autoNext) {
    this.autoNext = autoNext;
  }

  public void setAnswerOther(Boolean answerOther) {
    this.answerOther = answerOther;
  }

  public void setPassed(Boolean passed) {
    isPassed = passed;
  }

  public void setRequired(Boolean required) {
    this.required = required;
  }

  public void setMappingRules(Barcode mappingRules) {
    this.mappingRules = mappingRules;
  }

  public void setOrdering(Integer ordering) {
    this.ordering = ordering;
  }

  public void setType(QuestionType type) {
    this.type = type;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public void setSrFormId(Integer srFormId) {
    this.srFormId = srFormId;
  }

  public void setSurveyId(Integer surveyId) {
    this.surveyId = surveyId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTitleEn(String titleEn) {
    this.titleEn = titleEn;
  }

  public void setTitleLang3(String titleLang3) {
    this.titleLang3 = titleLang3;
  }

  public void setValues(ArrayList<String> values) {
    this.values = values;
  }

  public void setValuesEn(ArrayList<String> valuesEn) {
    this.valuesEn = valuesEn;
  }

  public void setValuesLang3(ArrayList<String> valuesLang3) {
    this.valuesLang3 = valuesLang3;
  }

  /**
   * Sets only the id; list fields keep their empty defaults and every other field stays null.
   */
  public Question(int questionId) {
    this.questionId=questionId;
  }

  public void prepare(){
  }

  /**
   * For formname, valid when every visible sub-question passes its own required check; for other
   * types, valid unless required with no selection and no text answer.
   */
  public boolean validate(SurveyActivity activity){
    if(type.equals(QuestionType.formname)){
      Boolean allValid=null;
      for(Question q:subQuestions){
        // Вопросы, скрытые правилами отображения, не проверяются
        if(q.getMappingRules()!=null && !activity.isConditionMet(q.getMappingRules()))
          continue;
        // A required sub-question with answerOther passes on non-empty text or any selection;
        // without answerOther only a selection counts. For example, a required check question with
        // answer "x" but no selections fails unless answerOther is true.
        boolean currentValid=q.isRequired()?(q.getAnswerOther()
            ?(q.getAnswer()!=null && q.getAnswer().length()>0)||q.getSelectedAnswers().size()>0
            :q.getSelectedAnswers().size()>0)
            :true;
        if(currentValid){
          allValid=true;
        }
        else{
          // The first failing sub-question ends the loop, so later ones are not examined.
          allValid=false;
          break;
        }
      }
      return allValid==null||allValid;
    }
    else{
      // For example, required with selectedAnswers empty and answer "" gives false; a single
      // selection or any non-empty answer gives true.
      return (required&&selectedAnswers.size()<=0&&(answer==null||answer.length()<=0))?false:true;
    }
  }

  /**
   * Resets both forms of answer: the free text and the set of chosen options.
   */
  public void clearAnswers() {
    clearAnswer();
    clearSelectedAnswers();
  }

  public void clearAnswer() {
    this.answer = null;
  }


  @Override
  public int describeContents() {
    return 0;
  }

  public void clearSelectedAnswers() {
    if(selectedAnswers!=null) {
      selectedAnswers.clear();
    }
  }

  public String getLanguage() {
    return language;
  }

  /**
   * Maps a position to a value index: the one valueIds holds, else the position itself. It
   * returns null when pos is past the end of both valueIds and values.
   */
  public Integer getValueId(int pos){
    // With valueIds empty and three values, pos 2 gives 2 and pos 3 gives null; with valueIds [5,
    // 2], pos 0 gives 5 whatever values holds.
    return valueIds.size()>pos?valueIds.get(pos):(values.size()>pos?pos:null);
  }

  public Integer getQuestionId() {
    return questionId;
  }

  public Boolean getAutoNext() {
    return autoNext;
  }

  public Boolean getAnswerOther() {
    return answerOther;
  }

  public Boolean isPassed() {
    return isPassed;
  }

  public Boolean isRequired() {
    return required;
  }

  /**
   * The choice among the three titles is left to prefs.localize, which receives all of them.
   */
  public String formatTitle(AppPrefs prefs){
    return prefs.localize(title, titleEn, titleLang3);
  }

  public Barcode getMappingRules() {
    return mappingRules;
  }

  public Integer getOrdering() {
    return ordering;
  }

  public String getValue(int pos) {
    // Looks the index up through getValueId, then bounds-checks it against values: valueIds [5]
    // with three values gives null for pos 0.
    Integer valuePos=getValueId(pos);
    return valuePos!=null?(values.size()>valuePos?values.get(valuePos):null):null;
  }

  public QuestionType getType() {
    return type;
  }

  public HashSet<String> getSelectedAnswers() {
    return selectedAnswers;
  }

  public String joinSelectedAnswers(){
    // HashSet order is unspecified, so the joined order can differ between runs; the separator
    // goes only between items and an empty set gives "".
    Iterator<String> it=selectedAnswers.iterator();
    StringBuilder sb=new StringBuilder();
    while(it.hasNext()){
      sb.append(it.next());
      if(it.hasNext())
        sb.append(';');
    }
    return sb.toString();
  }

  public String getAnswer() {
    return answer;
  }

  public Integer getSrFormId() {
    return srFormId;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The Parcel constructor reads these in exactly this order; adding, removing or reordering a
    // write here needs the same change there.
    parcel.writeInt(questionId);
    parcel.writeInt(surveyId);
    parcel.writeInt(ordering);
    // Booleans go through writeValue so a null flag survives the round trip.
    parcel.writeValue(required);
    parcel.writeString(title);
    parcel.writeString(titleEn);
    parcel.writeString(titleLang3);
    parcel.writeStringList(values);
    parcel.writeStringList(valuesEn);
    parcel.writeStringList(valuesLang3);
    parcel.writeValue(answerOther);
    parcel.writeParcelable(mappingRules, 0);
    parcel.writeSerializable(type);
    // The set is written as a Serializable and cast back to HashSet on reading.
    parcel.writeSerializable(selectedAnswers);
    parcel.writeString(answer);
    parcel.writeValue(autoNext);
    parcel.writeInt(srFormId);
    parcel.writeList(subQuestions);			// Только для исключительных типов
    parcel.writeString(language);
  }

  public ArrayList<Question> getSubQuestions() {
    return subQuestions;
  }

  public Integer getSurveyId() {
    return surveyId;
  }

  public String getTitle() {
    return title;
  }

  public static final Parcelable.Creator<Question> CREATOR
      = new Parcelable.Creator<Question>() {
    public Question createFromParcel(Parcel in) {
      return new Question(in);
    }

    public Question[] newArray(int size) {
      return new Question[size];
    }
  };

  /**
   * Fields not written, such as isPassed, localValues and valueIds, keep their declaration
   * defaults here: null or an empty list. getValueId therefore maps positions to themselves after
   * a parcel round trip.
   */
  public Question(Parcel parcel){
    questionId=parcel.readInt();
    surveyId=parcel.readInt();
    ordering=parcel.readInt();
    required=(Boolean)parcel.readValue(Boolean.class.getClassLoader());
    title=parcel.readString();
    titleEn=parcel.readString();
    titleLang3=parcel.readString();
    values=parcel.createStringArrayList();
    valuesEn=parcel.createStringArrayList();
    valuesLang3=parcel.createStringArrayList();
    answerOther=(Boolean)parcel.readValue(Boolean.class.getClassLoader());
    mappingRules=parcel.readParcelable(Barcode.class.getClassLoader());
    type=(QuestionType)parcel.readSerializable();
    selectedAnswers=(HashSet<String>)parcel.readSerializable();
    answer=parcel.readString();
    autoNext=(Boolean)parcel.readValue(Boolean.class.getClassLoader());
    srFormId=parcel.readInt();
    // The Question class loader lets each nested entry be rebuilt through CREATOR.
    subQuestions=parcel.readArrayList(Question.class.getClassLoader());
    language=parcel.readString();
  }

  /**
   * The cursor must be positioned on a row; subQuestionsCursor is consumed and closed here when it
   * is used.
   */
  public Question(Cursor cursor, Cursor subQuestionsCursor, boolean includeValues) {
    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
    // must supply all sixteen columns named here.
    int windex         = cursor.getColumnIndexOrThrow("question_id");
    int isurveye_id    = cursor.getColumnIndexOrThrow("survey_id");
    int iordering      = cursor.getColumnIndexOrThrow("ordering");
    int ititle         = cursor.getColumnIndexOrThrow("title");
    int ititle_en      = cursor.getColumnIndexOrThrow("title_en");
    int ititle3        = cursor.getColumnIndexOrThrow("title_lang3");
    int ivalues        = cursor.getColumnIndexOrThrow("question_values");
    int ivalues_en     = cursor.getColumnIndexOrThrow("question_values_en");
    int ivalues3       = cursor.getColumnIndexOrThrow("question_values_lang3");
    int ianswer_other  = cursor.getColumnIndexOrThrow("answer_other");
    int itype          = cursor.getColumnIndexOrThrow("type");
    int imapping_rules = cursor.getColumnIndexOrThrow("mapping_rules");
    int iauto_next     = cursor.getColumnIndexOrThrow("auto_next");
    int isr_formid     = cursor.getColumnIndexOrThrow("sr_formid");
    int irequired      = cursor.getColumnIndexOrThrow("required");
    int iIsPassed      = cursor.getColumnIndexOrThrow("is_passed");
    this.questionId=cursor.getInt(windex);
    this.surveyId=cursor.getInt(isurveye_id);
    this.ordering=cursor.getInt(iordering);
    // Only the value 1 gives true; 0 and any other number give false.
    this.required=cursor.getInt(irequired)==1?true:false;
    this.isPassed=cursor.getInt(iIsPassed)==1?true:false;
    this.title=cursor.getString(ititle);
    this.titleEn=cursor.getString(ititle_en);
    this.titleLang3=cursor.getString(ititle3);
    String _values=cursor.getString(ivalues);
    String _valuesEn=cursor.getString(ivalues_en);
    String _valuesLang3=cursor.getString(ivalues3);
    // "Yes;No" becomes [Yes, No]; String.split drops trailing empty pieces, so "Yes;No;" gives the
    // same two, and a null or empty column keeps the empty default list.
    if(_values!=null && !TextUtils.isEmpty(_values))
      values=new ArrayList<>(Arrays.asList(_values.split(";")));
    if(_valuesEn!=null && !TextUtils.isEmpty(_valuesEn))
      valuesEn=new ArrayList<>(Arrays.asList(_valuesEn.split(";")));
    if(_valuesLang3!=null && !TextUtils.isEmpty(_valuesLang3))
      valuesLang3=new ArrayList<>(Arrays.asList(_valuesLang3.split(";")));
    this.answerOther=cursor.getInt(ianswer_other)==1?true:false;
    String stype =cursor.getString(itype);
    // Matching ignores case; _double is compared by its enum name.
    if(stype.equalsIgnoreCase("select"))
      this.type=QuestionType.select;
    else if(stype.equalsIgnoreCase("check"))
      this.type=QuestionType.check;
    else if(stype.equalsIgnoreCase("text"))
      this.type=QuestionType.text;
    else if(stype.equalsIgnoreCase("memo"))
      this.type=QuestionType.memo;
    else if(stype.equalsIgnoreCase("multi"))
      this.type=QuestionType.multi;
    else if(stype.equalsIgnoreCase("rating"))
      this.type=QuestionType.rating;
    else if(stype.equalsIgnoreCase("formname"))
      this.type=QuestionType.formname;
    else if(stype.equalsIgnoreCase("integer"))
      this.type=QuestionType.integer;
    else if(stype.equalsIgnoreCase(QuestionType._double.name()))
      this.type=QuestionType._double;
    else if(stype.equalsIgnoreCase("currency"))
      this.type=QuestionType.currency;
    else if(stype.equalsIgnoreCase("date"))
      this.type=QuestionType.date;
    else if(stype.equalsIgnoreCase("time"))
      this.type=QuestionType.time;
    else if(stype.equalsIgnoreCase("datetime"))
      this.type=QuestionType.datetime;
    else if(stype.equalsIgnoreCase("select_search"))
      this.type=QuestionType.selectSearch;
    String mapping_rules=cursor.getString(imapping_rules);
    // The literal text "null" is treated like a missing value, so no Barcode is built for it.
    if(mapping_rules!=null && !mapping_rules.equalsIgnoreCase("null") && mapping_rules.length()>0)
      this.mappingRules = new Barcode(mapping_rules);
    // Free-entry types get exactly one empty value per language, so position 0 exists and
    // getValueId(0) returns 0.
    if(type==QuestionType.text || type==QuestionType.memo
        || type==QuestionType._double
        || type==QuestionType.integer
        || type==QuestionType.currency
        || type==QuestionType.rating
        || type==QuestionType.date
        || type==QuestionType.datetime
        || type==QuestionType.time){
      values.clear(); values.add("");
      valuesEn.clear(); valuesEn.add("");
      valuesLang3.clear(); valuesLang3.add("");
    }
    // autoNext is true only when the column equals ResultFlag.positive.
    if(iauto_next>=0)
      this.autoNext=cursor.getInt(iauto_next)==ResultFlag.positive?true:false;
    else autoNext = false;
    this.srFormId=cursor.getInt(isr_formid);
    subQuestions=new ArrayList<>();
    // Each sub-question is built with a null sub-cursor, so nesting stops at one level; the cursor
    // is closed here, so callers must not reuse it.
    if(subQuestionsCursor!=null && type==QuestionType.formname){
      if(subQuestionsCursor.moveToFirst()) do{
        subQuestions.add(new Question(subQuestionsCursor, null, includeValues));
      } while(subQuestionsCursor.moveToNext());
      else Logger.log(getClass().getName(), "Отсутствуют подвопросы!");
      subQuestionsCursor.close();
    }
  }
}
