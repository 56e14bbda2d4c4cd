/*
 * Shows a parent Question's sub-questions, one per RecyclerView row, with a row layout and bind
 * routine chosen by each sub-question's type, and writes the user's edits straight back into those
 * Question objects. getItem2 maps a row position to its sub-question for the binders and listener
 * callbacks; getItemSize returns 1, so row i is sub-question i. onCreateViewHolder inflates a
 * layout for the type code from getItemViewType and attaches a listener whose callbacks clear and
 * refill a question's selected answers. The bind methods read those answers back to restore
 * pickers, spinners, toggles and the rating bar, so the strings written and parsed must keep
 * matching formats. The display language is read once at construction: "RU" shows the base titles
 * and values, and any other language prefers the English lists when they are filled.
 */
package app.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.dranomex.cemat_russia.R;

import app.db2.Question;
import app.format.AppPrefs;
import logging.Logger;
import app.form2.QuestionType;

class GenericFormAdapter extends RecyclerView.Adapter {

    /**
     * Singleton from AppPrefs; it builds each row's value text through localize and each header
     * through Question.formatTitle.
     */
    private AppPrefs localizer;
    private GridLayoutManager layoutManager;
    private Question form;
    protected boolean enabled = false;
    /**
     * Total row count, summed once in the constructor; getItemCount does not follow sub-questions
     * added to or removed from the form later.
     */
    private Integer itemCount;
    protected int lineStart;
    /**
     * Holds the text of the most recent rating row bound; bindRating overwrites it, together with
     * lineStart, on every call.
     */
    private Spannable spannedText;


    private Context context;
    /**
     * Captured once, so a language change only shows after a new adapter is built; compared
     * case-insensitively with "RU" in the bind methods.
     */
    private String language;

    /**
     * The sub-question list must be filled before construction, because the row count is fixed
     * here; with each item size 1, three sub-questions give itemCount 3.
     */
    public GenericFormAdapter(GridLayoutManager layoutManager, Question form, Context baseContext) {
        this.form = form;
        this.layoutManager = layoutManager;
        this.localizer = AppPrefs.getInstance(baseContext);
        this.itemCount = 0;
        for (Question q : this.form.getSubQuestions()) {
            this.itemCount += getItemSize(q);
        }
        context = baseContext;
        language = AppPrefs.getInstance(baseContext).getDesiredLanguage();
    }

    /**
     * Identity mapping; isChecked and getItemViewType pass positions through it, so a subclass can
     * override it to remap rows.
     */
    public int mapPosition(int position) {
        return position;
    }

    // Вопрос, к которому относится позиция position
    private Question getItem2(int position) {
        // Running end index of the rows counted so far; a question covers rows up to n - 1.
        int n = 0;
        for (Question q : form.getSubQuestions()) {
            n += getItemSize(q);
            // With sizes of 1, position 2 is reached when n becomes 3, so the third sub-question
            // is returned; positions at or past the total fall through to null, and callers that
            // dereference the result then throw.
            if (position <= n - 1)
                return q;
        }
        return null;
    }

    /**
     * Every question takes one row; getItem2, getItemOffset and the constructor all depend on this
     * size.
     */
    private Integer getItemSize(Question q) {
        return 1;
    }

    /**
     * Returns null when getItem2 finds no question, since no sub-question matches null.
     */
    private Integer getItemOffset(int position) {
        int n = 0;

        Question q = getItem2(position);
        for (Question k : form.getSubQuestions()) {
            // n is reassigned rather than summed, so with a size of 1 the returned offset is the
            // position itself, for example 4 for position 4.
            n = getItemSize(k);
            if (k == q)
                return position - (n - 1);
        }
        return null;
    }

