/*
 * Shows the answer cells of one survey question in a grid and turns taps, typing, pickers and
 * ratings into changes on that question's answer lists. The cell count comes from the longer of
 * the Russian and English value lists, plus one trailing "other" cell for choice questions that
 * allow a free answer. Grid positions are mapped to data positions so the values read down columns
 * rather than across rows. Each cell type gets its own layout and bind method. A single listener
 * per holder writes input into the shared SurveyQuestion, and notifyDataSetChanged then rebinds
 * every cell so highlights follow the selection.
 */
package com.dranomex.cemat_russia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.providers.SurveyQuestion;
import com.dranomex.cemat_russia.surveys.entities.QuestionType;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link RecyclerView.Adapter} subclass.
 */
class QuestionAnswersViewAdapter extends RecyclerView.Adapter<AnswerViewHolder> {

    /**
     * Constant flag set to false; the code shown here never reads it.
     */
    private final static boolean SHOW_DEBUG_INFO=false;
    /**
     * Scratch span built afresh on every bind of a select, check or rating cell; it holds no state
     * between cells.
     */
    private Spannable mSpannable;
    private String mDesiredLanguage;
    /**
     * Only bindViewHolderSelect reads this, together with an item count above four, when it picks
     * text sizes.
     */
    protected boolean mIsKeyboardRequired=false;

    /**
     * Index just after the first newline of the text being bound, or 0 when there is none; it is
     * recomputed on each bind.
     */
    protected int mFirstLineBreak;
    private SurveyQuestion mSurveyQuestion;
    private GridLayoutManager mGridLayoutManager;
    private Context mContext;
    /**
     * Fixed in the constructor, so values added to or removed from the question later do not
     * change the cell count.
     */
    private Integer mCellsCount;

    public QuestionAnswersViewAdapter(GridLayoutManager gridLayoutManager, SurveyQuestion surveyQuestion, Context context) {
        super();
        mSurveyQuestion=surveyQuestion;
        mGridLayoutManager=gridLayoutManager;
        // Two lists of different lengths still give one cell per index of the longer list; the
        // shorter list just yields null for the extra indexes.
        final int valuesCount = mSurveyQuestion.getValues().size();
        final int valuesCountEn = mSurveyQuestion.getValuesEn().size();
        mCellsCount=Math.max(valuesCount,valuesCountEn);
        // Text and memo questions use their single field for free input, so they get no separate
        // "other" cell. Example: three values with isOther on a select question give four cells.
        if(mSurveyQuestion.getIsOther() && mSurveyQuestion.getQuestionType()!=QuestionType.text && mSurveyQuestion.getQuestionType()!=QuestionType.memo) {
            mCellsCount++;
        }
        mContext=context;

        final AuxManager auxManager=AuxManager.getInstance(context);
        // Read once at construction from the shared AuxManager instance.
        mDesiredLanguage =auxManager.getDesiredLanguage();
    }

    public int convertPositionToDataPosition(int position) {
        // With one column the grid order and the data order match, so the position is returned
        // unchanged.
        if(mGridLayoutManager.getSpanCount()>1) {
            // The answer is spread evenly over the columns. Example: with 5 cells and 2 spans,
            // round(2.5) gives 3 rows in each column.
            int itemsPerColumn = Math.round((float) getItemCount() / mGridLayoutManager.getSpanCount());
            // Despite its name, this holds the grid row of the cell, because a GridLayoutManager
            // lays items out row by row.
            int columnNumber = (int) Math.floor((float) position / (float) mGridLayoutManager.getSpanCount());
            // Data index = row + rows-per-column × column-in-row. With 5 cells and 2 spans,
            // positions 0 to 4 map to 0, 3, 1, 4, 2, so the first column shows 0,1,2 and the
            // second shows 3,4.
            return (columnNumber + itemsPerColumn * ((int) Math.ceil(position - columnNumber * mGridLayoutManager.getSpanCount())));
        }else{
            return position;
        }


    }



