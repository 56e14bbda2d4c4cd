/*
 * Shows a dialog for one matchmaking appointment that a host supplies through
 * AppointmentInterface. It lets the creator submit a new appointment or cancel one, and lets the
 * other party confirm or reject it. onCreateDialog inflates the layout and binds the views, then
 * setupWidgets fills them from the appointment: times in two zones, both parties, target, place,
 * comment, system message and staff status. It also picks which buttons show and which inputs are
 * editable from who created the appointment, its status and the sales-reps mode. Handlers write
 * changes into the Appointment and start SyncAppointmentAsyncTask, which sends a creation or a
 * status change off the main thread. On success the host list is refreshed and the dialog
 * dismisses itself; otherwise a toast shows the server message or a no-connection text.
 */
package com.dranomex.cemat_russia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAddAppointment;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import com.dranomex.cemat_russia.providers.Appointment;
import com.dranomex.cemat_russia.utils.AuxManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no appointment of its own; every read and write goes through mCallbackListener, so the
 * host decides which Appointment object is shown and what each mode flag returns.
 */
public class MatchMakingDialog extends AppCompatDialogFragment {

    private static final String LOG_TAG = "AppointmentDialog";

    /**
     * Set in onAttach and cleared in onDetach; setupWidgets, the adapters and the sync task use it
     * for resources, inflation and toasts, so they need the fragment attached.
     */
    private Context mContext;
    /**
     * Supplies the appointment and mode flags and receives refresh and detail requests; it is a
     * plain field set by setCallbackListener or newInstance, not stored in an arguments Bundle.
     */
    private AppointmentInterface mCallbackListener;

    /**
     * The yes/cancel prompt opened by the Cancel or Reject button, kept so onPause can close it.
     */
    private AlertDialog mAlertDialog;

    /**
     * The view fields below are bound in onCreateDialog from dialog_appointment and stay null
     * until then, so setupWidgets must run after that binding.
     */
    private EditText mCommentEditText;

    private TextView mDateTextView;
    private TextView mUserTextView;
    private TextView mStaffTextView;
    private Spinner mTargetSpinner;
    private Spinner mPlaceSpinner;
    private TextView mSysMsgTextView;
    private Spinner mStaffStatusSpinner;
    private ProgressBar mProgressBar;

    /**
     * Action buttons; setupWidgets shows only the ones that fit the creator, the staff status and
     * the sales-reps mode, and hides the rest.
     */
    private Button mConfirmButton;
    private Button mRejectButton;
    private Button mCreateButton;
    private Button mCancelButton;