    /**
     * Raw free-typed answer for an "other" row, otherwise the localized combination built by
     * formatValue.
     */
    protected String getValueText(int position) {
        Question question = getItem2(position);

        // Offset equals the position and the size is 1, so this branch is taken only at position 1
        // for a question with getAnswerOther set.
        if (question.getAnswerOther() && getItemOffset(position).equals(getItemSize(question)))
            return question.getAnswer();

        return formatValue(position);
    }

    // Ключ элемента на позиции position
    protected String getPrimaryValue(int position) {
        // Key used for selection matching: for rating, date, time and datetime rows the title is
        // the key; for other types it is the first base value, or null when there are none.
        Question question = getItem2(position);
        if (question.getType() == QuestionType.rating || question.getType() == QuestionType.date || question.getType() == QuestionType.time || question.getType() == QuestionType.datetime)
            return question.getTitle();

        // The first entry is the one onTextChanged2 overwrites, so for text-like rows this returns
        // the typed text.
        return question.getValues().size() > 0 ? question.getValues().get(0) : null;
    }

    /**
     * English counterpart of the key; a rating row uses its English title, other rows the first
     * English value or null.
     */
    protected String getDisplayValue(int position) {
        Question question = getItem2(position);
        if (question.getType() == QuestionType.rating)
            return question.getTitleEn();

        return question.getValuesEn().size() > 0 ? question.getValuesEn().get(0) : null;
    }

    /**
     * Third input to localize; rating rows reuse the English title, others the first local value
     * or null.
     */
    protected String getAlternateValue(int position) {
        Question question = getItem2(position);
        if (question.getType() == QuestionType.rating)
            return question.getTitleEn();

        return question.getLocalValues().size() > 0 ? question.getLocalValues().get(0) : null;
    }


    protected boolean isChecked(int position) {
        // Both keys are read through mapPosition, so an overriding subclass checks the remapped
        // row.
        String primaryValue = getPrimaryValue(mapPosition(position));
        String displayValue = getDisplayValue(mapPosition(position));

        // Для selectSearch без ключа берётся значение из формы
        if (form.getType() == QuestionType.selectSearch && primaryValue == null && form.getLanguage() != null)
            primaryValue = form.getValue(mapPosition(position));

        // Rating forms never count as checked; otherwise a row is checked when the form's selected
        // answers hold either its base key or its English value, so an answer stored in either
        // language matches.
        if (form.getType() == QuestionType.rating)
            return false;
        else
            return form.getSelectedAnswers().contains(primaryValue)
                    || form.getSelectedAnswers().contains(displayValue);
    }

    /**
     * AppPrefs.localize receives base, English and local values in that order and decides which
     * one to show.
     */
    private String formatValue(int position) {
        return localizer.localize(getPrimaryValue(position), getDisplayValue(position), getAlternateValue(position));
    }

    @Override
    public int getItemCount() {
        // Value computed in the constructor, not recounted on each call.
        return itemCount;
    }