    @Override
    public int getItemViewType(int position) {
        QuestionType questionType=mSurveyQuestion.getQuestionType();

        // A question with no type is laid out as select. The null type matches none of the checks
        // below, so no "other" cell is produced for it.
        int questionTypeId;
        if(questionType!=null){
            questionTypeId=questionType.getTypeId();
        }else{
            questionTypeId=QuestionType.select.getTypeId();
        }

        if (questionType==QuestionType.select ||
                questionType==QuestionType.multi ||
                questionType==QuestionType.check ||
                questionType==QuestionType.selectSearch
        ){

            // The "other" cell is chosen by data position, so it stays last in data order and ends
            // up at the bottom of the last column in a multi-column grid.
            int dataPosition=convertPositionToDataPosition(position);

            // The last data index equals the number of values, which is past the end of the value
            // lists, so that cell has no stored text of its own.
            if(dataPosition==getItemCount()-1 && mSurveyQuestion.getIsOther()){ //Последняя ячейка
                questionTypeId= QuestionType.other.getTypeId();
            }
        }
        return questionTypeId;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        // The view type is a QuestionType id, so it converts straight back to the type that picks
        // the layout. Select, selectSearch and multi share one layout.
        QuestionType questionType=QuestionType.fromTypeId(viewType);

        switch (questionType) {
            case select:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case selectSearch:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case check:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_check, parent, false);
                break;
            case memo:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_memo, parent, false);
                break;
            case multi:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case text:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_text, parent, false);
                break;
            case other:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select_other, parent, false);
                break;
            case rating:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_rating, parent, false);
                break;
            case integer:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_integer, parent, false);
                break;
            case _double:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_double, parent, false);
                break;
            case currency:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_currency, parent, false);
                break;
            case date:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_date, parent, false);
                break;
            case time:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_time, parent, false);
                break;
            case datetime:
                // create a new view
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_datetime, parent, false);
                break;
        }

        // One listener per holder. Each callback gets the holder's grid position, and most convert
        // it to a data position before touching the question's lists.
        AnswerViewHolder vh=new AnswerViewHolder(view, new AnswerViewHolder.AnswerListener() {

            @Override
            public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int CurrentItemIndex) {

                // Only one date-time answer is kept, so earlier answers are dropped before the new
                // one is stored.
                mSurveyQuestion.clearAnswers();

                // Hour and minute are not zero-padded. Example: 9 and 5 give "9:5".
                String currentTime= String.valueOf(timePicker.getCurrentHour()).concat(":").concat(String.valueOf(timePicker.getCurrentMinute()));
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // The same "dd.MM.yy" pattern that bindViewHolderDate and bindViewHolderDateTime
                // parse back. Together with the time it forms "dd.MM.yy H:m".
                String currentDate = new SimpleDateFormat("dd.MM.yy", Locale.US).format(calendar.getTime());

                String currentDateTime= currentDate.concat(" ").concat(currentTime);

                // The value is written into both language lists at the same index, so getItem
                // shows it whatever language is active.
                mSurveyQuestion.getValues().set(convertPositionToDataPosition(CurrentItemIndex),currentDateTime);
                mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(CurrentItemIndex),currentDateTime);

                //Add to selected answers
                if(currentDateTime.length()>0){

                    // The selected answer is read back from the Russian list, which now holds the
                    // string just written.
                    String itemRu=mSurveyQuestion.getValues().get(convertPositionToDataPosition(CurrentItemIndex));

                    mSurveyQuestion.getSelectedAnswers().add(itemRu);
                }
            }

            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute, int CurrentItemIndex) {

                // As with the date-time picker, the answer is replaced rather than added to.
                mSurveyQuestion.clearAnswers();

                String currentTime= String.valueOf(hourOfDay).concat(":").concat(String.valueOf(minute));
                mSurveyQuestion.getValues().set(convertPositionToDataPosition(CurrentItemIndex),currentTime);
                mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(CurrentItemIndex),currentTime);

                //Add to selected answers
                if(currentTime.length()>0){

                    String itemRu=mSurveyQuestion.getValues().get(convertPositionToDataPosition(CurrentItemIndex));
                    mSurveyQuestion.getSelectedAnswers().add(itemRu);
                }
            }

            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth, int CurrentItemIndex) {

                // Month is zero-based, as the DatePicker callback and Calendar.set both expect.
                mSurveyQuestion.clearAnswers();

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                String currentDate = new SimpleDateFormat("dd.MM.yy", Locale.US).format(calendar.getTime());
                mSurveyQuestion.getValues().set(convertPositionToDataPosition(CurrentItemIndex),currentDate);
                mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(CurrentItemIndex),currentDate);

                //Add to selected answers
                if(currentDate.length()>0){

                    String itemRu=mSurveyQuestion.getValues().get(convertPositionToDataPosition(CurrentItemIndex));

                    mSurveyQuestion.getSelectedAnswers().add(itemRu);
                }
            }

            @Override
            public void onRatingChanged(float rating, int CurrentItemIndex, boolean fromUser) {

                // A rating question keeps one answer, which bindViewHolderRating reads back as the
                // first selected answer.
                mSurveyQuestion.clearAnswers();

                // A rating of 0 means no answer. Otherwise the value is rounded to a whole string:
                // 3.5 becomes "4".
                if(rating!=0){
                    mSurveyQuestion.getSelectedAnswers().add(String.valueOf(Math.round(rating)));
                }
            }

            @Override
            public void onAnswerClick(AnswerViewHolder answerViewHolder, int CurrentItemIndex) {


                QuestionType questionType=mSurveyQuestion.getQuestionType();
                // Rating, text and memo cells record input through their own callbacks, so a tap
                // on them changes nothing here.
                if(questionType!=QuestionType.rating
                        && questionType!=QuestionType.text && questionType!=QuestionType.memo) {

                    String localizedString = getItem(CurrentItemIndex);
                    // Selection matching uses the Russian and English texts at the data position,
                    // not the localized text shown in the cell.
                    String itemRu = getItemRu(convertPositionToDataPosition(CurrentItemIndex));
                    String itemEn = getItemEn(convertPositionToDataPosition(CurrentItemIndex));
                    String itemLang3 = getItemLang3(convertPositionToDataPosition(CurrentItemIndex));


                    if(mSurveyQuestion.getIsOther()){

                        // For single-choice types the selection is cleared before the toggle.
                        // After that, isItemSelected is false, so a tap always selects the tapped
                        // cell and never clears it.
                        if(mSurveyQuestion.getQuestionType() !=QuestionType.multi) {
                            mSurveyQuestion.getSelectedAnswers().clear();
                        }
                        // Regular cells toggle their value. The trailing "other" cell instead
                        // opens the free-answer dialog.
                        if(QuestionType.fromTypeId(getItemViewType(CurrentItemIndex))!=QuestionType.other)
                        {
                            if (isItemSelected(CurrentItemIndex)) {
                                mSurveyQuestion.getSelectedAnswers().remove(itemRu);
                                mSurveyQuestion.getSelectedAnswers().remove(itemEn);
                                mSurveyQuestion.getSelectedAnswers().remove(itemEn);
                            } else {
                                mSurveyQuestion.getSelectedAnswers().add(itemRu);

                                if(mSurveyQuestion.getQuestionType()!=QuestionType.multi) {
                                    // In single-choice mode, picking a listed answer wipes any
                                    // free "other" text, so the two never count together.
                                    mSurveyQuestion.setSelectedOtherAnswer("");
                                }

                            }
                        }else{
                            showOtherDialog();
                        }
                    }else{
                        if(mSurveyQuestion.getQuestionType()!=QuestionType.multi) {
                            mSurveyQuestion.getSelectedAnswers().clear();
                        }
                        if (isItemSelected(CurrentItemIndex)) {
                            mSurveyQuestion.getSelectedAnswers().remove(itemRu);
                            mSurveyQuestion.getSelectedAnswers().remove(itemEn);
                        } else {
                            // A null Russian text falls back to the question's original Russian
                            // value at that index, when there is one.
                            if (itemRu != null) {
                                mSurveyQuestion.getSelectedAnswers().add(itemRu);
                            } else {
                                String originalRuValue = mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(CurrentItemIndex));
                                if (originalRuValue != null) {
                                    mSurveyQuestion.getSelectedAnswers().add(originalRuValue);
                                }
                            }
                        }
                    }
                    // Rebinds every cell, because a single-choice tap can also unselect a
                    // different cell.
                    notifyDataSetChanged();

                    if(mSurveyQuestion.getIsAutoNext()
                            && (mSurveyQuestion.getQuestionType()==QuestionType.select
                            || mSurveyQuestion.getQuestionType()==QuestionType.multi) ){
                    }

                }
            }

            // Used by onAnswerClick through this listener. A cell counts as selected when either
            // its Russian or its English text is among the selected answers. Rating questions
            // never count as selected.
            protected boolean isItemSelected(int position) {
                String itemRu = getItemRu(convertPositionToDataPosition(position));
                String itemEn = getItemEn(convertPositionToDataPosition(position));

                //*************** Костыль для selectSearch [start]************************
                if(mSurveyQuestion.getQuestionType()==QuestionType.selectSearch
                        && itemRu==null
                        && mSurveyQuestion.getFilter()!=null){
                    // When a selectSearch filter leaves no Russian text at this index, the
                    // question's original Russian value is used for the match instead.
                    itemRu=mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(position));
                }
                //*************** Костыль для selectSearch [end]************************

                return mSurveyQuestion.getQuestionType() != QuestionType.rating
                        && ( mSurveyQuestion.getSelectedAnswers().contains(itemRu)
                        || mSurveyQuestion.getSelectedAnswers().contains(itemEn));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after, int CurrentItemIndex) {

                if(mSurveyQuestion.getQuestionType()==QuestionType.text
                        || mSurveyQuestion.getQuestionType()==QuestionType.memo
                        || mSurveyQuestion.getQuestionType()==QuestionType.integer
                        || mSurveyQuestion.getQuestionType()==QuestionType._double
                        || mSurveyQuestion.getQuestionType()==QuestionType.currency
                        || mSurveyQuestion.getQuestionType()==QuestionType.date
                        || mSurveyQuestion.getQuestionType()==QuestionType.time
                        || mSurveyQuestion.getQuestionType()==QuestionType.datetime
                ){
                    // Removes the text as it was before the edit. Paired with onTextChanged, which
                    // adds the new text, so only the current text stays selected. Example: typing
                    // "2" after "1" removes "1", then adds "12".
                    mSurveyQuestion.getSelectedAnswers().remove(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable, int CurrentItemIndex) {



            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count, int CurrentItemIndex) {

                if(mSurveyQuestion.getQuestionType()==QuestionType.select
                        || mSurveyQuestion.getQuestionType()==QuestionType.multi
                        || mSurveyQuestion.getQuestionType()==QuestionType.selectSearch){
                    // For choice questions the only text field is the "other" cell, so typed text
                    // becomes the free answer.
                    mSurveyQuestion.setSelectedOtherAnswer(charSequence.toString());
                    // Non-empty free text in single-choice mode drops any listed answer. An empty
                    // field leaves the selection alone.
                    if(charSequence.length()>0 && mSurveyQuestion.getQuestionType()!=QuestionType.multi){
                        mSurveyQuestion.getSelectedAnswers().clear();
                    }
                }
                else if ( mSurveyQuestion.getQuestionType()==QuestionType.text
                        || mSurveyQuestion.getQuestionType()==QuestionType.memo
                        || mSurveyQuestion.getQuestionType()==QuestionType.integer
                        || mSurveyQuestion.getQuestionType()==QuestionType._double
                        || mSurveyQuestion.getQuestionType()==QuestionType.currency
                ){
                    // Date, time and datetime are not handled here; their pickers report through
                    // their own callbacks.
                    mSurveyQuestion.getValues().set(convertPositionToDataPosition(CurrentItemIndex),charSequence.toString());
                    mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(CurrentItemIndex),charSequence.toString());

                    //Add to selected answers
                    if(charSequence.length()>0){

                    String itemRu=mSurveyQuestion.getValues().get(convertPositionToDataPosition(CurrentItemIndex));

                        mSurveyQuestion.getSelectedAnswers().add(itemRu);
                    }
                }
            }

            @Override
            public void onCheckChanged(String tag,int CurrentItemIndex) {

            }

            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id, int CurrentItemIndex) {

            }
        }, this);

        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {

        // The cell type comes from getItemViewType, so the last cell of an "other" question binds
        // as "other" even for multi or selectSearch questions.
        AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
        QuestionType questionType=QuestionType.fromTypeId(getItemViewType(position));
        switch(questionType){
            case select:
                bindViewHolderSelect(holder,position);
                break;
            case selectSearch:
                bindViewHolderSelectSearch(holder,position);
                break;
            case check:
                bindViewHolderCheck(viewHolder, position);
                break;
            case memo:
                bindViewHolderMemo(viewHolder, position);
                break;
            case multi:
                bindViewHolderSelect(viewHolder, position);
                break;
            case text:
                bindViewHolderText(viewHolder,position);
                break;
            case other:
                bindViewHolderSelect(viewHolder, position);
                break;
            case rating:
                bindViewHolderRating(viewHolder,position);
                break;
            case integer:
                bindViewHolderInteger(viewHolder,position);
                break;
            case _double:
                bindViewHolderDouble(viewHolder,position);
                break;
            case currency:
                bindViewHolderCurrency(viewHolder,position);
                break;
            case date:
                bindViewHolderDate(viewHolder,position);
                break;
            case time:
                bindViewHolderTime(viewHolder,position);
                break;
            case datetime:
                bindViewHolderDateTime(viewHolder,position);
                break;
        }
    }


    /**
     * Same rule as the listener's own copy: Russian or English text in the selected answers, with
     * the original Russian value as a fallback for filtered selectSearch. It always returns false
     * for rating questions.
     */
    protected boolean isItemSelected(int position) {
        String itemRu = getItemRu(convertPositionToDataPosition(position));
        String itemEn = getItemEn(convertPositionToDataPosition(position));

        //*************** Костыль для selectSearch ************************
        if(mSurveyQuestion.getQuestionType()==QuestionType.selectSearch
                && itemRu==null
                && mSurveyQuestion.getFilter()!=null){
            itemRu=mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(position));
        }
        //*************** Костыль для selectSearch ************************

        return mSurveyQuestion.getQuestionType() != QuestionType.rating
                && ( mSurveyQuestion.getSelectedAnswers().contains(itemRu)
                || mSurveyQuestion.getSelectedAnswers().contains(itemEn));
    }

    protected void bindViewHolderCheck(AnswerViewHolder viewHolder, int position) {
        mSpannable = new SpannableString(getItem(position));
        // indexOf gives -1 when there is no newline, so the +1 turns that into 0 and no styling is
        // applied.
        mFirstLineBreak = mSpannable.toString().indexOf("\n")+1;

        if(mFirstLineBreak > 0){
            // The text after the first line is drawn at 80% size, in italic and in translucent
            // white. Example: "Yes\nnote" starts the spans at index 4 and runs them to 8.
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new ForegroundColorSpan(0xAAffffff), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.mTextView.setText(mSpannable);
        boolean isSelected=isItemSelected(position);

        if (!isSelected) {
            // An unselected cell uses the plain check background and text colour. A selected cell
            // uses the checked background and white text.
            viewHolder.mParentLayout.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.grid_cell_background_answer_check, null));
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
        }else {
            viewHolder.mParentLayout.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.grid_cell_background_answer_check_checked, null));

            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.color_white));
        }
    }

    protected void bindViewHolderSelectSearch(AnswerViewHolder holder, int position) {
        bindViewHolderSelect(holder,position);
    }

    protected void bindViewHolderInteger(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder,position);
    }

    protected void bindViewHolderDouble(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder,position);
    }

    protected void bindViewHolderCurrency(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder,position);
    }

    protected void bindViewHolderMemo(AnswerViewHolder viewHolder, int position) {
        bindViewHolderText(viewHolder, position);
    }

    protected void bindViewHolderSelect(AnswerViewHolder viewHolder, final int position) {

        // Every branch below sets 16 sp on the text, the edit field and the question label, so the
        // size does not vary with the item count. The edit field and label are null-checked
        // because the layouts do not all contain them.
        if(mIsKeyboardRequired && viewHolder.mTextView!=null && getItemCount()>4){
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if(viewHolder.mEditText!=null) {
                viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            if(viewHolder.mQuestionTextView!=null){
                viewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }else {
            if(getItemCount()>14){
                viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (viewHolder.mEditText != null) {
                    viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                if (viewHolder.mQuestionTextView != null) {
                    viewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }else if(getItemCount()>12){
                viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if(viewHolder.mEditText!=null) {
                    viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                if(viewHolder.mQuestionTextView!=null){
                    viewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }else{
                viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if(viewHolder.mEditText!=null) {
                    viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                if(viewHolder.mQuestionTextView!=null){
                    viewHolder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
            }
        }
        QuestionType questionType=QuestionType.fromTypeId(getItemViewType(position));
        // The "other" cell shows a fixed label, with the typed free answer below it. It is
        // highlighted only when that answer is non-empty.
        if(questionType==QuestionType.other){
            viewHolder.mQuestionTextView.setText(mContext.getResources().getString(R.string.general_option_other));

            String selectedOtherAnswer =mSurveyQuestion.getSelectedOtherAnswer();
            viewHolder.mTextView.setText(selectedOtherAnswer);
            if(selectedOtherAnswer !=null && selectedOtherAnswer.length()>0) {
                viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
                viewHolder.mQuestionTextView.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }else{
                viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
                viewHolder.mQuestionTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            }
        }

        else {

            // Item text may hold HTML, so it is parsed first. Line breaks from the markup then
            // feed the same second-line styling as check cells.
            mSpannable = new SpannableString(Html.fromHtml(getItem(position)));
            mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;
            if (mFirstLineBreak > 0) {
                mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new ForegroundColorSpan(0xAAffffff), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            viewHolder.mTextView.setText(mSpannable);

                // Highlight depends only on whether the cell's Russian or English text is among
                // the selected answers.
                if (!isItemSelected(position)){

                    viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
                    viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
                }else {

                    viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
                }
            }
        }

    ////////////////////////////////////////////////
    // TextView Decorators *************************
    private void bindViewHolderText(AnswerViewHolder viewHolder, final int position) {

        // A listener that does nothing, attached before the null check below.
        viewHolder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if(viewHolder.mEditText!=null){

            if (getItem(position)!=null && getItem(position).length() > 0) {
                // setText is skipped when the field already matches, ignoring case. This keeps the
                // user's cursor and avoids a text-change round trip while they type.
                if (!viewHolder.mEditText.getText().toString().equalsIgnoreCase(getItem(position))) {

                    // Setting text on an EditText fires its TextWatchers, so the holder's flag is
                    // switched off around the call and restored after it.
                    viewHolder.mNotifyingEnabled =false;
                    viewHolder.mEditText.setText(getItem(position));
                    viewHolder.mNotifyingEnabled =true;
                }
                viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_answer_text_container_pressed));
                viewHolder.mEditText.setTextColor(mContext.getResources().getColor(R.color.color_white));
            }
            else{
                // With no stored value the field is emptied, under the same flag guard, and shown
                // with the plain container look.
                if(!viewHolder.mEditText.getText().toString().equalsIgnoreCase("")){
                    viewHolder.mNotifyingEnabled =false;
                    viewHolder.mEditText.setText("");
                    viewHolder.mNotifyingEnabled =true;
                }
                viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_answer_text_container));
                viewHolder.mEditText.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
            }
        }

        // Focus goes to the field on every bind, and the cursor is moved to the end of its text.
        viewHolder.mEditText.requestFocus();
        viewHolder.mEditText.setSelection(viewHolder.mEditText.length());


        QuestionType questionType=QuestionType.fromTypeId(getItemViewType(position));
        switch(questionType){
            case integer:
                // Rejects the whole inserted chunk when any character is not a digit: returning ""
                // drops it, and null keeps the input as typed. Example: pasting "12a" inserts
                // nothing.
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for(int i = start; i < end; i++){
                            if (!Character.isDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };

                // setFilters replaces every filter already on the field, including any set by the
                // layout.
                viewHolder.mEditText.setFilters(new InputFilter[]{filter});
                break;
            case _double:
                filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for(int i = start; i < end; i++){
                            // Allows digits and one dot. A dot is refused when the field is empty
                            // or already holds a dot, anywhere in it. Example: "3" + "." is
                            // accepted, "3.1" + "." is refused.
                            if (!Character.isDigit(source.charAt(i)) && source.charAt(i)!='.' || source.charAt(i)=='.' && ((dest.length()==0 || dest.toString().contains(".")))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };

                viewHolder.mEditText.setFilters(new InputFilter[]{filter});
                break;
            case currency:
                filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for(int i = start; i < end; i++){
                            // Same rules as the double filter, plus a limit of two decimals. A
                            // digit is refused when the edit point is after an existing dot and
                            // the text from the dot is already 3 characters long. Example: with
                            // "12.34", a digit at the end is refused, while one at index 1, before
                            // the dot, is accepted.
                            if (!Character.isDigit(source.charAt(i)) && source.charAt(i)!='.' ||
                                    source.charAt(i)=='.' && ((dest.length()==0 || dest.toString().contains("."))) ||
                                    Character.isDigit(source.charAt(i)) && dest.toString().contains(".") && dest.toString().indexOf(".")<dend && dest.toString().substring(dest.toString().indexOf(".")).length()>=3) {
                                return "";
                            }
                        }
                        return null;
                    }
                };

                viewHolder.mEditText.setFilters(new InputFilter[]{filter});
                break;
        }

    }

    protected void bindViewHolderDate(AnswerViewHolder viewHolder, int position) {
        String dateString=getItem(position);
        // An empty or missing value leaves the picker at whatever date it already shows.
        if(dateString!=null && dateString.length()>0){
            try {
                // A two-digit "yy" year is placed by SimpleDateFormat within a century window
                // around the current date. A parse failure is only logged, and the picker is left
                // unchanged.
                Date date = new SimpleDateFormat("dd.MM.yy", Locale.US).parse(dateString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                viewHolder.mDatePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    protected void bindViewHolderTime(AnswerViewHolder viewHolder, int position) {
        String timeString=getItem(position);
        if(timeString!=null && timeString.length()>0){
            try {
                // Parses the "H:m" string written by onTimeChanged. Only hour and minute are
                // copied into the picker.
                Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(timeString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                viewHolder.mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                viewHolder.mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    protected void bindViewHolderDateTime(AnswerViewHolder viewHolder, int position) {
        String datetimeString=getItem(position);
        if(datetimeString!=null && datetimeString.length()>0){
            try {
                // The pattern matches the date, a space, then the time, as onDateTimeChanged
                // builds it.
                Date date = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US).parse(datetimeString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                viewHolder.mDatePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                viewHolder.mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                viewHolder.mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    protected void bindViewHolderRating(AnswerViewHolder viewHolder, int position) {
        // Styled like a check cell: any text after the first newline is smaller, italic and
        // translucent.
        mSpannable = new SpannableString(getItem(position));
        mFirstLineBreak = mSpannable.toString().indexOf("\n")+1;

        if(mFirstLineBreak > 0){
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new ForegroundColorSpan(0xAAffffff), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.mTextView.setText(mSpannable);

        // isItemSelected is false for rating questions, so this cell always gets the unselected
        // background and text colour.
        boolean isSelected=isItemSelected(position);

        if (!isSelected){

            viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
        }else {

            viewHolder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));

            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.color_white));
        }

        // The stored answer is a whole-number string such as "4" and must parse as a float.
        // onRatingChanged keeps at most one answer, so the first element is that answer.
        if(mSurveyQuestion.getSelectedAnswers().size()>0){
            viewHolder.mRatingBar.setRating(Float.valueOf((String)mSurveyQuestion.getSelectedAnswers().toArray()[0]));
        }else{
            // The reset to zero runs with the holder's flag switched off, as in the text binding.
            viewHolder.mNotifyingEnabled =false;
            viewHolder.mRatingBar.setRating(0);
            viewHolder.mNotifyingEnabled =true;
        }
    }


    private void showOtherDialog() {

        // This is the "other" answer as it was before the dialog opened. The Cancel handler writes it
        // back into the field.
        final String oldValue= mSurveyQuestion.getSelectedOtherAnswer();
        final Dialog messageDialog = new Dialog(mContext);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        messageDialog.setContentView(R.layout.dialog_answer_other);

        View decorView = messageDialog.getWindow().getDecorView();
        // Dim the system bars
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // Low-profile mode dims the system bars while the dialog is shown.
        decorView.setSystemUiVisibility(uiOptions);

        View dialogContainerRelativeLayout=messageDialog.findViewById(R.id.dialogContainerRelativeLayout);
        // Tapping the dialog's container closes it and keeps whatever has been typed so far,
        // because every edit is already saved.
        dialogContainerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });

        Button okButton=(Button) messageDialog.findViewById(R.id.yesButton);
        Button cancelButton=(Button) messageDialog.findViewById(R.id.noButton);

        final EditText messageEditText=(EditText) messageDialog.findViewById(R.id.messageEditText);
        String currentValue= mSurveyQuestion.getSelectedOtherAnswer();
        // The field is filled before the watcher is attached, so the initial text neither writes
        // to the question nor triggers a rebind.
        messageEditText.setText(currentValue);
        messageEditText.setSelection(messageEditText.length());

        messageEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Each edit is stored at once and the grid is rebound, so the "other" cell in the
                // grid follows the typing live.
                mSurveyQuestion.setSelectedOtherAnswer(s.toString());
                notifyDataSetChanged();

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field back fires the watcher above, which writes the old value into
                // the question and rebinds the grid.
                messageEditText.setText(oldValue);

                messageEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                messageDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // OK only hides the keyboard and closes the dialog; the answer was already written
                // on each keystroke.
                messageEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                messageDialog.dismiss();
            }
        });

        Window dialogWindow = messageDialog.getWindow();
        dialogWindow.getAttributes().gravity = Gravity.CENTER;

        // Touches outside the window do not cancel it; only the buttons and the container tap
        // close it.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = messageDialog.getWindow().getAttributes();
        // The dialog is full width and as tall as its content, centred, on a transparent
        // background, with the screen behind it dimmed by half.
        layoutParams.dimAmount = 0.5f;

        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        messageDialog.getWindow().setAttributes(layoutParams);
        messageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        messageDialog.show();

        // Focus is requested after show() so the keyboard can attach to the visible field. The
        // soft-input mode then keeps the keyboard open and resizes the window around it.
        messageEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);

        messageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Includes the extra "other" cell when the constructor added one.
        return mCellsCount;
    }

    /**
     * Takes a grid position, unlike getItemRu, getItemEn and getItemLang3, which take data
     * positions.
     */
    protected String getItem(int position){
        int filteredPosition= convertPositionToDataPosition(position);
        return getLocalizedItemString(filteredPosition);
    }
    protected String getItemRu(int position){
        String itemRu=null;
        // Indexes past the end of the list, such as the "other" cell's index, give null instead of
        // throwing. Any other exception from get is swallowed the same way.
        if(mSurveyQuestion.getValues().size()>position) {
            try{
                itemRu = mSurveyQuestion.getValues().get(position);
            }catch(Exception ex) {
            }
        }
        return itemRu;
    }
    protected String getItemEn(int position){
        String itemEn=null;
        // Same bounds rule as getItemRu, applied to the English list.
        if(mSurveyQuestion.getValuesEn().size()>position) {
            try{
                itemEn = mSurveyQuestion.getValuesEn().get(position);
            }catch(Exception ex){
            }
        }
        return itemEn;
    }

    protected String getItemLang3(int position){
        String itemLang3=null;
        // Same bounds rule, applied to the third-language list.
        if(mSurveyQuestion.getValuesLang3().size()>position) {
            try{
                itemLang3 = mSurveyQuestion.getValuesLang3().get(position);
            }catch(Exception ex) {
            }
        }
        return itemLang3;
    }

    private String getLocalizedItemString(int position) {
        String itemRU=getItemRu(position);
        String itemEn=getItemEn(position);
        String itemLang3=getItemLang3(position);

        AuxManager auxManager = AuxManager.getInstance(mContext);
        // Hands all three variants, any of which may be null, to AuxManager, which picks the
        // string to show.
        return auxManager.getLocalizedString( itemRU, itemEn, itemLang3);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView, mMeetExtTextView;
        public ImageView mImageView;

        /**
         * Looks up three child views by id. findViewById returns null for any id the inflated
         * layout does not contain.
         */
        public ViewHolder(View v ){
            super(v);
            mTextView = (TextView) v.findViewById(R.id.email_text_view);
            mMeetExtTextView = (TextView) v.findViewById(R.id.meetExtDate);
            mImageView=(ImageView)v.findViewById(R.id.imageView);
        }
    }
}