    @Override
    public void onPause() {
        super.onPause();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setButtonsState(boolean isEnabled) {
    }

    /**
     * The sync task turns the progress bar on in onPreExecute and off in onPostExecute; only the
     * bar's visibility changes here.
     */
    public void setWaitingMode(boolean isWaiting) {
        mProgressBar.setVisibility(isWaiting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();

        setupWidgets();
    }

    /**
     * Fills every bound view from the host's appointment and wires all handlers. The whole body
     * sits in one try, so any exception, such as a time that does not parse as HH:mm:ss, is
     * printed and leaves the remaining views as they were.
     */
    private void setupWidgets() {
        try {
            // Captured as final so the click and selection handlers below read and change this
            // same object.
            final Appointment appointment = mCallbackListener.getAppointmentInterface();

            // Month names and hour text use the app language from AuxManager, while the raw times
            // are always parsed with US rules in HH:mm:ss form.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM", new Locale(AuxManager.getLocaleLanguage(mContext)));
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", new Locale(AuxManager.getLocaleLanguage(mContext)));
            SimpleDateFormat timeFormatterSec = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // In this first pair, parser and formatter both use the default zone, so this only
            // trims the seconds: 09:30:00 becomes 09:30 as the local event time.
            String startTimeLocalTz = timeFormatter.format(timeFormatterSec.parse(appointment.getSTime()));
            String endTimeLocalTz = timeFormatter.format(timeFormatterSec.parse(appointment.getETime()));
            // Stored times are treated as GMT+5 and converted to the device time zone
            timeFormatterSec.setTimeZone(TimeZone.getTimeZone("GMT+5"));
            timeFormatter.setTimeZone(TimeZone.getDefault());
            // Worked example: 09:30:00 read as GMT+5 is 04:30 UTC, so a device set to GMT+3 shows
            // 07:30 and one set to GMT+5 shows 09:30.
            String startTimeDeviceTz = timeFormatter.format(timeFormatterSec.parse(appointment.getSTime()));
            String endTimeDeviceTz = timeFormatter.format(timeFormatterSec.parse(appointment.getETime()));
            // Three lines: the day and month, then the local range, then the device range, each
            // range after its label from resources.
            mDateTextView.setText(String.format(Locale.US, "%s \n%s: %s — %s\n%s: %s — %s",
                    dateFormatter.format(appointment.getAppointmentDateStart()), mContext.getResources().getString(R.string.matchmaking_local_time), startTimeLocalTz,
                    endTimeLocalTz, mContext.getResources().getString(R.string.matchmaking_device_time), startTimeDeviceTz, endTimeDeviceTz));

            // In my-appointments mode the other party's name becomes a link; here the current user
            // did not create the appointment, so the named user is the one whose details open.
            if (mCallbackListener.isMyAppointmentsMode() && !mCallbackListener.isAppointmentCreatedByCurrentUser()) {
                SpannableString spannableString = new SpannableString(String.format(Locale.US, "%s %s", mContext.getResources().getString(R.string.appointment_user), appointment.getName()));
                // Spans start one past the label length to skip the separating space; a
                // 5-character label puts underline and color on characters 6 to the end, the name
                // only.
                spannableString.setSpan(new UnderlineSpan(), mContext.getResources().getString(R.string.appointment_user).length() + 1,
                        spannableString.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)),
                        mContext.getResources().getString(R.string.appointment_user).length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mUserTextView.setText(spannableString);

                mUserTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the appointment's user id to the host, which decides what details
                        // to show.
                        mCallbackListener.showVisitorDetails(appointment.getUserId());
                    }
                });
            } else {
                // Otherwise the line is plain text and this block sets no click listener.
                mUserTextView.setText(String.format(Locale.US, "%s %s", mContext.getResources().getString(R.string.appointment_user), appointment.getName()));
            }

            // Mirror of the block above: when the current user created the appointment, the staff
            // side is the other party, so its name becomes the link and opens details with the
            // staff id.
            if (mCallbackListener.isMyAppointmentsMode() && mCallbackListener.isAppointmentCreatedByCurrentUser()) {
                SpannableString spannableString = new SpannableString(String.format(Locale.US, "%s %s", mContext.getResources().getString(R.string.appointment_staff),
                        mCallbackListener.getStaffUsername(appointment.getStaffId())));
                spannableString.setSpan(new UnderlineSpan(), mContext.getResources().getString(R.string.appointment_staff).length() + 1,
                        spannableString.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary)),
                        mContext.getResources().getString(R.string.appointment_staff).length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStaffTextView.setText(spannableString);

                mStaffTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallbackListener.showVisitorDetails(appointment.getStaffId());
                    }
                });
            } else {
                mStaffTextView.setText(String.format(Locale.US, "%s %s", mContext.getResources().getString(R.string.appointment_staff),
                        mCallbackListener.getStaffUsername(appointment.getStaffId())));
            }

            // Four target labels in resource order; a target id N maps to list index N-1.
            final ArrayList<String> targets = new ArrayList<>();
            targets.add(mContext.getResources().getString(R.string.appointment_target_1));
            targets.add(mContext.getResources().getString(R.string.appointment_target_2));
            targets.add(mContext.getResources().getString(R.string.appointment_target_3));
            targets.add(mContext.getResources().getString(R.string.appointment_target_4));

            BaseAdapter targetAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // Reports one fewer than the list size, so the spinner offers only indices 0
                    // to 2, which are target ids 1 to 3.
                    return targets.size() - 1;
                }

                @Override
                public Object getItem(int position) {
                    return targets.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // The id is the row position, which the target listener turns back into a
                    // 1-based target id by adding one.
                    return position;
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    if (view == null) {
                        view = LayoutInflater.from(mContext).
                                inflate(R.layout.appointment_type_item, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.titleTextView)).setTextColor(mContext.getResources()
                            .getColor(R.color.lightGrayColor));

                    ((TextView) view.findViewById(R.id.textView)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textView)).setText(targets.get(position));
                    ((TextView) view.findViewById(R.id.titleTextView)).setText(mContext.getResources().getString(R.string.appointment_target));

                    return view;
                }

                @Override
                public View getDropDownView(int position, View view, ViewGroup parent) {
                    if (view == null) {
                        view = LayoutInflater.from(mContext).
                                inflate(R.layout.appointment_type_dropdown, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.titleTextView)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textView)).setText(targets.get(position));
                    ((TextView) view.findViewById(R.id.textView)).setGravity(Gravity.START);

                    return view;
                }
            };
            // A target id of 0 or less means no target, so the spinner is hidden instead of
            // filled; target id 2 selects index 1, the second label.
            if (appointment.getTargetId() > 0) {
                mTargetSpinner.setAdapter(targetAdapter);
                mTargetSpinner.setSelected(true);
                // Removing the background drops the default spinner drawable, so the spinner reads
                // as a labelled field.
                mTargetSpinner.setBackground(null);
                mTargetSpinner.setSelection((int) appointment.getTargetId() - 1);
            } else {
                mTargetSpinner.setVisibility(View.GONE);
            }

            // The place list and its spinner are built only outside sales-reps mode; in that mode
            // the spinner gets no adapter and is hidden further down.
            final ArrayList<String> place = new ArrayList<>();
            if (!mCallbackListener.isSalesRepsMode(mCallbackListener.getAppointmentInterface())) {
                // Two place options: place id 1 is the first row and place id 2 the second.
                place.add(mContext.getResources().getString(R.string.appointment_place_1));
                place.add(mContext.getResources().getString(R.string.appointment_place_2));

                BaseAdapter placeAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return place.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return place.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View view, ViewGroup parent) {
                        if (view == null) {
                            view = LayoutInflater.from(mContext).
                                    inflate(R.layout.appointment_type_item, parent, false);
                        }
                        ((TextView) view.findViewById(R.id.titleTextView)).setTextColor(mContext.getResources()
                                .getColor(R.color.lightGrayColor));

                        ((TextView) view.findViewById(R.id.textView)).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.textView)).setText(place.get(position));
                        ((TextView) view.findViewById(R.id.titleTextView))
                                .setText(mContext.getResources().getString(R.string.appointment_place));

                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View view, ViewGroup parent) {
                        if (view == null) {
                            view = LayoutInflater.from(mContext).
                                    inflate(R.layout.appointment_type_dropdown, parent, false);
                        }
                        ((TextView) view.findViewById(R.id.titleTextView)).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.textView)).setText(place.get(position));
                        ((TextView) view.findViewById(R.id.textView)).setGravity(Gravity.START);

                        return view;
                    }
                };
                mPlaceSpinner.setAdapter(placeAdapter);
                mPlaceSpinner.setSelected(true);
                mPlaceSpinner.setBackground(null);
                // Place ids are 1-based; an id of 0 or less keeps the spinner on its default first
                // row.
                if (appointment.getPlaceId() > 0) {
                    mPlaceSpinner.setSelection(appointment.getPlaceId() - 1);
                }

                mPlaceSpinner.setVisibility(View.VISIBLE);

                // A Spinner also reports its initial selection after layout, so this listener can
                // run without a user tap.
                mPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // When the row id differs from the stored place id, stores row + 1 as the
                        // new place id and flags a local change; choosing row 1 stores place id 2.
                        if (l != appointment.getPlaceId()) {
                            appointment.setPlaceId((int) l + 1);
                            appointment.setIsStatusChangedLocal(true);
                        }

                        // The comment field appears for any row after the first and hides for the
                        // first, in line with the place id above 1 rule applied when the dialog
                        // opens.
                        if (l > 0) {
                            mCommentEditText.setVisibility(View.VISIBLE);
                            mCommentEditText.setEnabled(true);
                        } else {
                            mCommentEditText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            // The comment shows only when the place id is above 1 and is editable only for an
            // appointment marked created locally; later blocks can override both choices.
            mCommentEditText.setText(mCallbackListener.getAppointmentInterface().getComments());
            if (appointment.getPlaceId() > 1) {
                mCommentEditText.setVisibility(View.VISIBLE);
            } else {
                mCommentEditText.setVisibility(View.GONE);
            }
            if (mCallbackListener.getAppointmentInterface().isCreatedLocally()) {
                mCommentEditText.setEnabled(true);
                mCommentEditText.setFocusable(true);
            } else {
                mCommentEditText.setEnabled(false);
                mCommentEditText.setFocusable(false);
            }

            // The system message is localized through AuxManager, and its view is hidden when the
            // text is null or empty.
            String sysMsgText = appointment.getSysMsgLocalized(AuxManager.getInstance(mContext));
            mSysMsgTextView.setText(sysMsgText);
            if (TextUtils.isEmpty(sysMsgText)) {
                mSysMsgTextView.setVisibility(View.GONE);
            } else {
                mSysMsgTextView.setVisibility(View.VISIBLE);
            }

            mTargetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // When the row id differs from the stored target id, stores row + 1 as the target
                // id and flags a local change; row 2 stores target id 3.
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (l != appointment.getTargetId()) {
                        appointment.setTargetId((int) l + 1);
                        appointment.setIsStatusChangedLocal(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The status switch below fills these with at most one entry each; labels and codes
            // stay in step, and the code list supplies the status adapter's item ids.
            final ArrayList<Integer> staffStatusIds = new ArrayList<>();
            final ArrayList<String> statuses = new ArrayList<>();

            mCreateButton.setOnClickListener(new View.OnClickListener() {
                // The place id is the spinner row + 1. In sales-reps mode the spinner has no
                // adapter, so the row is -1 and the place id 0, replaced at once by 4 along with
                // target 0.
                @Override
                public void onClick(View view) {
                    mCallbackListener.getAppointmentInterface().setPlaceId(mPlaceSpinner.getSelectedItemPosition() + 1);
                    String comment = mCommentEditText.getText().toString();

                    if (mCallbackListener.isSalesRepsMode(mCallbackListener.getAppointmentInterface())) {
                        mCallbackListener.getAppointmentInterface().setTargetId(0L);
                        mCallbackListener.getAppointmentInterface().setPlaceId(4);
                    }
                    // The comment is stored last, after any place and target overrides.
                    mCallbackListener.getAppointmentInterface().setComments(comment);

                    // The sync task branches on the appointment's created-locally flag, which
                    // decides whether this becomes a creation request or a status update.
                    new SyncAppointmentAsyncTask(mContext, mCallbackListener.getAppointmentInterface(),
                            mCallbackListener.isAppointmentCreatedByCurrentUser()).execute();
                }
            });

            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                // Writes status 1, the code the status switch labels confirmed, and flags the
                // change so a task for an appointment not marked created locally sends a status
                // update.
                @Override
                public void onClick(View view) {
                    appointment.setStatusStaff(1);
                    appointment.setIsStatusChangedLocal(true);

                    new SyncAppointmentAsyncTask(mContext, mCallbackListener.getAppointmentInterface(),
                            mCallbackListener.isAppointmentCreatedByCurrentUser()).execute();
                }
            });

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                // Asks first: only the yes button writes status 3, labelled canceled, and syncs;
                // the negative button just closes the prompt.
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getResources().getString(R.string.matchmaking_cancel));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            appointment.setStatusStaff(3);
                            appointment.setIsStatusChangedLocal(true);

                            new SyncAppointmentAsyncTask(mContext, mCallbackListener.getAppointmentInterface(),
                                    mCallbackListener.isAppointmentCreatedByCurrentUser()).execute();
                        }
                    });
                    // Kept so onPause can dismiss the prompt.
                    mAlertDialog = builder.show();
                }
            });

            mRejectButton.setOnClickListener(new View.OnClickListener() {
                // Uses the same prompt text as Cancel but writes status 2, labelled rejected.
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getResources().getString(R.string.matchmaking_cancel));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            appointment.setStatusStaff(2);
                            appointment.setIsStatusChangedLocal(true);

                            new SyncAppointmentAsyncTask(mContext, mCallbackListener.getAppointmentInterface(),
                                    mCallbackListener.isAppointmentCreatedByCurrentUser()).execute();
                        }
                    });
                    mAlertDialog = builder.show();
                }
            });

            // Rules for the creator: status 0 offers Create while the appointment is only on the
            // device and Cancel once it is on the server; status 1 offers Cancel; 2, 3, 10 and any
            // other code offer no action. The comment stays editable only for status 0 before
            // sending.
            if (mCallbackListener.isAppointmentCreatedByCurrentUser()) {
                switch (appointment.getStatusStaff()) {
                    case 0:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_new));
                        staffStatusIds.add(0);

                        if (appointment.isCreatedLocally()) {
                            mCreateButton.setVisibility(View.VISIBLE);
                            mCancelButton.setVisibility(View.GONE);
                            mCommentEditText.setEnabled(true);
                            mCommentEditText.setFocusable(true);
                        } else {
                            mCreateButton.setVisibility(View.GONE);
                            mCancelButton.setVisibility(View.VISIBLE);
                            mCommentEditText.setEnabled(false);
                            mCommentEditText.setFocusable(false);
                        }

                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_confirmed));
                        staffStatusIds.add(1);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.VISIBLE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);

                        mCommentEditText.setEnabled(false);
                        mCommentEditText.setFocusable(false);
                        break;
                    case 2:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_rejected));
                        staffStatusIds.add(2);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);

                        mCommentEditText.setEnabled(false);
                        mCommentEditText.setFocusable(false);
                        break;
                    case 3:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_canceled));
                        staffStatusIds.add(3);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);

                        mCommentEditText.setEnabled(false);
                        mCommentEditText.setFocusable(false);
                        break;
                    case 10:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_ended));
                        staffStatusIds.add(10);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);

                        mCommentEditText.setEnabled(false);
                        mCommentEditText.setFocusable(false);
                        break;
                    default:
                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);

                        mCommentEditText.setEnabled(false);
                        mCommentEditText.setFocusable(false);
                        break;
                }
            } else {
                // The other party never edits the comment, and the field shows only when it
                // already holds text.
                mCommentEditText.setEnabled(false);
                mCommentEditText.setFocusable(false);
                mCommentEditText.setVisibility(TextUtils.isEmpty(mCommentEditText.getText()) ? View.GONE : View.VISIBLE);


                // Status 0 lets the other party confirm or reject, except in sales-reps mode;
                // status 1 still allows reject; any other code leaves no action.
                switch (appointment.getStatusStaff()) {
                    case 0:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_new));
                        staffStatusIds.add(0);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);

                        if (mCallbackListener.isSalesRepsMode(mCallbackListener.getAppointmentInterface())) {
                            mRejectButton.setVisibility(View.GONE);
                            mConfirmButton.setVisibility(View.GONE);
                        } else {
                            mRejectButton.setVisibility(View.VISIBLE);
                            mConfirmButton.setVisibility(View.VISIBLE);
                        }

                        break;

                    case 1:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_confirmed));
                        staffStatusIds.add(1);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.VISIBLE);
                        mConfirmButton.setVisibility(View.GONE);
                        break;

                    case 2:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_rejected));
                        staffStatusIds.add(2);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);
                        break;

                    case 3:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_canceled));
                        staffStatusIds.add(3);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);
                        break;

                    case 10:
                        statuses.add(mContext.getResources().getString(R.string.appointment_status_ended));
                        staffStatusIds.add(10);

                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);
                        break;
                    default:
                        mCreateButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mRejectButton.setVisibility(View.GONE);
                        mConfirmButton.setVisibility(View.GONE);
                        break;
                }
            }

            // Each row's id is the status code rather than its position, so the listener below
            // receives codes such as 10 directly.
            BaseAdapter staffStatusAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return statuses.size();
                }

                @Override
                public Object getItem(int position) {
                    return statuses.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return staffStatusIds.get(position);
                }

                @Override
                public View getView(final int position, View view, ViewGroup parent) {
                    if (view == null) {
                        view = LayoutInflater.from(mContext).
                                inflate(R.layout.appointment_type_item, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.titleTextView)).setTextColor(mContext
                            .getResources().getColor(R.color.lightGrayColor));
                    ((TextView) view.findViewById(R.id.textView
                    )).setTextColor(Color.BLACK);

                    ((TextView) view.findViewById(R.id.textView)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textView)).setText(statuses.get(position));
                    ((TextView) view.findViewById(R.id.titleTextView))
                            .setText(mContext.getResources().getString(R.string.appointment_staff_status));
                    return view;
                }

                @Override
                public View getDropDownView(int position, View view, ViewGroup parent) {
                    if (view == null) {
                        view = LayoutInflater.from(mContext).
                                inflate(R.layout.appointment_type_dropdown, parent, false);
                    }
                    ((TextView) view.findViewById(R.id.titleTextView)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textView)).setText(statuses.get(position));
                    ((TextView) view.findViewById(R.id.textView)).setGravity(Gravity.START);
                    return view;
                }
            };
            mStaffStatusSpinner.setAdapter(staffStatusAdapter);
            // Selects the row whose code equals the current status; with the single-entry list
            // this is row 0, or -1 when the code is not 0, 1, 2, 3 or 10 and the list is empty.
            mStaffStatusSpinner.setSelection(staffStatusIds.indexOf(appointment.getStatusStaff()));
            mStaffStatusSpinner.setSelected(true);
            // Disabled, so the spinner only displays the status.
            mStaffStatusSpinner.setEnabled(false);

            mStaffStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Writes the selected code back as the staff status only when it differs; with
                    // one row holding the current code, the two match.
                    if (l != appointment.getStatusStaff()) {
                        appointment.setStatusStaff((int) l);
                        appointment.setIsStatusChangedLocal(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Sales-reps mode hides the status, target and place spinners; the place spinner ends
            // hidden after the two calls below.
            if (mCallbackListener.isSalesRepsMode(mCallbackListener.getAppointmentInterface())) {
                mStaffStatusSpinner.setVisibility(View.GONE);

                mTargetSpinner.setVisibility(View.GONE);
                mPlaceSpinner.setVisibility(View.VISIBLE);
                mPlaceSpinner.setVisibility(View.GONE);

                // Replaces any loaded comment with a fixed place text; the field is not focusable,
                // and the create handler later stores this text as the comment along with place id
                // 4.
                mCommentEditText.setText(mContext.getResources().getString(R.string.appointment_place_4));
                mCommentEditText.setFocusable(false);
                mCommentEditText.setEnabled(true);
                mCommentEditText.setVisibility(View.VISIBLE);
            } else {
                // Outside sales-reps mode the place spinner is shown; whether it can be edited
                // depends on who created the appointment and whether it is on the server.
                mPlaceSpinner.setVisibility(View.VISIBLE);


                if (mCallbackListener.isAppointmentCreatedByCurrentUser()) {
                    // A draft by the current user: target and place can be chosen, and the status
                    // row is hidden.
                    if (appointment.isCreatedLocally()) {
                        mTargetSpinner.setEnabled(true);

                        mStaffStatusSpinner.setVisibility(View.GONE);
                        mPlaceSpinner.setEnabled(true);
                    } else {
                        // Already sent by the current user: target, status and place are read-only
                        // and the status row is shown.
                        mTargetSpinner.setEnabled(false);
                        mStaffStatusSpinner.setEnabled(false);

                        mStaffStatusSpinner.setVisibility(View.VISIBLE);
                        mPlaceSpinner.setEnabled(false);
                    }
                } else {
                    // The other party gets read-only spinners; the status row keeps whatever
                    // visibility it already has.
                    mPlaceSpinner.setEnabled(false);
                    mTargetSpinner.setEnabled(false);
                    mStaffStatusSpinner.setEnabled(false);
                }
            }
        } catch (Exception e) {
            // Any failure above is only printed, so the dialog still opens with whatever was set
            // before the failure.
            e.printStackTrace();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached Context the default dialog is returned and no views are bound.
        if (mContext == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_appointment, null);
        builder.setView(dialogView);

        // Views must be bound before setupWidgets runs, since it writes to every one of them.
        mDateTextView = dialogView.findViewById(R.id.dateTextView);
        mUserTextView = dialogView.findViewById(R.id.userTextView);
        mStaffTextView = dialogView.findViewById(R.id.staffTextView);

        mTargetSpinner = dialogView.findViewById(R.id.targetSpinner);
        mStaffStatusSpinner = dialogView.findViewById(R.id.staffStatusSpinner);
        mProgressBar = dialogView.findViewById(R.id.progressBar);
        mSysMsgTextView = dialogView.findViewById(R.id.sysMsgTextView);
        mCreateButton = dialogView.findViewById(R.id.createButton);
        mConfirmButton = dialogView.findViewById(R.id.confirmButton);
        mCancelButton = dialogView.findViewById(R.id.cancelButton);
        mRejectButton = dialogView.findViewById(R.id.rejectButton);

        mPlaceSpinner = dialogView.findViewById(R.id.placeSpinner);
        mCommentEditText = dialogView.findViewById(R.id.commentsEditText);

        mSysMsgTextView = dialogView.findViewById(R.id.sysMsgTextView);

        // Fills the views now so the dialog already has content when first shown;
        // onActivityCreated repeats this later.
        setupWidgets();

        try {
            // With no listener, setupWidgets has already failed inside its own try; the fragment
            // then dismisses itself and returns a default dialog.
            if (mCallbackListener == null) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCallbackListener.getAppointmentInterface().isCreatedLocally();

        // The neutral back button only closes the dialog; changes that spinner listeners made to
        // the Appointment object are not synced by it.
        builder.setNeutralButton(R.string.survey_back_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) {
            // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the comment field
            // and buttons remain reachable.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog;
    }

    /**
     * Must be called before the dialog is created, because setupWidgets and every handler read the
     * listener directly.
     */
    public void setCallbackListener(AppointmentInterface callbackListener) {
        mCallbackListener = callbackListener;
    }

    /**
     * Creates the dialog with no listener; one must be set through setCallbackListener before it
     * is shown, or onCreateDialog dismisses it.
     */
    public static MatchMakingDialog newInstance() {
        MatchMakingDialog dialog = new MatchMakingDialog();

        return dialog;
    }

    public static MatchMakingDialog newInstance(AppointmentInterface callbackListener) {
        MatchMakingDialog dialog = new MatchMakingDialog();

        dialog.setCallbackListener(callbackListener);

        return dialog;
    }

    public static MatchMakingDialog newInstance(AppointmentInterface callbackListener, long appointmentId) {
        MatchMakingDialog dialog = new MatchMakingDialog();

        Bundle bundle = new Bundle();

        dialog.setCallbackListener(callbackListener);

        return dialog;
    }

    /**
     * Host contract: the dialog asks it for the appointment and role flags each time it needs
     * them, and calls back to refresh the list or open a profile.
     */
    public interface AppointmentInterface {
        /**
         * Called after a successful sync, just before the dialog dismisses itself.
         */
        void updateRecyclerView();

        /**
         * Returns the appointment being shown; setupWidgets and the button handlers call it
         * repeatedly and pass its result to the sync task.
         */
        Appointment getAppointmentInterface();

        /**
         * True when the current user made the appointment; this picks the button rules and which
         * party's name becomes a link.
         */
        boolean isAppointmentCreatedByCurrentUser();

        /**
         * Display name for a staff id, shown on the staff line.
         */
        String getStaffUsername(long staffId);

        /**
         * Opens details for the user or staff id of the linked name.
         */
        void showVisitorDetails(long userId);

        /**
         * Reports sales-reps mode for the given appointment, which hides the spinners and fixes
         * target 0 and place 4 on create.
         */
        boolean isSalesRepsMode(Appointment appointment);

        /**
         * My-appointments mode is the only one in which a party name becomes a link.
         */
        boolean isMyAppointmentsMode();
    }

    /**
     * Runs one backend call per tap off the main thread; as an inner class it reaches the dialog's
     * setWaitingMode, listener and dismiss.
     */
    private class SyncAppointmentAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Its own Context taken at construction, so the task keeps working after onDetach clears
         * the dialog's field.
         */
        private Context mContext;

        private Appointment mAppointment;
        private boolean mIsCreatedByCurrentUser;

        /**
         * The last backend answer; it stays null when the call throws or when no branch runs, and
         * onPostExecute then shows the no-connection message.
         */
        private RawApiAnswer mRawApiAnswer;

        /**
         * Set true only by a completed backend call that its branch below counts as success.
         */
        private boolean isSuccess = false;

        public SyncAppointmentAsyncTask(Context context, Appointment appointment, boolean isCreatedByCurrentUser) {
            mContext = context;
            mAppointment = appointment;
            mIsCreatedByCurrentUser = isCreatedByCurrentUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setWaitingMode(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A fresh communicator is created and initialized with the Context before any call
                // in each run.
                BackendCommunicator backendCommunicator = CommunicatorFactory.createBackendCommunicator();
                backendCommunicator.initialize(mContext);

                // An appointment only on the device is created on the server; otherwise a locally
                // flagged status change is sent; with neither, nothing is sent and the run counts
                // as failure.
                if (mAppointment.isCreatedLocally()) {
                    SimpleDateFormat timeFormatterSec = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
                    // Server times are the date string, a space and HH:mm; a start of 14:30:00 is
                    // sent as that date followed by 14:30.
                    String startDate = mAppointment.getAppointmentDateStartString() + " "
                            + timeFormatter.format(timeFormatterSec.parse(mAppointment.getSTime()));
                    String endDate = mAppointment.getAppointmentDateStartString() + " "
                            + timeFormatter.format(timeFormatterSec.parse(mAppointment.getETime()));
                    // The target id is narrowed to int; a sales-reps create sends target 0 and
                    // place 4 here.
                    RawAddAppointment rawAddAppointment = backendCommunicator.addAppointmentUser(mAppointment.getExpoId(),
                            mAppointment.getStaffId(), startDate, endDate,
                            (int) mAppointment.getTargetId(), mAppointment.getPlaceId(), mAppointment.getComments());
                    mRawApiAnswer = rawAddAppointment;

                    // The server's MMID becomes the appointment id; success is then whether the
                    // appointment no longer reports itself as created locally.
                    mAppointment.setId(rawAddAppointment.MMID);
                    isSuccess = !mAppointment.isCreatedLocally();
                } else if (mAppointment.isStatusChangedLocal()) {
                    int newStatus = mAppointment.getStatusStaff();
                    mRawApiAnswer = backendCommunicator.setAppointmentStatus(mAppointment.getExpoId(),
                            mAppointment.getId(), newStatus);
                    // Success needs RES to equal OK exactly; any other value keeps the dialog open
                    // and shows MESSAGE.
                    isSuccess = mRawApiAnswer.RES.equals("OK");
                }
            } catch (Exception e) {
                // Any exception is printed and leaves isSuccess false, so onPostExecute reports
                // failure.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                setWaitingMode(false);
                if (isSuccess) {
                    mCallbackListener.updateRecyclerView();
                    MatchMakingDialog.this.dismiss();
                } else {
                    String answer = mRawApiAnswer == null ? mContext.getResources().getString(R.string.error_no_inet_connection)
                            : mRawApiAnswer.MESSAGE;
                    Toast.makeText(mContext, answer, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