    /**
     * Any exception from a binder, such as a null question for an out-of-range position or a bad
     * stored number, is printed here and not passed to the RecyclerView.
     */
    public void bindItem(AnswerViewHolder viewHolder, int position) {
        try {
            int type = getItemViewType(position);
            Question question = getItem2(position);
            String title = question.getTitle();
            String titleEn = question.getTitleEn();
            TextView titleText;
            titleText = viewHolder.titleText;
            // Header text is set first from formatTitle; bindText, bindCheck and bindSelect then
            // replace it with a plain title.
            if (titleText != null)
                titleText.setText(question.formatTitle(localizer));
            // Dispatch uses the view type, not the question's own type, so a row that
            // getItemViewType reports as other goes to bindSelect even for a check question.
            switch (QuestionType.fromCode(type)) {
                case text:
                    bindText(viewHolder, position);
                    break;
                case integer:
                    bindInteger(viewHolder, position);
                    break;
                case _double:
                    bindDouble(viewHolder, position);
                    break;
                case currency:
                    bindCurrency(viewHolder, position);
                    break;
                case memo:
                    bindMemo(viewHolder, position);
                    break;
                case select:
                    bindSelect(viewHolder, position);
                    break;
                case selectSearch:
                    bindSelectSearch(viewHolder, position);
                    break;
                case check:
                    bindCheck(viewHolder, position);
                    break;
                case date:
                    bindDate(viewHolder, position);
                    break;
                case time:
                    bindTime(viewHolder, position);
                    break;
                case datetime:
                    bindDateTime(viewHolder, position);
                    break;
                case rating:
                    bindRating(viewHolder, position);
                    break;
                // Multi and "other" rows share the select binder; onCreateViewHolder gives both
                // the multi layout.
                case multi:
                    bindSelect(viewHolder, position);
                    break;
                case other:
                    bindSelect(viewHolder, position);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the four text and numeric types; they differ only in the input filter chosen at
     * the end.
     */
    protected void bindText(final AnswerViewHolder viewHolder, final int position) {
        String title = getItem2(position).getTitle();
        String titleEn = getItem2(position).getTitleEn();
        viewHolder.label.setText("");

        // "RU" shows the base title; other languages use the English title unless it is null,
        // empty or the literal text "null".
        if (language.equalsIgnoreCase("RU")){
            viewHolder.titleText.setText(title);
        } else {
            if (titleEn != null && titleEn.length() > 0 && !titleEn.equalsIgnoreCase("null")){
                viewHolder.titleText.setText(titleEn);
            } else {
                viewHolder.titleText.setText(title);
            }
        }

        // Shows the value produced by getValueText, which for text rows is the text stored by
        // onTextChanged2.
        viewHolder.label.setText(getValueText(position));

        // A row with a non-empty value gets the active background and white text; an empty or null
        // value gets the plain background and accent text, so recycled rows never keep the wrong
        // style.
        if (getValueText(position) != null && getValueText(position).length() > 0){
            viewHolder.clickTarget.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.prefs_menu_list_background_list_active));
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }
        else {
            viewHolder.clickTarget.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.prefs_menu_list_background_list));
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }

        // Returning "" drops the whole inserted chunk and null accepts it unchanged, so pasting
        // "12a" inserts nothing rather than "12".
        InputFilter integerFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };

        // Rejects any character other than digits and '.', and rejects '.' when the field is still
        // empty or already holds one: "12" accepts ".", "12.5" does not, and an empty field
        // rejects a leading ".".
        InputFilter doubleFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != '.'
                || // точка в пустом поле или вторая точка запрещены
                source.charAt(i) == '.' && (dest.length() == 0 || dest.toString().contains("."))){
                    return "";
                }
            }
            return null;
        };

        // Same rules as the decimal filter, plus a digit typed after the point is rejected once
        // the point is followed by two digits: in "12.34" substring from the point is ".34",
        // length 3, so a digit at index 5 is refused, while a digit at index 1, before the point,
        // is allowed.
        InputFilter currencyFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != '.'
                || // точка в пустом поле или вторая точка запрещены
                source.charAt(i) == '.' && (dest.length() == 0 || dest.toString().contains("."))
                || // после вставки цифры, чтобы не было больше двух цифр после точки
                Character.isDigit(source.charAt(i)) && dest.toString().contains(".")
                        && dest.toString().indexOf(".") < dstart
                        && dest.toString().substring(dest.toString()
                        .indexOf(".")).length() >= (2+1)){
                    return "";
                }
            }
            return null;
        };

        // setFilters replaces the whole filter array, so each numeric type overwrites the filter a
        // recycled holder of the shared numeric layout carried; text and memo rows set no filter
        // here.
        QuestionType type = QuestionType.fromCode(getItemViewType(position));
        switch (type) {
            case integer:
                InputFilter[] inputFiltersInteger = {integerFilter};
                viewHolder.input.setFilters(inputFiltersInteger);
                break;
            case currency:
                InputFilter[] inputFiltersCurrency = {currencyFilter};
                viewHolder.input.setFilters(inputFiltersCurrency);
                break;
            case _double:
                InputFilter[] inputFiltersDouble = {doubleFilter};
                viewHolder.input.setFilters(inputFiltersDouble);
                break;

        }
    }

    /**
     * Integer, decimal, currency and memo rows all bind through bindText, which picks the filter
     * from the view type.
     */
    protected void bindInteger(final AnswerViewHolder viewHolder, final int position) {
        bindText(viewHolder, position);
    }

    protected void bindDouble(final AnswerViewHolder viewHolder, final int position) {
        bindText(viewHolder, position);
    }

    protected void bindCurrency(final AnswerViewHolder viewHolder, final int position) {
        bindText(viewHolder, position);
    }

    protected void bindMemo(final AnswerViewHolder holder, final int position) {
        bindText(holder, position);
    }


    /**
     * The part after the first line break of the value text is drawn smaller, in italics and in a
     * fixed colour; the row colours follow isChecked, and the bar shows the stored rating.
     */
    @SuppressLint("ResourceAsColor")
    protected void bindRating(final AnswerViewHolder viewHolder, final int position) {
        spannedText = new SpannableString(getValueText(position));
        // indexOf returns -1 when there is no line break, making lineStart 0; for "Good\nmore" it
        // is 5, so spans cover index 5 to the end.
        lineStart = spannedText.toString().indexOf("\n") + 1;
        if (lineStart > 0) {
            spannedText.setSpan(new RelativeSizeSpan(0.8f), lineStart, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedText.setSpan(new StyleSpan(Typeface.ITALIC), lineStart, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannedText.setSpan(new ForegroundColorSpan(0xAAFFFFFF), lineStart, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewHolder.label.setText(spannedText);

        // The colour scheme is the reverse of bindText's: an unchecked row gets white text on the
        // plain background, a checked one accent text on the active background.
        if  (!isChecked(position)) {
            viewHolder.clickTarget.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.prefs_menu_list_background_list));
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }
        else {
            viewHolder.clickTarget.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.prefs_menu_list_background_list_active));
            viewHolder.titleText.setTextColor(context.getResources().getColor(R.color.colorAccent));
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }


        // onRatingChanged stores a whole number such as "4", which parses back to 4.0; a
        // non-numeric stored answer throws and is caught in bindItem.
        if (getItem2(position).getSelectedAnswers().size() > 0) {
            viewHolder.ratingBar.setRating(
                Float.parseFloat((String) getItem2(position).getSelectedAnswers().toArray()[0])
            );
        } else {
            // The holder's selected flag is false while the bar is reset to 0 and set to true
            // afterwards; the branch that restores a stored rating leaves the flag unchanged.
            viewHolder.selected = false;
            viewHolder.ratingBar.setRating(0f);
            viewHolder.selected = true;
        }
    }

    /**
     * Shows a two-option toggle whose labels come from the first two values and whose check state
     * comes from the first selected answer.
     */
    protected void bindCheck(final AnswerViewHolder viewHolder, final int position) {
        Question question = getItem2(position);
        String title = question.getTitle();
        String titleEn = question.getTitleEn();

        if (language.equalsIgnoreCase("RU")){
            viewHolder.titleText.setText(title);
        } else {
            if (titleEn != null && titleEn.length() > 0 && !titleEn.equalsIgnoreCase("null")){
                viewHolder.titleText.setText(titleEn);
            } else {
                viewHolder.titleText.setText(title);
            }
        }

        String ans;

        // The first element of the selected-answer set is the stored choice; an empty set leaves
        // ans null and both options unchecked.
        if (question.getSelectedAnswers().iterator().hasNext())
            ans = question.getSelectedAnswers().iterator().next();
        else ans = null;

        // With fewer than two base values the labels and check states are left as they were.
        if (question.getValues().size() >= 2){

            // English labels are used only outside "RU" and when at least two English values
            // exist; otherwise the base values are shown.
            if (language.equalsIgnoreCase("RU") || question.getValuesEn().size() < 2){
                viewHolder.optionYes.setText(question.getValues().get(0));
                viewHolder.optionNo.setText(question.getValues().get(1));
            } else {
                if (question.getValuesEn().size() >= 2){
                    viewHolder.optionYes.setText(question.getValuesEn().get(0));
                    viewHolder.optionNo.setText(question.getValuesEn().get(1));
                }
            }

            // Both options are cleared first so a recycled holder never keeps the previous row's
            // choice.
            viewHolder.optionYes.setChecked(false);
            viewHolder.optionNo.setChecked(false);
            if (ans != null){
                // An answer matches case-insensitively against either language, so a choice stored
                // as the English first value still checks the first option.
                if (question.getValues().get(0).equalsIgnoreCase(ans) || (question.getValuesEn().size() > 0 && question.getValuesEn().get(0).equalsIgnoreCase(ans))){
                    viewHolder.optionYes.setChecked(true);
                } else if (question.getValues().get(1).equalsIgnoreCase(ans) || (question.getValuesEn().size() > 1 && question.getValuesEn().get(1).equalsIgnoreCase(ans))){
                    viewHolder.optionNo.setChecked(true);
                }
            }
        }
    }

    /**
     * Shows the value text and moves the date picker to the stored date; an unparsable stored
     * value is logged and the picker keeps its state.
     */
    protected void bindDate(final AnswerViewHolder viewHolder, final int position) {
        Question question = getItem2(position);

        viewHolder.label.setText(getValueText(position));

        if (question.getSelectedAnswers().size() > 0) {
            String date = (String) question.getSelectedAnswers().toArray()[0];

            if (date != null && date.length() > 0) {
                Date d = null;

                try {
                    // Pattern matches the "dd.MM.yy" string written by onDateChanged;
                    // SimpleDateFormat places the two-digit year within 80 years before and 20
                    // years after the current time.
                    d = new SimpleDateFormat("dd.MM.yy").parse(date);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(d);

                    // Calendar.MONTH is zero-based, which is also what DatePicker.updateDate
                    // expects, so no adjustment is needed.
                    viewHolder.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                } catch (ParseException e) {
                    Logger.e("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
                }
            }
        }
    }

    /**
     * Shows the value text and moves the time picker to the stored time; parse failures are logged
     * only.
     */
    protected void bindTime(final AnswerViewHolder viewHolder, final int position) {
        Question question = getItem2(position);

        viewHolder.label.setText(getValueText(position));

        if (question.getSelectedAnswers().size() > 0) {
            String date = (String) question.getSelectedAnswers().toArray()[0];

            if (date != null && date.length() > 0) {
                Date d = null;

                try {
                    // onTimeChanged writes unpadded values such as "9:5" for 9 hours 5 minutes;
                    // "HH:mm" still parses this, since ':' separates the fields, giving 9 and 5.
                    d = new SimpleDateFormat("HH:mm").parse(date);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(d);

                    // HOUR_OF_DAY gives the 0–23 hour that setCurrentHour takes.
                    viewHolder.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                    viewHolder.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                } catch (ParseException e) {
                    Logger.e("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
                }
            }
        }
    }

    /**
     * Restores both pickers from one stored string; a parse failure leaves both unchanged.
     */
    protected void bindDateTime(final AnswerViewHolder viewHolder, final int position) {
        Question question = getItem2(position);

        viewHolder.label.setText(getValueText(position));

        if (question.getSelectedAnswers().size() > 0) {
            String date = (String) question.getSelectedAnswers().toArray()[0];

            if (date != null && date.length() > 0) {
                Date d = null;

                try {
                    // Matches onDateTimeChanged's output of a "dd.MM.yy" date, a space and an
                    // unpadded "H:m" time, such as the date followed by " 14:7".
                    d = new SimpleDateFormat("dd.MM.yy HH:mm").parse(date);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(d);

                    viewHolder.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));

                    viewHolder.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                    viewHolder.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                } catch (ParseException e) {
                    Logger.e("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
                }
            }
        }
    }

    /**
     * A new spinner adapter is built on every bind and then the stored answer is selected;
     * failures are printed instead of thrown.
     */
    protected void bindSelect(final AnswerViewHolder viewHolder, final int position) {
        try{
            Question question = getItem2(position);
            String title = question.getTitle();
            String titleEn = question.getTitleEn();

            // Same title rule as bindText: the English title is used outside "RU" unless it is
            // null, empty or "null".
            if (language.equalsIgnoreCase("RU")){
                viewHolder.titleText.setText(title);
            } else {
                if (titleEn != null && titleEn.length() > 0 && !titleEn.equalsIgnoreCase("null")){
                    viewHolder.titleText.setText(titleEn);
                } else {
                    viewHolder.titleText.setText(title);
                }
            }

            // Заполняем адаптер вариантами ответа
            viewHolder.spinner.setAdapter(new SpinnerAdapter() {
                /* Константный вопрос в текущей позиции - не станет меняться, пока не измениться позиция */
                Question question = getItem2(position);

                @Override
                public int getViewTypeCount() {
                    return 1;
                }

                @Override
                public int getCount() {
                    // The option count always follows the base value list, even when the English
                    // list is shorter or longer.
                    return question.getValues().size();
                }

                // Outside "RU" an English value is shown where one exists at that index, otherwise
                // the base value, so a partly translated list still fills every option.
                public Object getItem(int position) {
                    if (language.equalsIgnoreCase("RU")){
                        return question.getValues().get(position);
                    } else {
                        if (position < question.getValuesEn().size()){
                            return question.getValuesEn().get(position);
                        } else {
                            return question.getValues().get(position);
                        }
                    }
                }

                public long getItemId(int position) {
                    return position;
                }

                public boolean hasStableIds() {
                    return false;
                }

                @SuppressLint({"InflateParams", "ViewHolder"})
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled convertView is reused and only its label is rewritten.
                    if (convertView == null)
                        convertView = LayoutInflater.from(context).inflate(R.layout.generic_answer_option, parent, false);
                    String value = (String) getItem(position);
                    ((TextView) convertView.findViewById(R.id.label)).setText(value);
                    return convertView;
                }

                public int getItemViewType(int position) {
                    return 1;
                }

                // Reports non-empty even with zero values.
                public boolean isEmpty() {
                    return false;
                }

                @SuppressLint({"InflateParams", "ViewHolder"})
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null)
                        convertView = LayoutInflater.from(GenericFormAdapter.this.context).inflate(R.layout.generic_answer_option_dropdown, parent, false);

                    String value = (String) getItem(position);
                    ((TextView) convertView.findViewById(R.id.label)).setText(value);

                    return convertView;
                }

                // Observers are never stored, so this adapter cannot announce changes; building a
                // fresh adapter on each bind is what refreshes the options.
                @Override
                public void registerDataSetObserver(DataSetObserver dataSetObserver) { }

                @Override
                public void unregisterDataSetObserver(DataSetObserver dataSetObserver) { }
        });

        // Matches the first stored answer against base values and then English values,
        // case-insensitively; a match in the English list sets the selection last and wins.
        if (question.getSelectedAnswers().size() > 0) {
            String value = question.getSelectedAnswers().iterator().next();
            for (int i = 0; i < question.getValues().size(); i++){
                // For values {"Да", "Нет"} with English {"Yes", "No"}, a stored "no" misses the
                // base list and selects index 1 through the English loop.
                if (value.equalsIgnoreCase(question.getValues().get(i))){
                    viewHolder.spinner.setSelection(i);
                    break;
                }
            }

            // onItemSelected2 stores parent.getItemAtPosition, which for this adapter is the
            // English value outside "RU", so stored answers can be in either language and both
            // lists are searched.
            for (int i = 0; i < question.getValuesEn().size(); i++){
                if (value.equalsIgnoreCase(question.getValuesEn().get(i))){
                    viewHolder.spinner.setSelection(i);
                    return;
                }
            }
        }
        else
            viewHolder.spinner.setSelected(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Search rows bind exactly like select rows and use the same layout.
     */
    protected void bindSelectSearch(final AnswerViewHolder viewHolder, final int position) {
        bindSelect(viewHolder, position);
    }

    /**
     * "other" rows reuse the multi layout, selectSearch reuses the select layout, and the three
     * numeric types share one layout. A type with no case here leaves view null.
     */
    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row layouts are chosen by the view type code from getItemViewType.
        View view = null;
        // A type with no case leaves view null, and the holder is then built with a null view.
        QuestionType type = QuestionType.fromCode(viewType);

        switch (type) {
            case text:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_string, parent, false);
                break;
            case _double:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_numeric, parent, false);
                break;
            case currency:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_numeric, parent, false);
                break;
            case integer:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_numeric, parent, false);
                break;
            case time:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_time, parent, false);
                break;
            case datetime:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_datetime, parent, false);
                break;
            case check:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_check, parent, false);
                break;
            case date:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_date, parent, false);
                break;
            case memo:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_memo, parent, false);
                break;
            case other:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_multi, parent, false);
                break;
            case rating:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_rating, parent, false);
                break;
            case selectSearch:
            case select:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_select, parent, false);
                break;
            case multi:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.generic_listview_item_multi, parent, false);
                break;
        }

        // The listener callbacks receive the row position and write straight into that row's
        // Question; the bind methods read the same answers back, so the stored formats here must
        // match their parsers.
        AnswerViewHolder.AnswerListener answerListener = new AnswerViewHolder.AnswerListener() {
            @Override
            public void onItemClick(AnswerViewHolder holder, int position) {

            }


            // Replaces the answers with the spinner's item at the chosen index, the displayed
            // language's string for the adapter built in bindSelect.
            @Override
            public void onItemSelected2(AdapterView parent, View view, int item, long position2, int position) {
                Question question = getItem2(position);
                question.clearAnswers();
                question.getSelectedAnswers().add((String) parent.getItemAtPosition(item));
            }

            // Keeps exactly one answer, the option just checked.
            @Override
            public void onOptionChecked(final String value, int position) {
                Question question = getItem2(position);
                question.getSelectedAnswers().clear();
                question.getSelectedAnswers().add(value);
            }

            // Removes the old text before the edit so that onTextChanged2 can add the new one:
            // going from "12" to "123" removes "12" and then adds "123", leaving only the current
            // text instead of each intermediate version.
            @Override
            public void beforeTextChanged2(CharSequence s, int start, int count, int after, int position) {
                Question question = getItem2(position);

                // Date, time and datetime are listed as well, so typed text in their rows follows
                // the same remove-then-add rule.
                if (   question.getType() == QuestionType.text
                    || question.getType() == QuestionType.memo
                    || question.getType() == QuestionType.integer
                    || question.getType() == QuestionType._double
                    || question.getType() == QuestionType.currency
                    || question.getType() == QuestionType.date
                    || question.getType() == QuestionType.time
                    || question.getType() == QuestionType.datetime)
                    question.getSelectedAnswers().remove(s.toString());
            }

            // Writes the typed text into both value lists and, when it is non-empty, into the
            // selected answers.
            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count, int position) {
                Question question = getItem2(position);

                if (question.getType() == QuestionType.text || question.getType() == QuestionType.memo
                        || question.getType() == QuestionType.integer || question.getType() == QuestionType._double
                        || question.getType() == QuestionType.currency || question.getType() == QuestionType.date
                        || question.getType() == QuestionType.time || question.getType() == QuestionType.datetime){
                    // getItemOffset returns the position itself, so index is 0 and the text goes
                    // to the first entry of each list, the one getPrimaryValue and getDisplayValue
                    // read.
                    int index = position - getItemOffset(position);

                    // An empty list gets the text appended; otherwise entry 0 is overwritten,
                    // keeping base and English values equal for typed rows.
                    if (index < question.getValues().size())
                        question.getValues().set(index, s.toString());
                    else
                        question.getValues().add(s.toString());
                    if (index < question.getValuesEn().size())
                        question.getValuesEn().set(index, s.toString());
                    else
                        question.getValuesEn().add(s.toString());

                    // Clearing the field removes the old text in beforeTextChanged2 and adds
                    // nothing here, leaving no answer for the row.
                    if (s.length() > 0)
                        question.getSelectedAnswers().add(question.getValues().get(index));
                }
            }

            // Replaces the answers with the picked date as "dd.MM.yy", the pattern bindDate
            // parses.
            @Override
            public void onDateChanged(DatePicker datePicker, int yearFrom, int monthFrom, int dayFrom, int position) {
                Question question = getItem2(position);

                question.clearAnswers();

                Calendar cal = Calendar.getInstance();
                cal.set(yearFrom, monthFrom, dayFrom);
                // Locale.US keeps the digits plain ASCII whatever the device locale is.
                String date = new SimpleDateFormat("dd.MM.yy", Locale.US).format(cal.getTime());

                if (date.length() > 0)
                    question.getSelectedAnswers().add(date);
            }

            // Replaces the answers with the picked date and time in the form bindDateTime parses.
            @Override
            public void onDateTimeChanged(final DatePicker datePicker, final TimePicker timePicker, final int position) {
                final Question question = getItem2(position);

                question.clearAnswers();

                // Hour and minute are not zero-padded, so 14:07 is stored as "14:7".
                String hour = String.valueOf(timePicker.getCurrentHour());
                String minute = String.valueOf(timePicker.getCurrentMinute());
                String time = hour.concat(":").concat(minute);

                Calendar cal = Calendar.getInstance();
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                String date = new SimpleDateFormat("dd.MM.yy", Locale.US).format(cal.getTime());
                date = date.concat(" ").concat(time);

                if (date.length() > 0)
                    question.getSelectedAnswers().add(date);
            }

            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute, int position) {
                Question question = getItem2(position);

                question.clearAnswers();

                String time = String.valueOf(hour).concat(":").concat(String.valueOf(minute));

                if (time.length() > 0)
                    question.getSelectedAnswers().add(time);
            }


            // A rating of 0 leaves the answers empty, which bindRating shows as an unset bar;
            // other values are rounded, so 3.5 is stored as "4".
            @Override
            public void onRatingChanged(float v, int position, boolean fromUser) {
                Question question = getItem2(position);

                question.clearAnswers();

                // Math.round rounds halves up, so half-star values become whole numbers before
                // storage.
                if (v != 0)
                    question.getSelectedAnswers().add(String.valueOf(Math.round(v)));
            }
        };

        return new AnswerViewHolder(view, answerListener, this);
    }

    /**
     * Normally the question's own type code; the exception below is the "other" free-answer row.
     */
    @Override
    public int getItemViewType(int position) {
        Question q = getItem2(position);
        QuestionType type = q.getType();
        int c = q.getType().getCode();

        // Only the last row of the whole list can become "other": with five sub-questions, a
        // select, multi or check question at position 4 with getAnswerOther set reports the other
        // code, gets the multi layout and binds through bindSelect.
        if ((
               type == QuestionType.select
            || type == QuestionType.multi
            || type == QuestionType.check)
            && mapPosition(position) == getItemCount() - 1
            && q.getAnswerOther())
            return QuestionType.other.getCode();

        return c;
    }

    /**
     * The cast holds because onCreateViewHolder here creates every holder as an AnswerViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((AnswerViewHolder) viewHolder, position);
    }
}
