/*
 * Holds the widgets of one answer row in a RecyclerView list and turns each change the user makes
 * into a call on a single AnswerListener, tagged with the row's adapter position. The constructor
 * looks up each widget by id and wires only those present in the inflated layout. One holder class
 * can therefore serve rows with a text field, a rating bar, a date picker, a time picker, both
 * pickers, a pair of radio buttons or a spinner. A click on the parent layout is reported together
 * with the holder itself.
 */
package com.dranomex.cemat_russia.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import java.util.Calendar;

public class AnswerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Callbacks the owner implements. Each one ends with the row's adapter position, read when the
     * event fires; RecyclerView gives NO_POSITION (-1) when the holder is not bound.
     */
    public interface AnswerListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after, int position);
        void onTextChanged(CharSequence s, int start, int before, int count, int position);
        void afterTextChanged(Editable s, int position);

        void onRatingChanged(float rating, int position, boolean fromUser);
        void onSpinnerItemSelected(AdapterView<?> parent, View view, int pos, long id, int position);
        /**
         * Used when the row has both pickers; both widgets are passed so the receiver can read the
         * full date and time from them.
         */
        void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int position);
        void onDateChanged(DatePicker picker, int year, int month, int day, int position);
        void onTimeChanged(TimePicker picker, int hour, int min, int position);

        void onCheckChanged(String buttonText, int position);

        /**
         * Passes the holder itself so the owner can reach its public widget fields.
         */
        void onAnswerClick(AnswerViewHolder holder, int position);
    }

    private AnswerListener mAnswerListener;
    private RecyclerView.Adapter mRecyclerViewAdapter;
    public EditText mEditText;
    public TextView mTextView;
    public View mParentLayout;
    public TextView mQuestionTextView;
    public RatingBar mRatingBar;
    public DatePicker mDatePicker;
    public TimePicker mTimePicker;
    public RadioButton mFirstRadioButton;
    public RadioButton mSecondRadioButton;
    public Spinner mSpinner;

    public Boolean mNotifyingEnabled = false;

    public AnswerViewHolder(View v, AnswerListener listener, RecyclerView.Adapter adapter) {
        super(v);
        mRecyclerViewAdapter = adapter;

        mAnswerListener = listener;
        // findViewById returns null for ids absent from the layout, so every widget field except
        // the parent layout may be null and is checked before it is wired.
        mEditText = (EditText) v.findViewById(R.id.editText);
        mTextView = (TextView) v.findViewById(R.id.email_text_view);
        mParentLayout = v.findViewById(R.id.relativeLayout);

        mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        mQuestionTextView = (TextView) v.findViewById(R.id.questionTextView);
        mDatePicker = (DatePicker) v.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) v.findViewById(R.id.timePicker);
        mFirstRadioButton = (RadioButton) v.findViewById(R.id.firstRadioButton);
        mSecondRadioButton = (RadioButton) v.findViewById(R.id.secondRadioButton);
        mSpinner = (Spinner) v.findViewById(R.id.languageSpinner);

        // The two buttons act as a pair: checking one unchecks the other. setChecked does nothing
        // when the state is unchanged, so the chain stops after one hop. A single tap therefore
        // reports both buttons, each with its own text: first the one being unchecked, then the
        // tapped one.
        if (mFirstRadioButton != null && mSecondRadioButton != null) {
            mFirstRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mSecondRadioButton.setChecked(!isChecked);
                    if (mAnswerListener != null) {
                        mAnswerListener.onCheckChanged(compoundButton.getText().toString(), getAdapterPosition());
                    }
                }
            });
            mSecondRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mFirstRadioButton.setChecked(!isChecked);
                    if (mAnswerListener != null) {
                        mAnswerListener.onCheckChanged(compoundButton.getText().toString(), getAdapterPosition());
                    }
                }
            });
        }

        // Used without a null check, so every layout given to this holder needs
        // R.id.relativeLayout or the constructor throws.
        mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAnswerListener != null)
                    mAnswerListener.onAnswerClick(AnswerViewHolder.this, getAdapterPosition());
            }
        });

        if (mDatePicker != null && mTimePicker != null) {
            // Blocking descendant focus keeps the pickers' inner input fields from taking focus.
            mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            mTimePicker.setIs24HourView(true);

            Calendar calendar = Calendar.getInstance();
            // Starts at today's date; Calendar.MONTH is zero-based, as DatePicker expects, so the
            // month needs no shift.
            mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (mAnswerListener != null) {
                        // A change in either picker reports both widgets through this one callback
                        // instead of separate date and time callbacks.
                        mAnswerListener.onDateTimeChanged(mDatePicker, mTimePicker, getAdapterPosition());
                    }

                }
            });

            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (mAnswerListener != null) {
                        mAnswerListener.onDateTimeChanged(mDatePicker, mTimePicker, getAdapterPosition());
                    }
                }
            });
        } else {
            // With only one picker present, its own values go to onDateChanged or onTimeChanged
            // instead of onDateTimeChanged.
            if (mDatePicker != null) {
                mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

                Calendar calendar = Calendar.getInstance();
                mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (mAnswerListener != null) {
                            mAnswerListener.onDateChanged(view, year, monthOfYear, dayOfMonth, getAdapterPosition());
                        }
                    }
                });
            }
            if (mTimePicker != null) {
                mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                // The lone time picker also uses the 24-hour form, as in the combined case.
                mTimePicker.setIs24HourView(true);

                mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        if (mAnswerListener != null) {
                            mAnswerListener.onTimeChanged(view, hourOfDay, minute, getAdapterPosition());
                        }
                    }
                });
            }
        }


        if (mEditText != null) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (mAnswerListener != null) {
                        mAnswerListener.beforeTextChanged(s, start, count, after, getAdapterPosition());
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mAnswerListener != null) {
                        try {
                            // The text is passed as a String. Unlike beforeTextChanged, any
                            // exception from the listener here is logged and swallowed, so typing
                            // goes on.
                            mAnswerListener.onTextChanged(s.toString(), start, before, count, getAdapterPosition());

                            if (mRecyclerViewAdapter != null) {
                                if (mNotifyingEnabled) {

                                }
                            }
                        } catch (Exception e) {
                            DranomexHelper.logError("ANSWER_VIEW_HOLDER", "ERROR", e);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (mSpinner != null) {
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Called without a listener null check, so a spinner row needs a listener.
                    // This also fires for the initial selection made when the spinner is laid out.
                    mAnswerListener.onSpinnerItemSelected(parent, view, pos, id, getAdapterPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if (mRatingBar != null) {
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Also called for changes made in code, with fromUser telling them apart; like
                    // the spinner, it expects a non-null listener.
                    mAnswerListener.onRatingChanged(rating, getAdapterPosition(), fromUser);

                    if (mRecyclerViewAdapter != null) {
                        if (mNotifyingEnabled) {

                        }
                    }
                }
            });
        }
    }
}
