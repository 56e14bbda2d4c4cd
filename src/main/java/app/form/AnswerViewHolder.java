/*
 * Binds one form question row to its input widgets and forwards every widget event to a single
 * AnswerListener. The constructor wires all listeners once, so a recycled holder keeps its
 * listeners and only the reported position changes. When a layout has both a date and a time
 * picker, either one fires onDateTimeChanged with both pickers. A lone picker fires onDateChanged
 * or onTimeChanged instead. Yes/no radio buttons report the checked button's text, text input
 * reports before and during each change, and spinner and rating bar report their selections.
 */
package app.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

import java.util.Calendar;

import logging.Logger;

/**
 * Holder for one question row. Any of the child views may be missing from a given layout, so each
 * listener is attached only when its view exists. Every callback reports the position from getAdapterPosition() at
 * the time of the event.
 */
public class AnswerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Receives every event of the row; the int pos is the holder's adapter position at event time.
     */
    public interface AnswerListener {
        void beforeTextChanged2(CharSequence s, int start, int count, int after, int pos);
        void onTextChanged2(CharSequence s, int start, int before, int count, int pos);
        void onItemSelected2(AdapterView<?> av, View view, int i, long id, int pos);
        void onItemClick(AnswerViewHolder holder, int pos);
        void onOptionChecked(String o, int pos);
        void onDateChanged(DatePicker v, int y, int m, int d, int pos);
        void onTimeChanged(TimePicker v, int h, int m, int pos);
        void onRatingChanged(float rating, int pos, boolean fromUser);
        void onDateTimeChanged(DatePicker d, TimePicker t, int pos);
    }

    public EditText input;
    public TextView label;
    public View clickTarget;
    public TimePicker timePicker;
    public DatePicker datePicker;
    public Spinner spinner;
    public RadioButton optionYes;
    public RadioButton optionNo;
    public RatingBar ratingBar;
    public TextView titleText;
    public Boolean selected = false;

    private AnswerListener listener;
    /**
     * Held for use in the text and rating callbacks.
     */
    private RecyclerView.Adapter adapter;

    public AnswerViewHolder(View itemView, AnswerListener listener, RecyclerView.Adapter adapter) {
        super(itemView);

        this.adapter = adapter;
        this.listener = listener;

        this.input = (EditText) itemView.findViewById(R.id.answer_input);
        this.label = (TextView) itemView.findViewById(R.id.text_question);
        this.clickTarget = itemView.findViewById(R.id.left_container);
        this.ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar);
        this.titleText = (TextView) itemView.findViewById(R.id.title_text);
        this.datePicker = (DatePicker) itemView.findViewById(R.id.date_picker);
        this.timePicker = (TimePicker) itemView.findViewById(R.id.time_picker);
        this.optionYes = (RadioButton) itemView.findViewById(R.id.option_yes);
        this.optionNo = (RadioButton) itemView.findViewById(R.id.option_no);
        this.spinner = (Spinner) itemView.findViewById(R.id.options_spinner);

        // The two radio buttons are kept mutually exclusive by hand. Checking one unchecks the
        // other. Only a button that becomes checked reports its label, so unchecking both while
        // binding stores no answer.
        if (optionYes!=null && optionNo!=null) {
            final AnswerViewHolder holder = this;
            optionYes.setOnCheckedChangeListener((v, isChecked) -> {
                if (!isChecked) return;
                // Unchecking the other button re-enters its listener with isChecked false, which
                // returns at once, so there is no loop.
                optionNo.setChecked(!isChecked);
                if (holder.listener != null) {
                    holder.listener.onOptionChecked(v.getText().toString(), holder.getAdapterPosition());
                }
            });
            optionNo.setOnCheckedChangeListener((v, isChecked) -> {
                if (!isChecked) return;
                optionYes.setChecked(!isChecked);
                if (holder.listener != null) {
                    holder.listener.onOptionChecked(v.getText().toString(), holder.getAdapterPosition());
                }
            });
        }

        if (clickTarget != null) {
            final AnswerViewHolder holder = this;
            clickTarget.setOnClickListener(view -> {
                if (holder.listener!=null) {
                    holder.listener.onItemClick(holder, holder.getAdapterPosition());
                }
            });
        }

        if (datePicker!=null && timePicker!=null) {
            // Blocking descendant focus keeps the pickers' inner fields from taking focus, so they
            // don't raise the keyboard.
            datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setIs24HourView(true);
            // DatePicker takes its change listener through init, so the picker also starts at
            // today's date.
            final Calendar calendar = Calendar.getInstance();
            final AnswerViewHolder holder = this;
            datePicker.init(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                (datePickerView, year, month, dayOfMonth) -> {
                    if (holder.listener!=null) {
                        // Both pickers are passed, so the listener can read the full date and time
                        // from either event.
                        holder.listener.onDateTimeChanged(holder.datePicker, holder.timePicker, holder.getAdapterPosition());
                    }
                }
            );
            timePicker.setOnTimeChangedListener((timeView2, hourOfDay, minute) -> {
                if (holder.listener!=null) {
                    holder.listener.onDateTimeChanged(holder.datePicker, holder.timePicker, holder.getAdapterPosition());
                }
            });
        } else {
            if (datePicker!=null) {
                datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                final Calendar calendar = Calendar.getInstance();
                final AnswerViewHolder holder = this;
                datePicker.init(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    (datePickerView, year, month, dayOfMonth) -> {
                        if (holder.listener!=null) {
                            holder.listener.onDateChanged(datePickerView, year, month, dayOfMonth, holder.getAdapterPosition());
                        }
                    }
                );
            }

            if (timePicker!=null) {
                timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                timePicker.setIs24HourView(true);
                final AnswerViewHolder holder = this;
                timePicker.setOnTimeChangedListener((timeView, hourOfDay, minute) -> {
                    if (holder.listener!=null) {
                        holder.listener.onTimeChanged(timeView, hourOfDay, minute, holder.getAdapterPosition());
                    }
                });
            }
        }

        if (input!=null) {
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // getAdapterPosition() gives RecyclerView.NO_POSITION (-1) when the holder is
                    // not bound to a current position, so listeners must allow -1.
                    if (listener!=null) {
                        listener.beforeTextChanged2(s, start, count, after, getAdapterPosition());
                    }
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (listener != null) {
                        // Any exception thrown by the listener is logged and swallowed, so a
                        // failing handler doesn't crash the app while the user types.
                        try {
                            listener.onTextChanged2(s.toString(), start, before, count, getAdapterPosition());
                            if (adapter != null && selected == true) {
                            }
                        } catch (Exception e) {
                            Logger.e("ANSWER_VIEW_HOLDER", "ERROR", e);
                        }
                    }
                }
            });
        }

        if (spinner!=null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> av, View view, int i, long id) {
                    // Spinner also calls this for its initial selection, not only when the user
                    // picks an item.
                    listener.onItemSelected2(av, view, i, id, getAdapterPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if (ratingBar!=null) {
            final AnswerViewHolder holder = this;
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser is passed on, so the listener can tell a rating set during binding
                    // from one the user changed.
                    holder.listener.onRatingChanged(rating, holder.getAdapterPosition(), fromUser);
                    if (adapter!=null && selected == true) {
                    }
                }
            });
        }
    }
}
