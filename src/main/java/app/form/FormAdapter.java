/*
 * Shows the answer options of one Question as cells of a grid RecyclerView, and writes back into
 * that question whatever the user taps, types or picks. The constructor fixes the item count.
 * getItemViewType gives each position a QuestionType code; onCreateViewHolder inflates the
 * matching layout and wires a listener; onBindViewHolder hands the cell to a bind method chosen by
 * the same code. Every lookup first sends the grid position through toDataIndex, because the grid
 * fills row by row while the lists are read column by column. The question's value lists, selected
 * answers and free-form answer are shared state: listener callbacks change them, bind methods read
 * them back, and notifyDataSetChanged redraws all cells after taps and dialog edits.
 */
package app.form;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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
import android.widget.TimePicker;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

import app.db2.Question;
import app.format.AppPrefs;
import app.form2.QuestionType;
import logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and casts
 * it; every holder it gets comes from onCreateViewHolder, which builds only AnswerViewHolder
 * instances.
 */
class FormAdapter extends RecyclerView.Adapter {
    /**
     * Index just past the first newline of the label last built by bindCheck, bindRating or
     * bindSelect, or 0 when that label has no newline; each of those binds overwrites it together
     * with spannable.
     */
    protected int spanStart;
    private Spannable spannable;
    /**
     * When true, bindSelect takes its first size branch for grids of more than four items; it
     * starts false and is not set anywhere in this class.
     */
    protected boolean compact = false;
    private Question data;
    private GridLayoutManager layoutManager;
    /**
     * Holds the desired language read from the preferences at construction time.
     */
    private String sessionId;
    private Context context;
    private AppPrefs prefs;
    /**
     * Computed once in the constructor; later changes to the question's lists do not change it, so
     * the grid keeps the same number of cells.
     */
    private Integer itemCount;

    /**
     * Requires a question whose value lists are non-null. The count is the longer of values and
     * valuesEn; local values are not counted. Example: 5 values and 3 English values on a select
     * question give 5 cells, or 6 when getAnswerOther is true.
     */
    public FormAdapter(GridLayoutManager layoutManager, Question question, Context context) {
        this.data = question;
        this.layoutManager = layoutManager;
        // Uses the context argument, since the context field is only assigned further down.
        this.prefs = AppPrefs.getInstance(context);
        this.itemCount = Math.max(this.data.getValues().size(), this.data.getValuesEn().size());
        // one extra slot for the custom answer item
        if (this.data.getAnswerOther() && this.data.getType() != QuestionType.text && this.data.getType() != QuestionType.memo) {
            itemCount = (itemCount + 1);
        }
        this.context = context;
        this.sessionId = this.prefs.getDesiredLanguage();
    }

