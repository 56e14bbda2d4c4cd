/*
 * Models one survey question: its titles and answer option lists in three languages (default,
 * English, a third language), its type, required and auto-next flags, an optional conditional
 * mapping rule, the user's chosen answers and, for formname questions, a list of sub-questions. An
 * instance is built either from a database cursor row, whose option strings are split on ';', or
 * from a Parcel, which must read fields in exactly the order writeToParcel writes them. Calling
 * setFilter switches the three value getters from the full lists to substring-matched subsets and
 * records each match's original index, so a filtered position can be traced back to the unfiltered
 * lists. canMoveToNext decides whether the survey may advance past this question, asking the
 * SurveyActivity to evaluate sub-question mapping rules.
 */
package com.dranomex.cemat_russia.providers;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dranomex.cemat_russia.SurveyActivity;
import com.dranomex.cemat_russia.contracts.ApiContract;
import com.dranomex.cemat_russia.surveys.entities.MappingRule;
import com.dranomex.cemat_russia.surveys.entities.QuestionType;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class SurveyQuestion implements Parcelable{

    private Integer mId=null;
    private Integer mSurveyId=null;
    private Integer mOrdering=null;
    private String mTitle=null;
    private String mTitleEn=null;
    private String mTitleLang3 = null;
    /**
     * Third-language options, parallel by index to mValues and mValuesEn; the two lists below hold
     * its current filter matches and their positions in this list.
     */
    private ArrayList<String> mValuesLang3 = new ArrayList<>();
    private ArrayList<String> mFilteredArrayLang3 = new ArrayList<>();
    private ArrayList<Integer> mFilteredOriginalIndicesLang3 = new ArrayList<>();
    private ArrayList<String> mValues=new ArrayList<>();
    private ArrayList<String> mValuesEn=new ArrayList<>();
    private Boolean mIsOther =null;
    private Boolean mIsRequired=null;
    private Boolean mIsPassed = null;
    private MappingRule mMappingRule=null;
    private QuestionType mQuestionType=null;
    private Boolean mIsAutoNext=null;
    /**
     * Chosen option strings; being a set, selecting the same option twice keeps one entry.
     */
    private HashSet<String> mSelectedAnswers=new HashSet<>();
    private Integer mSrFormId;
    private String mSelectedOtherAnswer=null;

    public Boolean getIsRequired() {
        return mIsRequired;
    }

    public Boolean getIsAutoNext() {
        return mIsAutoNext;
    }

    public Integer getId() {
        return mId;
    }

    public Integer getOrder() {
        return mOrdering;
    }

    public String getLocalizedTitle(AuxManager localizeHelper) {
        return localizeHelper.getLocalizedString(mTitle, mTitleEn, mTitleLang3);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public String getTitleLang3(){return mTitleLang3; }

    /**
     * Returns the live internal list, not a copy, so callers that mutate it change this question's
     * state; once any filter string is set, including "", the filtered list is returned instead.
     */
    public ArrayList<String> getValues() {
        if (mFilterString==null){
            return mValues;
        } else {
            return mFilteredArray;
        }
    }

    public ArrayList<String> getValuesEn() {
        if (mFilterString==null){
            return mValuesEn;
        } else {
            return mFilteredArrayEn;
        }
    }

    public ArrayList<String> getValuesLang3() {
        if (mFilterString==null){
            return mValuesLang3;
        } else {
            return mFilteredArrayLang3;
        }
    }

    public Boolean getIsOther() {
        return mIsOther;
    }

    public MappingRule getMappingRule() {
        return mMappingRule;
    }

    public QuestionType getQuestionType() {
        return mQuestionType;
    }

    public HashSet<String> getSelectedAnswers() {
        return mSelectedAnswers;
    }

    public String getSelectedOtherAnswer(){return mSelectedOtherAnswer; }

    /**
     * Joins the selected answers with ';' and no trailing separator, so {"A","B"} gives "A;B" or
     * "B;A" depending on HashSet iteration order, and an empty set gives "".
     */
    public String getSelectedAnswersString() {
        Iterator<String> iterator = mSelectedAnswers.iterator();
        StringBuilder result = new StringBuilder();
        while (iterator.hasNext()) {
            String current = iterator.next();
            result.append(current);
            if (iterator.hasNext()) {
                result.append(";");
            }
        }
        return result.toString();
    }

    /**
     * Stores the caller's set itself, so later changes to that set show up here.
     */
    public void setSelectedAnswers(HashSet<String> selectedAnswers) {
        mSelectedAnswers = selectedAnswers;
    }

    public void setSelectedOtherAnswer(String otherAnswer){mSelectedOtherAnswer = otherAnswer; }

    public Integer getSrFormId() {
        return mSrFormId;
    }

    public void setSrFormId(Integer srFormId) {
        mSrFormId = srFormId;
    }

    public ArrayList<SurveyQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    public void setSubQuestions(ArrayList<SurveyQuestion> subQuestions) {
        mSubQuestions = subQuestions;
    }

    /**
     * Filled from the cursor only for formname questions; otherwise the cursor constructor leaves
     * it an empty list.
     */
    private ArrayList<SurveyQuestion> mSubQuestions;

    /**
     * Filter results per language; lists are filtered independently, so position i in one filtered
     * list need not match position i in another, which is why original indices are kept.
     */
    private ArrayList<String> mFilteredArray = new ArrayList<>();
    private ArrayList<String> mFilteredArrayEn = new ArrayList<>();
    private ArrayList<Integer> mFilteredOriginalIndices = new ArrayList<>();
    private ArrayList<Integer> mFilteredOriginalIndicesEn = new ArrayList<>();
    /**
     * Null means no filter is active and the getters return the full lists.
     */
    private String mFilterString=null;

    public SurveyQuestion(int id){
        this.mId=id;
    }

    /**
     * The cursor must already be positioned on the question row; sub-question rows are read from a
     * separate cursor, which this constructor closes when it uses it.
     */
    public SurveyQuestion(Cursor cursor, Cursor subQuestionsCursor, boolean lang3OnServer){
        int idColumn = cursor.getColumnIndex("question_id");
        int surveyIdColumn = cursor.getColumnIndex("survey_id");
        int orderColumn = cursor.getColumnIndex("ordering");
        int titleColumn = cursor.getColumnIndex("title");
        int titleEnColumn = cursor.getColumnIndex("title_en");
        int titleLang3Column = cursor.getColumnIndex("title_lang3");
        int valuesColumn = cursor.getColumnIndex("question_values");
        int valuesEnColumn = cursor.getColumnIndex("question_values_en");
        int valuesLang3Column = cursor.getColumnIndex("question_values_lang3");
        int isOtherColumn = cursor.getColumnIndex("answer_other");
        int questionTypeColumn = cursor.getColumnIndex("type");
        int mappingRulesColumn = cursor.getColumnIndex("mapping_rules");
        int autoNext = cursor.getColumnIndex("auto_next");
        int srFormId = cursor.getColumnIndex("sr_formid");
        int required = cursor.getColumnIndex("required");
        // getColumnIndex returns -1 for a missing column; only auto_next is checked for that
        // below, the other columns are read as if present.
        int isPassedColumn = cursor.getColumnIndex("is_passed");

        mId=cursor.getInt(idColumn);
        mSurveyId = cursor.getInt(surveyIdColumn);
        mOrdering=cursor.getInt(orderColumn);
        mIsRequired=(cursor.getInt(required)==1);
        mIsPassed = (cursor.getInt(isPassedColumn) == 1);
        mTitle=cursor.getString(titleColumn);
        mTitleEn=cursor.getString(titleEnColumn);
        mTitleLang3 = cursor.getString(titleLang3Column);
        String valuesData=cursor.getString(valuesColumn);
        String valuesDataEn=cursor.getString(valuesEnColumn);
        String valuesDataLang3 = cursor.getString(valuesLang3Column);

        // split drops trailing empty strings, so "Yes;No;" yields ["Yes","No"]; a null or empty
        // column keeps the initial empty list.
        if (valuesData!=null&&!TextUtils.isEmpty(valuesData))          mValues=new ArrayList<>(Arrays.asList(valuesData.split(";")));
        if (valuesDataEn!=null&&!TextUtils.isEmpty(valuesDataEn))      mValuesEn=new ArrayList<>(Arrays.asList(valuesDataEn.split(";")));
        if (valuesDataLang3!=null&&!TextUtils.isEmpty(valuesDataLang3))mValuesLang3=new ArrayList<>(Arrays.asList(valuesDataLang3.split(";")));

        mIsOther=(cursor.getInt(isOtherColumn)==1);
        String type=cursor.getString(questionTypeColumn);

        // Type names match case-insensitively; a string matching none of these leaves
        // mQuestionType null.
        if (type.equalsIgnoreCase("select"))        mQuestionType=QuestionType.select;
        else if (type.equalsIgnoreCase("check"))    mQuestionType=QuestionType.check;
        else if (type.equalsIgnoreCase("text"))     mQuestionType=QuestionType.text;
        else if (type.equalsIgnoreCase("memo"))     mQuestionType=QuestionType.memo;
        else if (type.equalsIgnoreCase("multi"))    mQuestionType=QuestionType.multi;
        else if (type.equalsIgnoreCase("rating"))   mQuestionType=QuestionType.rating;
        else if (type.equalsIgnoreCase("formname")) mQuestionType=QuestionType.formname;
        else if (type.equalsIgnoreCase("integer"))  mQuestionType=QuestionType.integer;
        else if (type.equalsIgnoreCase(QuestionType._double.name())) mQuestionType=QuestionType._double;
        else if (type.equalsIgnoreCase("currency")) mQuestionType=QuestionType.currency;
        else if (type.equalsIgnoreCase("date"))     mQuestionType=QuestionType.date;
        else if (type.equalsIgnoreCase("time"))     mQuestionType=QuestionType.time;
        else if (type.equalsIgnoreCase("datetime")) mQuestionType=QuestionType.datetime;
        else if (type.equalsIgnoreCase("select_search")) mQuestionType=QuestionType.selectSearch;

        String mappingRulesString = cursor.getString(mappingRulesColumn);
        // The literal text "null" is treated like a missing value, so no MappingRule is built for
        // it.
        if (mappingRulesString != null && !mappingRulesString.equalsIgnoreCase("null") && mappingRulesString.length() > 0) {
            mMappingRule = new MappingRule(mappingRulesString);
        }
        // free-input question types get a single empty value
        if (mQuestionType==QuestionType.text || mQuestionType==QuestionType.memo || mQuestionType==QuestionType._double || mQuestionType==QuestionType.integer || mQuestionType==QuestionType.currency || mQuestionType==QuestionType.rating || mQuestionType==QuestionType.date || mQuestionType==QuestionType.datetime || mQuestionType==QuestionType.time){
            // Any parsed options are discarded here, so each of these lists ends up holding
            // exactly one entry.
            mValues.clear();mValues.add("");
            mValuesEn.clear();mValuesEn.add("");
            mValuesLang3.clear(); mValuesLang3.add("");
        }

        // auto_next is optional in the row: it is true only when the stored int equals the API's
        // yes value, and false when the column is absent.
        if (autoNext>=0) {mIsAutoNext = (cursor.getInt(autoNext) == ApiContract.GetSurveyQuestions.Response.autoNextYesValue);}
        else {mIsAutoNext=false;}

        mSrFormId = cursor.getInt(srFormId);

        mSubQuestions = new ArrayList<>();
        // Sub-questions are read only for formname questions; each is built with a null
        // sub-cursor, so nesting goes one level deep.
        if (subQuestionsCursor != null && mQuestionType == QuestionType.formname) {
            if (subQuestionsCursor.moveToFirst()) {
                do {
                    SurveyQuestion subQuestion = new SurveyQuestion(subQuestionsCursor, null, lang3OnServer);
                    mSubQuestions.add(subQuestion);
                } while (subQuestionsCursor.moveToNext());
            } else {
                DranomexHelper.logVerbose(this.getClass().getName(), "Отсутствуют подвопросы!");
            }
            // Closed here only in the formname branch; for other types a passed cursor stays open
            // and the caller still owns it.
            subQuestionsCursor.close();
        }
    }

    //region самоактивация
    public void activate(){

    }
    //endregion

    //region Условный переход
    public boolean canMoveToNext(SurveyActivity activity) {
        // For a formname question, sub-questions whose mapping rule the activity rejects are
        // ignored, an optional visible one turns a still-null result into true, and each required
        // one must have a selection or, when it allows other text, a non-empty other answer; the
        // loop stops at the first required failure. Example: [optional, required with nothing
        // selected] sets result true then false, so false is returned.
        if (mQuestionType.equals(QuestionType.formname)) {
            Boolean result = null;
            for (SurveyQuestion current : mSubQuestions) {
                if (current.getMappingRule() != null && !activity.processMappingRule(current.getMappingRule())) {
                    continue;
                }
                // getIsRequired and getIsOther are unboxed here, so sub-questions need both flags
                // set, as the cursor constructor does.
                if (!current.getIsRequired()) {
                    if (result == null) {
                        result = true;
                    }
                    continue;
                }
                if (current.getIsOther()) {
                    result = (current.getSelectedOtherAnswer() != null && current.getSelectedOtherAnswer().length() > 0) || (current.getSelectedAnswers().size() > 0);
                } else {
                    result = current.getSelectedAnswers().size() > 0;
                }
                if (!result) break;
            }
            // result stays null when no sub-question is visible or the list is empty; nothing then
            // blocks moving on.
            return result == null || result;
        } else if (mIsRequired) {
            // A required plain question passes with at least one selected option or a non-empty
            // other answer.
            return mSelectedAnswers.size() > 0 || (mSelectedOtherAnswer != null && mSelectedOtherAnswer.length() > 0);
        } else {
            return true;
        }
    }
    //endregion

    public SurveyQuestion(Parcel in) {
        // Reads in the same order writeToParcel writes; adding or moving a field needs the same
        // change in both places.
        this.mId = in.readInt();
        this.mSurveyId = in.readInt();
        this.mOrdering = in.readInt();
        this.mIsRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mTitle = in.readString();
        this.mTitleEn = in.readString();
        this.mTitleLang3 = in.readString();
        this.mValues = in.createStringArrayList();
        this.mValuesEn = in.createStringArrayList();
        this.mValuesLang3 = in.createStringArrayList();
        this.mIsOther = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mMappingRule = in.readParcelable(MappingRule.class.getClassLoader());
        this.mQuestionType = (QuestionType) in.readSerializable();
        this.mSelectedAnswers = (HashSet<String>) in.readSerializable();
        this.mSelectedOtherAnswer = in.readString();
        this.mIsAutoNext = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mSrFormId = in.readInt();
        // The class loader lets nested SurveyQuestion entries be rebuilt through CREATOR.
        this.mSubQuestions = in.readArrayList(SurveyQuestion.class.getClassLoader());
        this.mFilterString = in.readString();
        // Filtered lists are not parceled, so they are rebuilt here from the restored value lists.
        if (this.mFilterString != null) setFilter(this.mFilterString);
    }

    public static final Creator<SurveyQuestion> CREATOR = new Creator<SurveyQuestion>() {
        @Override
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        @Override
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes these Integer fields, so mId, mSurveyId, mOrdering and mSrFormId must
        // be non-null when parceling.
        dest.writeInt(this.mId);
        dest.writeInt(this.mSurveyId);
        dest.writeInt(this.mOrdering);
        dest.writeValue(this.mIsRequired);
        dest.writeString(this.mTitle);
        dest.writeString(this.mTitleEn);
        dest.writeString(this.mTitleLang3);
        dest.writeStringList(this.mValues);
        dest.writeStringList(this.mValuesEn);
        dest.writeStringList(this.mValuesLang3);
        dest.writeValue(this.mIsOther);
        dest.writeParcelable(this.mMappingRule, 0);
        dest.writeSerializable(this.mQuestionType);
        dest.writeSerializable(this.mSelectedAnswers);
        dest.writeString(this.mSelectedOtherAnswer);
        dest.writeValue(this.mIsAutoNext);
        dest.writeInt(this.mSrFormId);
        dest.writeList(this.mSubQuestions);
        dest.writeString(this.mFilterString);
    }

    //region RecyclerViews

    public void setValues(ArrayList<String> values) {
        mValues = values;
    }

    public void setValuesEn(ArrayList<String> valuesEn) {
        mValuesEn = valuesEn;
    }

    public void setTitleLang3(String titleLang3) { mTitleLang3 = titleLang3;}

    public void setValuesLang3(ArrayList<String> valuesLang3) { mValuesLang3 = valuesLang3;}

    public void setOrdering(Integer ordering) {
        mOrdering = ordering;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public void setSurveyId(Integer surveyId) {
        mSurveyId = surveyId;
    }

    public void setIsOther(Boolean isOther) {
        mIsOther = isOther;
    }

    public void setMappingRule(MappingRule mappingRule) {
        mMappingRule = mappingRule;
    }

    public void setQuestionType(QuestionType questionType) {
        mQuestionType = questionType;
    }

    public void setIsAutoNext(Boolean isAutoNext) {
        mIsAutoNext = isAutoNext;
    }

    public void setIsRequired(Boolean isRequired) {
        mIsRequired = isRequired;
    }

    public void setIsPassed(Boolean isPassed) {mIsPassed = isPassed; }

    public Boolean getIsPassed() {
        return mIsPassed;
    }

    /**
     * Case-insensitive substring match run separately over each language's list, skipping null
     * entries and recording each match's original index; an empty filter matches every non-null
     * entry. Example: values ["Moscow","Minsk","Omsk"] with filter "SK" give ["Minsk","Omsk"] and
     * indices [1,2].
     */
    public void setFilter (String filterString){
        mFilterString=filterString;
        mFilteredArray.clear();
        mFilteredArrayEn.clear();
        mFilteredArrayLang3.clear();
        mFilteredOriginalIndices.clear();
        mFilteredOriginalIndicesEn.clear();
        mFilteredOriginalIndicesLang3.clear();
        for (int i=0; i<mValues.size(); i++){
            String current=mValues.get(i);
            if (current!=null&&current.toLowerCase().contains(mFilterString.toLowerCase())){
                mFilteredArray.add(current);
                mFilteredOriginalIndices.add(i);
            }
        }

        for (int i=0; i<mValuesEn.size(); i++){
            String current=mValuesEn.get(i);
            if (current!=null&&current.toLowerCase().contains(mFilterString.toLowerCase())){
                mFilteredArrayEn.add(current);
                mFilteredOriginalIndicesEn.add(i);
            }
        }

        for (int i=0; i<mValuesLang3.size(); i++){
            String current=mValuesLang3.get(i);
            if (current!=null&&current.toLowerCase().contains(mFilterString.toLowerCase())){
                mFilteredArrayLang3.add(current);
                mFilteredOriginalIndicesLang3.add(i);
            }
        }
    }

    /**
     * Maps a position in the filtered English list to its index in the full English list, or null
     * when the position is past the filtered results.
     */
    public Integer getFilteredEnOriginalIndex (int mapped){
        if (mFilteredOriginalIndicesEn.size()>mapped){
            return mFilteredOriginalIndicesEn.get(mapped);
        } else {
            return null;
        }
    }

    public String getFilter (){
        return mFilterString;
    }

    /**
     * Maps a filtered English position to the default-language option at the same original index,
     * relying on mValues and mValuesEn being parallel. Example: English ["Apple","Pear","Plum"]
     * filtered by "pl" gives indices [0,2], so mapped 1 returns mValues.get(2). With no filter
     * ever set the index list is empty and null is returned.
     */
    public String getOriginalRuValue(int mapped){
        String result=null;
        Integer enIndex=getFilteredEnOriginalIndex(mapped);
        if (enIndex!=null&&mValues.size()>enIndex){
            result=mValues.get(enIndex);
        }
        return result;
    }
    //endregion

    public void clearOtherAnswer(){mSelectedOtherAnswer = null;}

    public void clearPredefinedAnswers(){
        // The set can be null after setSelectedAnswers(null), hence the check; it is emptied in
        // place, so anyone holding the same set sees it cleared.
        if (mSelectedAnswers!=null) mSelectedAnswers.clear();
    }

    /**
     * Resets both the free-text other answer and the chosen options, leaving the question
     * unanswered for canMoveToNext.
     */
    public void clearAnswers(){
        clearOtherAnswer();
        clearPredefinedAnswers();
    }

    public Integer getSurveyId(){
        return mSurveyId;
    }
}