    /**
     * Shared by text, memo, integer, double and currency cells: copies the stored value for this
     * position into the input, styles the cell as filled or empty, puts the cursor at the end and
     * installs the input filter that matches the cell's type.
     */
    private void bindText(final AnswerViewHolder holder, int position) {
        // An empty listener replaces any listener set earlier on the input.
        holder.input.setOnClickListener(view -> {
        });
        if (holder.input != null) {
            // Each getValue call maps the position and localizes again, so this branch computes
            // the same string up to three times.
            if (this.getValue(position) != null && this.getValue(position).length() > 0) {
                // The comparison ignores case, so an input holding "abc" while the value is "ABC"
                // is left as it is and its cursor is not reset.
                if (!holder.input.getText().toString().equalsIgnoreCase(this.getValue(position))) {
                    // selected is false only while the text is replaced programmatically and is
                    // set back to true right after.
                    holder.selected = false;
                    holder.input.setText(this.getValue(position));
                    holder.selected = true;
                }

                // A non-empty value gets the pressed container and white text; the else branch
                // restores the plain container and the field colour.
                holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_answer_text_container_pressed));
                holder.input.setTextColor(this.context.getResources().getColor(R.color.color_white));
            } else {
                // Skips setText when the input is already empty, so an unchanged cell fires no
                // text change.
                if (!holder.input.getText().toString().equalsIgnoreCase("")) {
                    holder.selected = false;
                    holder.input.setText("");
                    holder.selected = true;
                }

                holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_answer_text_container));
                holder.input.setTextColor(this.context.getResources().getColor(R.color.textFieldColor));
            }
        }

        // Focus and a cursor at the end are requested on every bind, not only the first.
        holder.input.requestFocus();
        holder.input.setSelection(holder.input.length());
        // The filter depends on the cell type; text and memo fall to the default branch and keep
        // whatever filters the input already has.
        QuestionType questionType = QuestionType.fromCode(this.getItemViewType(position));
        switch (questionType) {
            case integer:
                // Returning "" rejects the whole inserted chunk and returning null keeps it as
                // typed, so pasting "12a" inserts nothing rather than "12".
                InputFilter numberFilter = (source, start, end, dest, dstart, dend) -> {
                    for (int i = start; i < end; i = i + 1) {

                        if (!Character.isDigit(source.charAt(i))) {
                            return "";
                        }
                    }

                    return null;
                };
                holder.input.setFilters(new InputFilter[]{numberFilter});
                break;
            case _double:
                InputFilter decimalFilter = (source, start, end, dest, dstart, dend) -> {
                    for (int i = start; i < end; i = i + 1) {
                        // 46 is the character '.'. Because && binds tighter than ||, a character
                        // is rejected when it is neither a digit nor a dot, or when it is a dot
                        // and the field is empty or already holds a dot. Example: "." into an
                        // empty field is refused, "3" then "." gives "3.", and a second "." is
                        // refused.
                        if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != 46 || source.charAt(i) == 46 && (dest.length() == 0 || dest.toString().contains("."))) {
                            return "";
                        }
                    }

                    return null;
                };
                holder.input.setFilters(new InputFilter[]{decimalFilter});
                break;
            case currency:
                // at most two digits after the decimal point
                InputFilter currencyFilter = (source, start, end, dest, dstart, dend) -> {
                    for (int i = start; i < end; i = i + 1) {
                        // The third clause refuses a digit typed after the dot once the text from
                        // the dot onward already has three characters. Example: in "12.34",
                        // indexOf('.') is 2 and ".34" has length 3, so "5" at the end (dstart 5)
                        // is refused, while "9" at dstart 1 is accepted because the dot is not
                        // before the insertion point.
                        if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != 46 || source.charAt(i) == 46 && (dest.length() == 0 || dest.toString().contains(".")) || Character.isDigit(source.charAt(i)) && dest.toString().contains(".") && dest.toString().indexOf(".") < dstart && dest.toString().substring(dest.toString().indexOf(".")).length() >= 3) {
                            return "";
                        }
                    }

                    return null;
                };
                holder.input.setFilters(new InputFilter[]{currencyFilter});
                break;
            default:
                break;
        }

    }

    /**
     * Takes a data index, not a grid position. Each of the three lists yields null when it has no
     * entry there, and AppPrefs.localize picks the string to show from the three.
     */
    private String getValueAt(int position) {
        String primary = this.getPrimaryAt(position);
        String secondary = this.getSecondaryAt(position);
        String tertiary = this.getTertiaryAt(position);
        AppPrefs prefs = AppPrefs.getInstance(this.context);
        return prefs.localize(primary, secondary, tertiary);
    }

    /**
     * Opens a dialog for the free-form answer of the custom answer item. Every keystroke is saved
     * into the question's answer and redraws the grid, so the custom cell's label follows the
     * typing. The reset button puts back the text the answer had when the dialog opened; the
     * confirm button and a tap on the container just close it, keeping what was typed.
     */
    private void showTextEditor() {
        // Captured before any editing so the reset button can restore it.
        final String initialText = this.data.getAnswer();
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_answer_other);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Dismisses without restoring anything, since each change has already been saved by the
        // watcher below.
        dialog.findViewById(R.id.dialogContainerRelativeLayout).setOnClickListener(v -> dialog.dismiss());

        final Button resetButton = dialog.findViewById(R.id.yesButton);
        final Button confirmButton = dialog.findViewById(R.id.noButton);
        final EditText editText = dialog.findViewById(R.id.messageEditText);

        // The text is set before the watcher is added, so filling the field does not write back to
        // the question or redraw the grid.
        editText.setText(this.data.getAnswer());
        editText.setSelection(editText.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Redraws every cell, including the custom answer cell, whose label bindSelect
                // reads from this answer.
                FormAdapter.this.data.setAnswer(editable.toString());
                FormAdapter.this.notifyDataSetChanged();
            }
        });

        confirmButton.setOnClickListener((view) -> {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) FormAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            dialog.dismiss();
        });

        resetButton.setOnClickListener((view) -> {
            // This setText passes through the watcher, so the question's answer goes back to the
            // opening text and the grid is redrawn before the dialog closes.
            editText.setText(initialText);
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) FormAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            dialog.dismiss();
        });

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Touches outside the dialog window do not close it; closing is left to the buttons and
        // the container tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        // With FLAG_DIM_BEHIND added below, the screen behind the dialog is dimmed by half; the
        // dialog spans the full width and wraps its content in height.
        layoutParams.dimAmount= 0.5f;
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The focus request and showSoftInput come after show(), once the EditText is in a visible
        // window.
        dialog.show();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // Asks for the keyboard to be shown when the dialog window gets focus, and resizes the
        // window to make room for it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Builds the label of a check cell. Text after the first newline becomes a subtitle at 80%
     * size, italic (style 2) and a fixed colour; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The
     * background and text colour then follow isChecked.
     */
    protected void bindCheck(AnswerViewHolder holder, int position) {
        this.spannable = new SpannableString(this.getValue(position));
        // indexOf gives -1 when there is no newline, so spanStart is 0 and no spans are set; for
        // "Red\nLarge" it is 4 and the spans cover "Large".
        this.spanStart = this.spannable.toString().indexOf("\n") + 1;
        if (this.spanStart > 0) {
            this.spannable.setSpan(new RelativeSizeSpan(0.8F), this.spanStart, this.spannable.length(), 33);
            this.spannable.setSpan(new StyleSpan(2), this.spanStart, this.spannable.length(), 33);
            this.spannable.setSpan(new ForegroundColorSpan(-1426063361), this.spanStart, this.spannable.length(), 33);
        }

        holder.label.setText(this.spannable);
        if (!this.isChecked(position)) {
            holder.clickTarget.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.grid_cell_background_answer_check, null));
            holder.label.setTextColor(this.context.getResources().getColor(R.color.textFieldColor));
        } else {
            holder.clickTarget.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.grid_cell_background_answer_check_checked, null));
            holder.label.setTextColor(this.context.getResources().getColor(R.color.color_white));
        }

    }

    /**
     * Currency, double, integer and memo cells all go through bindText, which picks the input
     * filter from the view type.
     */
    protected void bindCurrency(AnswerViewHolder holder, int position) {
        this.bindText(holder, position);
    }

    /**
     * Moves the date picker to a stored value in the form dd.MM.yy, as onDateChanged writes it.
     * "05.03.24" gives day 5 and Calendar month 2 (March, zero-based as updateDate expects), with
     * the century chosen by SimpleDateFormat's two-digit year rule. An empty value or a parse
     * failure leaves the picker on whatever date it had; failures are only logged.
     */
    protected void bindDate(AnswerViewHolder holder, int position) {
        String value = this.getValue(position);
        if (value != null && value.length() > 0) {
            try {

                SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yy", Locale.US);
                Date date = inputFormat.parse(value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                holder.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                Logger.e("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * Same as bindDate with a time part. onDateTimeChanged writes hour and minute without padding,
     * such as "05.03.24 9:5"; because HH and mm are separated by ':', SimpleDateFormat still reads
     * them as hour 9 and minute 5.
     */
    protected void bindDateTime(AnswerViewHolder holder, int position) {
        String value = this.getValue(position);
        if (value != null && value.length() > 0) {
            try {

                SimpleDateFormat inputFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
                Date date = inputFormat.parse(value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                holder.datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                holder.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                holder.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                Logger.e("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    protected void bindDouble(AnswerViewHolder holder, int position) {
        this.bindText(holder, position);
    }

    protected void bindInteger(AnswerViewHolder holder, int position) {
        this.bindText(holder, position);
    }

    protected void bindMemo(AnswerViewHolder holder, int position) {
        this.bindText(holder, position);
    }

    /**
     * Builds the rating cell label like bindCheck, but with the select backgrounds. isChecked
     * always returns false for rating questions, so this cell always gets the unchecked
     * background.
     */
    protected void bindRating(AnswerViewHolder holder, int position) {
        this.spannable = new SpannableString(this.getValue(position));
        this.spanStart = this.spannable.toString().indexOf("\n") + 1;
        if (this.spanStart > 0) {
            this.spannable.setSpan(new RelativeSizeSpan(0.8F), this.spanStart, this.spannable.length(), 33);
            this.spannable.setSpan(new StyleSpan(2), this.spanStart, this.spannable.length(), 33);
            this.spannable.setSpan(new ForegroundColorSpan(-1426063361), this.spanStart, this.spannable.length(), 33);
        }

        holder.label.setText(this.spannable);
        if (!this.isChecked(position)) {
            holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            holder.label.setTextColor(this.context.getResources().getColor(R.color.textFieldColor));
        } else {
            holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            holder.label.setTextColor(this.context.getResources().getColor(R.color.color_white));
        }

        // The bar shows the first stored selected answer, which onRatingChanged writes as a
        // whole-number string: "4" shows four. With no answer the bar is reset to zero, with
        // selected cleared around the change.
        if (this.data.getSelectedAnswers().size() > 0) {
            holder.ratingBar.setRating(Float.parseFloat((String)this.data.getSelectedAnswers().toArray()[0]));
        } else {
            holder.selected = false;
            holder.ratingBar.setRating(0.0F);
            holder.selected = true;
        }

    }

    /**
     * Sets 16sp (unit 2 is TypedValue.COMPLEX_UNIT_SP) on the label and, when present, on the
     * input and title. All four branches set the same size, so neither compact nor the item count
     * changes it as written. It then fills either the custom answer cell or a normal choice cell.
     */
    protected void bindSelect(AnswerViewHolder holder, int position) {
        if (this.compact && holder.label != null && getItemCount() > 4) {
            holder.label.setTextSize(2, 16.0F);
            if (holder.input != null) {
                holder.input.setTextSize(2, 16.0F);
            }

            if (holder.titleText != null) {
                holder.titleText.setTextSize(2, 16.0F);
            }
        } else if (this.getItemCount() > 14) {
            holder.label.setTextSize(2, 16.0F);
            if (holder.input != null) {
                holder.input.setTextSize(2, 16.0F);
            }

            if (holder.titleText != null) {
                holder.titleText.setTextSize(2, 16.0F);
            }
        } else if (this.getItemCount() > 12) {
            holder.label.setTextSize(2, 16.0F);
            if (holder.input != null) {
                holder.input.setTextSize(2, 16.0F);
            }

            if (holder.titleText != null) {
                holder.titleText.setTextSize(2, 16.0F);
            }
        } else {
            holder.label.setTextSize(2, 16.0F);
            if (holder.input != null) {
                holder.input.setTextSize(2, 16.0F);
            }

            if (holder.titleText != null) {
                holder.titleText.setTextSize(2, 16.0F);
            }
        }

        // The custom answer cell shows a fixed title with the free-form answer below it, and looks
        // selected exactly when that answer is non-empty.
        if (QuestionType.fromCode(this.getItemViewType(position)) == QuestionType.other) {
            holder.titleText.setText(this.context.getResources().getString(R.string.general_option_other));
            String present_answer = this.data.getAnswer();
            holder.label.setText(present_answer);
            if (present_answer != null && present_answer.length() > 0) {
                holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
                holder.titleText.setTextColor(this.context.getResources().getColor(R.color.color_white));
            } else {
                holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
                holder.titleText.setTextColor(this.context.getResources().getColor(R.color.textFieldColor));
            }
        } else {
            // Html.fromHtml turns markup such as "<br>" into a newline, so "Red<br>dark" becomes
            // "Red\ndark", spanStart is 4, and "dark" gets the subtitle style. Only choice cells
            // read their value as HTML.
            this.spannable = new SpannableString(Html.fromHtml(this.getValue(position)));
            this.spanStart = this.spannable.toString().indexOf("\n") + 1;
            if (this.spanStart > 0) {
                this.spannable.setSpan(new RelativeSizeSpan(0.8F), this.spanStart, this.spannable.length(), 33);
                this.spannable.setSpan(new StyleSpan(2), this.spanStart, this.spannable.length(), 33);
                this.spannable.setSpan(new ForegroundColorSpan(-1426063361), this.spanStart, this.spannable.length(), 33);
            }

            holder.label.setText(this.spannable);
            if (!this.isChecked(position)) {
                holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
                holder.label.setTextColor(this.context.getResources().getColor(R.color.textFieldColor));
            } else {
                holder.label.setTextColor(this.context.getResources().getColor(R.color.color_white));
                holder.clickTarget.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            }

        }
    }

    protected void bindSelectSearch(AnswerViewHolder holder, int position) {
        this.bindSelect(holder, position);
    }

    /**
     * Moves the time picker to a stored value in the form HH:mm, as onTimeChanged writes it;
     * unpadded values such as "9:5" also parse. Empty or unparsable values leave the picker
     * unchanged.
     */
    protected void bindTime(AnswerViewHolder holder, int position) {
        String value = this.getValue(position);
        if (value != null && value.length() > 0) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.US);
                Date date = inputFormat.parse(value);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                holder.timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                holder.timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            } catch (ParseException e) {
                Logger.e("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    // Maps a grid position (filled row by row) to a data index ordered column by column.
    public int toDataIndex(int position) {
        // With more than one column, the grid fills row by row but the data is read column by
        // column. For 7 items and spanCount 2, rows = round(3.5) = 4, and position 3 (row 1,
        // column 1) maps to index 1 * 4 + 1 = 5. rows is rounded up, and when the last row is
        // short only its filled columns hold rows items; the others hold one fewer. For 7 items
        // and spanCount 3, rows is 3 and the columns hold 3, 2 and 2 items.
        if (this.layoutManager.getSpanCount() > 1) {
            int spanCount = this.layoutManager.getSpanCount();
            // Rounded up: 7 items in 3 columns give 3 rows.
            int rows = (int) Math.ceil((float) this.getItemCount() / (float) spanCount);
            // Flooring the float division gives the same result as integer division for
            // non-negative positions.
            int row = (int) Math.floor(position / (float) spanCount);
            int rowStart = spanCount * row;
            float positionF = (float)position;
            float rowStartF = (float)rowStart;
            // The difference of two whole-number floats, so the ceil changes nothing: for position
            // 3 with spanCount 2, row start 2 gives column 1.
            int column = (int)Math.ceil(positionF - rowStartF);
            // The number of columns that hold the full row count. It equals spanCount when the
            // last row is full: 6 items in 3 columns give 6 - 1*3 = 3, and 7 items in 3 columns
            // give 7 - 2*3 = 1.
            int fullColumns = this.getItemCount() - (rows - 1) * spanCount;
            // Columns before fullColumns hold rows items each and later ones hold rows - 1, so a
            // later column's start skips the full columns first. For 7 items in 3 columns,
            // position 5 (row 1, column 2) gives 1*3 + 1*2 + 1 = 6.
            if (column < fullColumns)
                position = column * rows + row;
            else
                position = fullColumns * rows + (column - fullColumns) * (rows - 1) + row;
        }

        // With a single column, the grid position is already the data index.
        return position;
    }

    /**
     * Converts a grid position to a data index and returns the localized text there.
     */
    protected String getValue(int position) {
        int value = this.toDataIndex(position);
        return this.getValueAt(value);
    }

    /**
     * Takes a data index. Returns null past the end of the English values, and also when get
     * itself throws.
     */
    protected String getSecondaryAt(int position) {
        if (this.data.getValuesEn().size() > position) {
            try {
                return this.data.getValuesEn().get(position);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getSecondaryAt, over the local values list.
     */
    protected String getTertiaryAt(int position) {
        if (this.data.getLocalValues().size() > position) {
            try {
                return this.data.getLocalValues().get(position);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup, over the primary values list.
     */
    protected String getPrimaryAt(int position) {
        if (this.data.getValues().size() > position) {
            try {
                return this.data.getValues().get(position);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A cell counts as checked when the selected answers contain its primary or its English value.
     * Example: values[2] "Rot" and valuesEn[2] "Red" with a selection of {"Red"} mark that cell
     * checked. For selectSearch, with a language set and no primary entry, the question's own
     * getValue supplies the primary. Rating questions are never checked here, and the listener's
     * isSelected applies the same rule.
     */
    protected boolean isChecked(int pos) {
        String primary = this.getPrimaryAt(this.toDataIndex(pos));
        String secondary = this.getSecondaryAt(this.toDataIndex(pos));
        if (this.data.getType() == QuestionType.selectSearch && primary == null && this.data.getLanguage() != null) {
            primary = this.data.getValue(this.toDataIndex(pos));
        }

        if (this.data.getType() != QuestionType.rating) {
            return this.data.getSelectedAnswers().contains(primary) || this.data.getSelectedAnswers().contains(secondary);
        } else {
            return false;
        }
    }

    /**
     * Dispatches on the same view type that onCreateViewHolder used, so each bind method receives
     * a holder inflated from the layout it expects. multi and other cells share bindSelect, and a
     * type with no case is left unbound.
     */
    public void bindItem(final AnswerViewHolder holder, int position) {
        QuestionType questionType = QuestionType.fromCode(this.getItemViewType(position));
        switch (questionType) {
            case rating:
                this.bindRating(holder, position);
                break;
            case memo:
                this.bindMemo(holder, position);
                break;
            case text:
                this.bindText(holder, position);
                break;
            case check:
                this.bindCheck(holder, position);
                break;
            case multi:
                this.bindSelect(holder, position);
                break;
            case datetime:
                this.bindDateTime(holder, position);
                break;
            case date:
                this.bindDate(holder, position);
                break;
            case time:
                this.bindTime(holder, position);
                break;
            case select:
                this.bindSelect(holder, position);
                break;
            case selectSearch:
                this.bindSelectSearch(holder, position);
                break;
            case other:
                this.bindSelect(holder, position);
                break;
            case integer:
                this.bindInteger(holder, position);
                break;
            case currency:
                this.bindCurrency(holder, position);
                break;
            case _double:
                this.bindDouble(holder,position);
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Unboxes the count fixed in the constructor.
        return this.itemCount;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeCode) {
        // Inflates one layout per view type; multi, select and selectSearch share the select
        // layout. The listener below writes every user action back into the question, and the
        // adapter itself is also passed to the holder.
        QuestionType viewType = QuestionType.fromCode(viewTypeCode);
        View view = null;
        switch (viewType) {
            case rating:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_rating, parent, false);
                break;
            case memo:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_memo, parent, false);
                break;
            case text:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_text, parent, false);
                break;
            case check:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_check, parent, false);
                break;
            case multi:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case datetime:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_datetime, parent, false);
                break;
            case date:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_date, parent, false);
                break;
            case time:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_time, parent, false);
                break;
            case select:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case selectSearch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case other:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_select_other, parent, false);
                break;
            case integer:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_integer, parent, false);
                break;
            case currency:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_currency, parent, false);
                break;
            case _double:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_double, parent, false);
                break;
            default:
                break;
        }

        return new AnswerViewHolder(view, new AnswerViewHolder.AnswerListener() {
            @Override
            public void onItemClick(AnswerViewHolder holder, int pos) {
                // Taps are ignored for rating, text and memo questions; every other type goes
                // through the selection logic below.
                QuestionType type_answer = FormAdapter.this.data.getType();
                if (type_answer != QuestionType.rating && type_answer != QuestionType.text && type_answer != QuestionType.memo) {
                    FormAdapter.this.getValue(pos);
                    String primary = FormAdapter.this.getPrimaryAt(FormAdapter.this.toDataIndex(pos));
                    String secondary = FormAdapter.this.getSecondaryAt(FormAdapter.this.toDataIndex(pos));
                    FormAdapter.this.getTertiaryAt(FormAdapter.this.toDataIndex(pos));
                    // With a custom answer item, any type but multi has its selection cleared
                    // first, so isSelected then reports false and a tap always selects the item;
                    // only multi questions toggle a choice off.
                    if (FormAdapter.this.data.getAnswerOther()) {
                        QuestionType dt = FormAdapter.this.data.getType();
                        if (dt != QuestionType.multi) {
                            FormAdapter.this.data.getSelectedAnswers().clear();
                        }

                        QuestionType it = QuestionType.fromCode(FormAdapter.this.getItemViewType(pos));
                        if (it != QuestionType.other) {
                            if (this.isSelected(pos)) {
                                FormAdapter.this.data.getSelectedAnswers().remove(primary);
                                FormAdapter.this.data.getSelectedAnswers().remove(secondary);
                                FormAdapter.this.data.getSelectedAnswers().remove(secondary);
                            } else {
                                FormAdapter.this.data.getSelectedAnswers().add(primary);
                                // Choosing a regular option on a non-multi question also empties
                                // the free-form answer, so the custom cell loses its selected
                                // look.
                                if (FormAdapter.this.data.getType() != QuestionType.multi) {
                                    FormAdapter.this.data.setAnswer("");
                                }
                            }
                        } else {
                            // For non-multi questions the selection was already cleared above, so
                            // opening the editor leaves no option selected.
                            FormAdapter.this.showTextEditor();
                        }
                    } else {
                        // Same clear-then-toggle order as above, for questions without the custom
                        // item.
                        if (FormAdapter.this.data.getType() != QuestionType.multi) {
                            FormAdapter.this.data.getSelectedAnswers().clear();
                        }

                        if (this.isSelected(pos)) {
                            FormAdapter.this.data.getSelectedAnswers().remove(primary);
                            FormAdapter.this.data.getSelectedAnswers().remove(secondary);
                        } else {
                            // When the primary list has no entry here, the question's getValue at
                            // the data index is stored instead; if that is null too, nothing is
                            // added.
                            if (primary != null) {
                                FormAdapter.this.data.getSelectedAnswers().add(primary);
                            } else {
                                String value = FormAdapter.this.data.getValue(FormAdapter.this.toDataIndex(pos));
                                if (value != null) {
                                    FormAdapter.this.data.getSelectedAnswers().add(value);
                                }
                            }
                        }
                    }

                    // Redraws all cells so every background reflects the new selection, including
                    // options cleared by a non-multi tap.
                    FormAdapter.this.notifyDataSetChanged();
                    if (FormAdapter.this.data.getAutoNext()) {
                        FormAdapter.this.data.getType();
                    }
                }
            }

            // Same rule as isChecked on the adapter.
            protected boolean isSelected(int pos) {
                String primary = FormAdapter.this.getPrimaryAt(FormAdapter.this.toDataIndex(pos));
                String secondary = FormAdapter.this.getSecondaryAt(FormAdapter.this.toDataIndex(pos));
                if (FormAdapter.this.data.getType() == QuestionType.selectSearch && primary == null && FormAdapter.this.data.getLanguage() != null) {
                    primary = FormAdapter.this.data.getValue(FormAdapter.this.toDataIndex(pos));
                }
                if (FormAdapter.this.data.getType() != QuestionType.rating) {
                    return FormAdapter.this.data.getSelectedAnswers().contains(primary) || FormAdapter.this.data.getSelectedAnswers().contains(secondary);
                } else {
                    return false;
                }
            }

            @Override
            public void onOptionChecked(String option, int position) {
            }

            @Override
            public void onItemSelected2(AdapterView parent, View view, int position, long id, int index) {
            }

            @Override
            public void beforeTextChanged2(CharSequence s, int start, int count, int after, int id) {
                // Receives the text before the change, so the old text leaves the selected answers
                // before onTextChanged2 adds the new one. Example: typing "3" after "12" removes
                // "12", then "123" is added.
                QuestionType type_answer = FormAdapter.this.data.getType();
                if (type_answer == QuestionType.text || type_answer == QuestionType.memo || type_answer == QuestionType.integer || type_answer == QuestionType._double || type_answer == QuestionType.currency || type_answer == QuestionType.date || type_answer == QuestionType.time || type_answer == QuestionType.datetime) {
                    FormAdapter.this.data.getSelectedAnswers().remove(s.toString());
                }

            }

            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count, int id) {
                // For select, multi and selectSearch questions, typed text is the free-form
                // answer, and non-empty text on a non-multi question clears the chosen options.
                // For text-like and numeric questions, the text replaces the entry at the data
                // index of id in both value lists, so both the primary and the English lookups
                // show it. Other types are not changed here.
                QuestionType type_answer = FormAdapter.this.data.getType();
                if (type_answer != QuestionType.select && type_answer != QuestionType.multi && type_answer != QuestionType.selectSearch) {
                    if (type_answer == QuestionType.text || type_answer == QuestionType.memo || type_answer == QuestionType.integer || type_answer == QuestionType._double || type_answer == QuestionType.currency) {
                        // List.set does not grow a list, so both lists must already hold an entry
                        // at this index.
                        FormAdapter.this.data.getValues().set(FormAdapter.this.toDataIndex(id), s.toString());
                        FormAdapter.this.data.getValuesEn().set(FormAdapter.this.toDataIndex(id), s.toString());
                        // Empty text adds nothing, so clearing the field leaves no answer once
                        // beforeTextChanged2 has removed the old one.
                        if (s.length() > 0) {
                            FormAdapter.this.data.getSelectedAnswers().add(FormAdapter.this.data.getValues().get(FormAdapter.this.toDataIndex(id)));
                        }
                    }
                } else {
                    FormAdapter.this.data.setAnswer(s.toString());
                    if (s.length() > 0 && FormAdapter.this.data.getType() != QuestionType.multi) {
                        FormAdapter.this.data.getSelectedAnswers().clear();
                    }
                }

            }

            @Override
            public void onRatingChanged(float rating, int position, boolean fromUser) {
                // Replaces all answers with the rating rounded to a whole number: 3.5 is stored as
                // "4" and 2.4 as "2". A rating of 0 leaves no answer, which bindRating shows as an
                // empty bar.
                FormAdapter.this.data.clearAnswers();
                if (rating != 0.0F) {
                    FormAdapter.this.data.getSelectedAnswers().add(String.valueOf(Math.round(rating)));
                }

            }

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, int position) {
                // Replaces all answers with the picked date as dd.MM.yy and also writes it into
                // both value lists at the cell's data index. monthOfYear is zero-based, as
                // Calendar.set expects: (2024, 2, 5) gives "05.03.24", which bindDate parses back.
                FormAdapter.this.data.clearAnswers();
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yy", Locale.US);
                String formattedDate = outputFormat.format(selectedDate.getTime());
                FormAdapter.this.data.getValues().set(FormAdapter.this.toDataIndex(position), formattedDate);
                FormAdapter.this.data.getValuesEn().set(FormAdapter.this.toDataIndex(position), formattedDate);
                if (formattedDate.length() > 0) {
                    FormAdapter.this.data.getSelectedAnswers().add(FormAdapter.this.data.getValues().get(FormAdapter.this.toDataIndex(position)));
                }

            }

            @Override
            public void onDateTimeChanged(DatePicker view, TimePicker tp, int position) {
                // The date part comes from the picker as dd.MM.yy, while the time part joins hour
                // and minute without padding: 9:05 on 5 March 2024 gives "05.03.24 9:5". The text
                // replaces all answers and the entry at the data index in both value lists.
                FormAdapter.this.data.clearAnswers();
                String timeText = String.valueOf(tp.getCurrentHour()).concat(":").concat(String.valueOf(tp.getCurrentMinute()));
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.US);
                String dateText = dateFormat.format(selectedDate.getTime());
                String combinedText = dateText.concat(" ").concat(timeText);
                FormAdapter.this.data.getValues().set(FormAdapter.this.toDataIndex(position), combinedText);
                FormAdapter.this.data.getValuesEn().set(FormAdapter.this.toDataIndex(position), combinedText);
                if (combinedText.length() > 0) {
                    FormAdapter.this.data.getSelectedAnswers().add(FormAdapter.this.data.getValues().get(FormAdapter.this.toDataIndex(position)));
                }
            }

            @Override
            public void onTimeChanged(TimePicker tp, int hour, int minute, int position) {
                // Stores hour and minute without padding, so 14:30 gives "14:30" and 9:05 gives
                // "9:5"; bindTime parses both forms back.
                FormAdapter.this.data.clearAnswers();
                String formattedTime = String.valueOf(hour).concat(":").concat(String.valueOf(minute));
                FormAdapter.this.data.getValues().set(FormAdapter.this.toDataIndex(position), formattedTime);
                FormAdapter.this.data.getValuesEn().set(FormAdapter.this.toDataIndex(position), formattedTime);
                if (formattedTime.length() > 0) {
                    FormAdapter.this.data.getSelectedAnswers().add(FormAdapter.this.data.getValues().get(FormAdapter.this.toDataIndex(position)));
                }
            }
        }, this);
    }

    // The last item of a choice question with the extra slot is the custom answer item.
    @Override
    public int getItemViewType(int position) {
        // A null question type falls back to the select code.
        QuestionType questionType = this.data.getType();
        QuestionType type_select = QuestionType.select;
        int code = type_select.getCode();
        if (questionType != null) {
            code = questionType.getCode();
        }

        // The custom item is found by data index, so in a multi-column grid it need not be the
        // last grid cell: for 7 items in 2 columns, data index 6 sits at grid position 5, while
        // grid position 6 maps to index 3. Question types other than the four choice types never
        // get the custom item code here.
        return (questionType == type_select || questionType == QuestionType.multi || questionType == QuestionType.check || questionType == QuestionType.selectSearch) && this.toDataIndex(position) == this.getItemCount() - 1 && this.data.getAnswerOther() ? QuestionType.other.getCode() : code;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only AnswerViewHolder instances.
        AnswerViewHolder answerHolder = (AnswerViewHolder)holder;
        this.bindItem(answerHolder, position);
    }
}
