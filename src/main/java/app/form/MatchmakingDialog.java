/*
 * Shows one appointment supplied by a host in a bottom sheet. The user can pick a meeting kind, a
 * slot action, a comment and an attachment, and the result is sent to a backend. The host provides
 * the appointment and the mode flags, and most handlers change that shared appointment object in
 * place and flag it ready before a submit task reads it. bindAppointmentViews runs on each view
 * creation and decides which lists, buttons and texts appear, from edit mode, local or remote
 * state, booking, status type and feature flags. A background task either creates the appointment
 * (local items) or sends its status (remote items); on success it notifies the host and dismisses,
 * which posts a fragment result.
 */
package app.form;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.BackendCommunicatorApi;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAddAppointment;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import com.dranomex.cemat_russia.ui.CustomListView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import app.config.FeatureFlags;

import app.expo.screens.TrackedBottomSheetFragment;

import app.db2.ContentItem;

import config.AppointmentType;

import app.format.AppPrefs;

/**
 * Needs a host through newInstance or setHost before its view is created. The host lives only in a
 * field, so a copy the system recreates from saved state has none and closes itself in
 * onViewCreated.
 */
public class  MatchmakingDialog extends TrackedBottomSheetFragment {


    /**
     * Result posted to the parent fragment manager on dismiss. It stays empty unless the save or
     * confirm handler puts is_scheduled true, so a listener can tell a submitted sheet from one
     * closed without that action.
     */
    Bundle bundle = new Bundle();

    private TextView infoText;
    private CustomListView slotListView;
    private CustomListView timeListView;
    /**
     * Source of the appointment and of every mode decision. It is queried again at each use rather
     * than cached in this class.
     */
    private MatchmakingHost host;
    /**
     * Set in onAttach and cleared in onDetach, so it is valid only while the fragment is attached.
     */
    private Context context;
    private Button attachButton;
    private Button fileButton;
    private EditText commentEdit;
    private Spinner statusSpinner;
    private ProgressBar progressBar;
    private TextView dateText;
    private TextView companyText;
    private TextView contactText;
    private TextView timeRangeText;
    private Button saveButton;
    private Button confirmButton;
    private Button cancelButton;
    private Button rejectButton;
    private LinearLayout attachmentLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView goalLabel;
    private TextView descriptionText;
    private View rootView;
    /**
     * Holds the last confirmation dialog opened by the cancel or reject button; each new one
     * replaces the reference.
     */
    private AlertDialog alertDialog;

    /**
     * Runs after every dismissal, including the toolbar close item, the missing-host path in
     * onViewCreated and a successful submit, and posts the bundle under the
     * MatchMakingDialogResult key.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        getParentFragmentManager().setFragmentResult("MatchMakingDialogResult", bundle);
    }

    /**
     * The host's value is used as the full layout height of the sheet in pixels, not as a
     * BottomSheetBehavior peek height.
     */
    private int getPeekHeight() {
        return host.getMaxHeight();
    }

    /**
     * Callbacks the dialog needs from its owner. isEditMode switches between the editing and the
     * read-only layout. isEditable only decides whether the company name links to a profile.
     * isBooked, among other effects, reduces the slot list to a single reject entry and hides
     * timeListView.
     */
    public interface MatchmakingHost {
        ContentItem getAppointment();

        boolean isEditable();

        boolean isEditMode();

        boolean isBooked(ContentItem appointment);

        int getMaxHeight();

        /**
         * Receives either the appointment's exposition id (company link) or its parent id (contact
         * link).
         */
        void openProfile(long userId);

        /**
         * Called with the appointment's parent id to fill the contact line.
         */
        String getUserName(long parentId);

        /**
         * Called on the main thread after a successful submit, just before the sheet dismisses.
         */
        void onAppointmentSaved();


    }

    /**
     * Creates the fragment and hands it the host directly; the host is not placed in the fragment
     * arguments.
     */
    public static MatchmakingDialog newInstance(MatchmakingHost host) {
        MatchmakingDialog fragment = new MatchmakingDialog();
        fragment.setHost(host);
        return fragment;
    }

    private void launchFilePicker(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // getFlags is read from a freshly built intent, so the combined value is just the
        // read-grant flag.
        int takeFlags = intent.getFlags();
        takeFlags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
        intent.addFlags(takeFlags);


        String[] mimeTypes = {
                "application/pdf",
                "image/jpeg",
                "image/jpg",
                "image/png",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/msword",
                "application/vnd.ms-powerpoint"
        };

        // Multiple selection is allowed, but onActivityResult keeps only the first picked
        // document.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Stretches the sheet to the host height and expands it. Any failure is printed and ignored,
     * leaving the default sheet size, for example when the sheet container is not found or has no
     * BottomSheetBehavior.
     */
    private void configureBottomSheet(BottomSheetDialog dialog) {
        try {
            final FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight = getPeekHeight();
            // The params are only changed when present; setLayoutParams is still called with the
            // same object.
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the attachment row from the current appointment, on every bind and again after a
     * file is picked. The checks run in order and return early. The row is hidden unless the
     * appointment is booked or business mode is on, and hidden for a remote item with a null
     * caption. Otherwise it is shown, and the file button is wired from the caption first, then
     * the uri, else a no-file label.
     */
    private void updateAttachmentViews() {
        ContentItem appointment = host.getAppointment();
        boolean isBooked = host.isBooked(appointment);
        if (!isBooked && !FeatureFlags.isBusinessMode()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }
        if (!appointment.isLocal() && appointment.getCaption() == null) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }
        attachmentLayout.setVisibility(View.VISIBLE);
        // A local item can attach a file through the picker. For a remote item the attach button
        // only forwards a click to the file button's current listener.
        if (appointment.isLocal()) {
            attachButton.setText(this.context.getResources().getString(R.string.b_set_cv));
            attachButton.setOnClickListener(v -> launchFilePicker(null));
        } else {
            attachButton.setText(this.context.getResources().getString(R.string.b_get_cv));
            attachButton.setOnClickListener(v -> fileButton.callOnClick());
        }
        Uri uri = appointment.getUri();
        String path = appointment.getCaption();
        // The caption is treated as a server-side path. The button shows its last segment, for
        // example cv.pdf from /files/cv.pdf, and a tap opens the path under a fixed web base in a
        // browser. A non-empty caption takes precedence over a picked uri.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            fileButton.setText(file.getName());
            fileButton.setOnClickListener(view -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.organizer.example" + path));
                startActivity(browserIntent);
            });
            return;
        }
        // A picked uri is shown by its provider display name and opened in any app that handles
        // its MIME type, with read access granted. Request code 10 has no branch in
        // onActivityResult, so the return from that app changes nothing here.
        if (uri != null) {
            fileButton.setText(getDisplayName(uri));
            fileButton.setOnClickListener(view -> {
                String mimeType = BackendCommunicatorApi.getMimeType(this.context, uri);
                Intent openIntent = new Intent();
                openIntent.setAction(Intent.ACTION_VIEW);
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openIntent.setDataAndType(uri, mimeType);
                if (openIntent.resolveActivity(this.context.getPackageManager()) != null) {
                    startActivityForResult(openIntent, 10);
                } else {
                    Toast.makeText(this.context, this.context.getResources().getString(R.string.noapps), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Reached with an empty caption and no uri. A remote item gets here only with a non-null
        // empty caption, and its row is hidden. A local item keeps the row visible so the user can
        // still attach a file.
        fileButton.setOnClickListener(null);
        fileButton.setText(this.context.getResources().getString(R.string.no_cv));
        attachmentLayout.setVisibility(appointment.isLocal() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills every view from the host's appointment and wires all handlers. Everything runs in one
     * try block: the first exception is printed and the remaining views keep their layout
     * defaults, for example on an unparsable time string or an out-of-range stored index. Order
     * matters, because later blocks such as the status switch and the final enable and visibility
     * rules override states set earlier.
     */
    private void bindAppointmentViews() {
        try {
            updateAttachmentViews();
            final ContentItem appointment = this.host.getAppointment();
            // screenName and objectId are fields of the tracked base class and are set here, once
            // the appointment is known.
            screenName = AppointmentType.MATCHMAKING.name() + ("Details");
            objectId = appointment.getRemoteId();
            SpannableString title = null;
            SpannableString subtitle = null;
            // Outside edit mode the headings are plain text. In edit mode each heading gets a
            // trailing " *", and only the asterisk is colored, spanning length - 1 to length.
            if (!this.host.isEditMode()) {
                String titleText = this.context.getResources().getString(R.string.app_name);
                title = new SpannableString(titleText);
                String subtitleText = this.context.getResources().getString(R.string.start_within);
                subtitle = new SpannableString(subtitleText);
                goalLabel.setText(this.context.getResources().getString(R.string.meeting_goal));
                descriptionText.setText(this.context.getString(R.string.bdesc));
            } else {
                goalLabel.setText(this.context.getResources().getString(R.string.appointment_goal));
                String titleText = this.context.getResources().getString(R.string.meet_tit) + " *";
                title = new SpannableString(titleText);
                String subtitleText = this.context.getResources().getString(R.string.meet_prop) + " *";
                subtitle = new SpannableString(subtitleText);

                ForegroundColorSpan span = new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorCreateMeeting));
                title.setSpan(
                        span,
                        title.length() - 1,
                        title.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan span_clickable = new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorCreateMeeting));

                subtitle.setSpan(
                        span_clickable,
                        subtitle.length() - 1,
                        subtitle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descriptionText.setText(this.context.getString(R.string.bdesc2));

            }

            // Simplified mode replaces the goal label and the comment hint with fixed text,
            // overriding both branches above.
            if (FeatureFlags.isSimplifiedMode()) {
                goalLabel.setText("Цель встречи");
                commentEdit.setHint("Укажите цель встречи");
            }

            titleText.setText(title);
            subtitleText.setText(subtitle);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(appointment.getDate());
            // Kept for the time-slot limits further down, which switch on the day of the month.
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // The date and display-time formats follow the language chosen in AppPrefs. Stored
            // times are parsed in HH:mm:ss form with the US locale.
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", new Locale(AppPrefs.getInstance(this.context).getDesiredLanguage()));
            final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", new Locale(AppPrefs.getInstance(this.context).getDesiredLanguage()));
            final SimpleDateFormat sdf2_ = new SimpleDateFormat("HH:mm:ss", Locale.US);

            // Both formatters still use the device default zone here, so this only drops the
            // seconds: a stored start of 14:20:00 gives 14:20. A value not in HH:mm:ss form throws
            // ParseException and ends the bind.
            String startTimeGMT = sdf1.format(sdf2_.parse(appointment.getImageFile()));
            String endTimeGMT = sdf1.format(sdf2_.parse(appointment.getGotoLink()));

            sdf2_.setTimeZone(TimeZone.getTimeZone("GMT+5"));
            sdf1.setTimeZone(TimeZone.getDefault());

            String startTime = sdf1.format(sdf2_.parse(appointment.getImageFile()));
            String endTime = sdf1.format(sdf2_.parse(appointment.getGotoLink()));

            this.dateText.setText(sdf.format(appointment.getDate()));
            // The range shown is the trimmed stored start and end, for example 14:20 — 14:40.
            this.timeRangeText.setText(String.format(Locale.US, "%s — %s", startTimeGMT, endTimeGMT));

            // The company name becomes an underlined, colored link only when the host is editable
            // and not in edit mode. A tap opens the profile for the exposition id.
            if (this.host.isEditable() && !this.host.isEditMode()) {
                String companyNameText = String.format(Locale.US, "%s", appointment.getActionCol());
                SpannableString companyName = new SpannableString(companyNameText);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                companyName.setSpan(underlineSpan, 0, companyName.length(), 0);
                ForegroundColorSpan span = new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorFavorite));
                companyName.setSpan(
                        span,
                        0,
                        companyName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.companyText.setText(companyName);
                this.companyText.setOnClickListener(view -> {
                    this.host.openProfile(appointment.getExpositionId());
                });
            } else {
                this.companyText.setText(String.format(Locale.US, "%s", appointment.getActionCol()));
            }

            // In edit mode the contact name becomes a link to the parent id's profile; otherwise
            // it is plain text from the same host lookup.
            if (this.host.isEditMode()) {
                String contactNameText = String.format(Locale.US, "%s", this.host.getUserName(appointment.getParentId()));
                SpannableString contactName = new SpannableString(contactNameText);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                contactName.setSpan(underlineSpan, 0, contactName.length(), 0);
                ForegroundColorSpan span = new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorFavorite));
                contactName.setSpan(
                        span,
                        0,
                        contactName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.contactText.setText(contactName);
                this.contactText.setOnClickListener(view -> {
                    this.host.openProfile(appointment.getParentId());
                });
            } else {
                this.contactText.setText(String.format(Locale.US, "%s", this.host.getUserName(appointment.getParentId())));
            }

            // allItems is the full table that the stored 1-based viewCount value indexes; items is
            // what timeListView actually shows.
            final ArrayList<String> items = new ArrayList<>();
            final ArrayList<String> allItems = new ArrayList<>();
            if (FeatureFlags.isBusinessMode()) {
                allItems.add(this.context.getResources().getString(R.string.expo_press_conference1));
                allItems.add(this.context.getResources().getString(R.string.expo_workshop1));
                allItems.add(this.context.getResources().getString(R.string.expo_negotiations1));
                allItems.add(this.context.getResources().getString(R.string.expo_panel_audition1));
                allItems.add(this.context.getResources().getString(R.string.expo_common_talk1));
            } else {
                allItems.add(this.context.getResources().getString(R.string.expo_press_conference));
                allItems.add(this.context.getResources().getString(R.string.expo_workshop));
                allItems.add(this.context.getResources().getString(R.string.expo_negotiations));
                allItems.add(this.context.getResources().getString(R.string.expo_panel_audition));
            }

            // In read-only mode with a stored value, only that entry is shown: a stored 3 shows
            // the third table entry. A value above the table size (5 in business mode, 4
            // otherwise) throws, and the bind stops there.
            if (appointment.getViewCount() > 0 && !this.host.isEditMode()) {
                items.add(allItems.get((int) appointment.getViewCount() - 1));
            } else {
                // Otherwise the choices are offered. Outside business mode only the first three of
                // the four table entries can be chosen, so the fourth can be displayed but never
                // picked in this list.
                if (FeatureFlags.isBusinessMode()) {
                    items.add(this.context.getResources().getString(R.string.expo_press_conference1));
                    items.add(this.context.getResources().getString(R.string.expo_workshop1));
                    items.add(this.context.getResources().getString(R.string.expo_negotiations1));
                    items.add(this.context.getResources().getString(R.string.expo_panel_audition1));
                    items.add(this.context.getResources().getString(R.string.expo_common_talk1));
                } else {
                    items.add(this.context.getResources().getString(R.string.expo_press_conference));
                    items.add(this.context.getResources().getString(R.string.expo_workshop));
                    items.add(this.context.getResources().getString(R.string.expo_negotiations));
                }
            }

            // Every row is inflated afresh and the recycled view is ignored. The row layout
            // depends on the mode and on which row is chosen, so a recycled row could carry the
            // wrong layout.
            final BaseAdapter arrayAdapter = new BaseAdapter() {
                public boolean isPlainRow() {
                    return (!MatchmakingDialog.this.host.isEditMode());
                }

                @Override
                public int getCount() {
                    return items.size();
                }

                // In edit mode, a row is highlighted when its position equals the stored viewCount
                // minus one.
                public boolean isHighlighted(int position) {
                    return appointment.getViewCount() > 0 && MatchmakingDialog.this.host.isEditMode() && position == appointment.getViewCount() - 1L;
                }

                @Override
                public Object getItem(int i) {
                    return items.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    View itemView = null;
                    if (isPlainRow()) {
                        itemView = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.plain_item_row, viewGroup, false);
                    } else if (isHighlighted(i)) {
                        itemView = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.highlight_item_row, viewGroup, false);
                    } else {
                        itemView = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.list_item_row, viewGroup, false);
                    }
                    TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                    textView.setText(items.get(i));
                    return itemView;
                }

            };
            if (appointment.getViewCount() > 0 && this.host.isEditMode()) {
                timeListView.setAdapter(arrayAdapter);
            } else
                timeListView.setAdapter(arrayAdapter);
            // The item id equals the position, so tapping row i stores i + 1 and flags the
            // appointment ready; tapping the second row stores 2. notifyDataSetChanged redraws the
            // rows so the highlight moves.
            timeListView.setOnItemClickListener((adapterView, view1, i, l) -> {
                if (l + 1 != appointment.getViewCount()) {
                    appointment.setViewCount((int) l + 1);
                    appointment.setReady(true);
                }
                arrayAdapter.notifyDataSetChanged();
            });

            // allItems2 maps the stored slot id to a label: 1 book, 2 unbook, 3 accept, 4 reject,
            // looked up at id - 1. trashIds2 runs parallel to items2 and holds the id of each
            // shown row.
            ArrayList<String> items2 = new ArrayList<>();
            ArrayList<String> allItems2 = new ArrayList<>();
            if (FeatureFlags.isBusinessMode()) {
                allItems2.add(this.context.getResources().getString(R.string.book1));
                allItems2.add(this.context.getResources().getString(R.string.unbook1));
            } else {
                allItems2.add(this.context.getResources().getString(R.string.book2));
                allItems2.add(this.context.getResources().getString(R.string.unbook2));
            }
            allItems2.add(this.context.getResources().getString(R.string.c_accept));
            allItems2.add(this.context.getResources().getString(R.string.c_reject));
            final ArrayList<Integer> trashIds = new ArrayList<>();
            trashIds.add(1);
            trashIds.add(2);
            trashIds.add(3);
            trashIds.add(4);
            final ArrayList<Integer> trashIds2 = new ArrayList<>();
            // A booked appointment can only be rejected, which is id 4.
            if (this.host.isBooked(appointment)) {
                items2.add(this.context.getResources().getString(R.string.c_reject));
                trashIds2.add(4);
            } else {
                if (!this.host.isBooked(host.getAppointment())) {
                    // With limited time slots, a start time in the disabled set for the
                    // appointment's day removes the book option: on day 24 a start of 10:40:00
                    // leaves only unbook. Days other than 22, 23 and 24 keep every time enabled.
                    if (FeatureFlags.isTimeSlotLimited()) {
                        HashSet<String> disabledTimes = new HashSet<>();
                        boolean isTimeEnabled = true;
                        switch (dayOfMonth) {
                            case 22:
                            case 23:
                                disabledTimes.add("15:20:00");
                                disabledTimes.add("15:40:00");
                                disabledTimes.add("16:00:00");
                                disabledTimes.add("16:20:00");
                                disabledTimes.add("16:40:00");
                                disabledTimes.add("17:00:00");
                                isTimeEnabled = !disabledTimes.contains(appointment.getImageFile());
                                break;
                            case 24:
                                disabledTimes.add("10:00:00");
                                disabledTimes.add("10:20:00");
                                disabledTimes.add("10:40:00");
                                disabledTimes.add("11:00:00");
                                disabledTimes.add("11:20:00");
                                disabledTimes.add("11:40:00");
                                disabledTimes.add("12:00:00");
                                isTimeEnabled = !disabledTimes.contains(appointment.getImageFile());
                                break;
                        }
                        if (isTimeEnabled) {
                            items2.add(this.context.getResources().getString(R.string.book2));
                            trashIds2.add(1);
                        }
                    } else {
                        items2.add(this.context.getResources().getString(R.string.book2));
                        trashIds2.add(1);
                    }
                }
                // Unbook, id 2, is offered to every unbooked appointment, whether or not book was.
                items2.add(this.context.getResources().getString(R.string.unbook2));
                trashIds2.add(2);
            }

            // The mode overrides run in order, so with both flags set, business mode wins. The
            // read-only rule after them overrides both.
            if (FeatureFlags.isSimplifiedMode()) {
                items2.clear();
                trashIds2.clear();
                items2.add(this.context.getResources().getString(R.string.book2));
                trashIds2.add(1);
            }
            if (FeatureFlags.isBusinessMode()) {
                items2.clear();
                trashIds2.clear();
                items2.add(this.context.getResources().getString(R.string.book1));
                trashIds2.add(1);
                items2.add(this.context.getResources().getString(R.string.unbook1));
                trashIds2.add(2);
            }
            if (!this.host.isEditMode()) {
                items2.clear();
                trashIds2.clear();
                // getTrash is 1-based into allItems2 here. A value of 0 (no choice stored) leaves
                // the list empty.
                if (appointment.getTrash() > 0) {
                    items2.add(allItems2.get(appointment.getTrash() - 1));
                    trashIds2.add(appointment.getTrash());
                }
            }

            // Builds rows the same way as the first adapter, but the highlight compares the row's
            // id from trashIds2 with the stored value, because positions and ids can differ.
            final BaseAdapter arrayAdapter2 = new BaseAdapter() {
                public boolean isPlainRow() {
                    return (!MatchmakingDialog.this.host.isEditMode());
                }

                @Override
                public int getCount() {
                    return items2.size();
                }

                public boolean isHighlighted(int position) {
                    return appointment.getTrash() > 0 && MatchmakingDialog.this.host.isEditMode() && trashIds2.get(position) == appointment.getTrash();
                }

                @Override
                public Object getItem(int i) {
                    return items2.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    View itemView = null;
                    if (isPlainRow()) {
                        itemView = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.plain_item_row, viewGroup, false);
                    } else if (isHighlighted(i)) {
                        itemView = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.highlight_item_row, viewGroup, false);
                    } else {
                        itemView = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.list_item_row, viewGroup, false);
                    }
                    TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                    textView.setText(items2.get(i));
                    return itemView;
                }
            };
            slotListView.setAdapter(arrayAdapter2);
            slotListView.setOnItemClickListener((adapterView, view1, i, l) -> {
                // The stored value is the id in trashIds2 for the tapped row, not position + 1.
                // When rows have been filtered out, these two can differ. For example, with only
                // "unbook" shown, tapping it stores 2.
                if (trashIds2.get(i) != appointment.getTrash()) {
                    appointment.setTrash(trashIds2.get(i));
                    appointment.setReady(true);
                }
                arrayAdapter2.notifyDataSetChanged();
            });

            // The comment is loaded from the appointment's image field, and the save handler
            // writes it back there. The keyboard shows a Done action; in read-only states up to 8
            // lines are displayed.
            commentEdit.setText(this.host.getAppointment().getImage());
            commentEdit.setVisibility(View.VISIBLE);
            commentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            commentEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);

            if (this.host.isEditMode() && this.host.getAppointment().isLocal()) {
                commentEdit.setEnabled(true);
                commentEdit.setFocusable(true);
            } else {
                commentEdit.setEnabled(false);
                commentEdit.setFocusable(false);
                commentEdit.setMaxLines(8);
            }

            // The localized name fills the info line, and empty text hides that line.
            String info = appointment.getLocalizedName(AppPrefs.getInstance(this.context));

            infoText.setText(info);

            if (TextUtils.isEmpty(info)) {
                infoText.setVisibility(View.GONE);
            } else
                infoText.setVisibility(View.VISIBLE);

            final ArrayList<String> items3 = new ArrayList<>();
            final ArrayList<Integer> trashIds3 = new ArrayList<>();
            BaseAdapter statusAdapter;

            // For a booked appointment, save needs an attached uri; without one it shows a toast
            // and sends nothing. With one, it sets viewCount to 0 and the slot id to 4 before
            // sending. Every save that goes ahead sets is_scheduled, copies the comment text into
            // the appointment and starts a submit task.
            saveButton.setOnClickListener(view -> {
                if (this.host.isBooked(this.host.getAppointment()))
                    if (this.host.getAppointment().getUri() == null) {
                        Toast.makeText(this.context, this.context.getString(R.string.file_attach), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        this.host.getAppointment().setViewCount(0L);
                        this.host.getAppointment().setTrash(4);
                    }
                bundle.putBoolean("is_scheduled", true);
                String comment = commentEdit.getText().toString();
                this.host.getAppointment().setImage(comment);
                new SubmitAppointmentTask(this.context, this.host.getAppointment(), this.host.isEditMode()).execute();

            });
            // Confirm sets status 1 and flags the appointment ready, so the remote branch of the
            // task sends it.
            confirmButton.setOnClickListener(view -> {
                bundle.putBoolean("is_scheduled", true);
                appointment.setType(1);
                appointment.setReady(true);
                new SubmitAppointmentTask(this.context, this.host.getAppointment(), this.host.isEditMode()).execute();
            });
            // Cancel asks first, using the shared r_cancel message, and sends status 3 on yes.
            cancelButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setMessage(this.context.getResources().getString(R.string.r_cancel));
                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    appointment.setType(3);
                    appointment.setReady(true);
                    new SubmitAppointmentTask(this.context, this.host.getAppointment(), this.host.isEditMode()).execute();
                });
                alertDialog = builder.show();
            });
            // Reject asks the same question and sends status 2 on yes. Neither cancel nor reject
            // writes is_scheduled to the result bundle.
            rejectButton.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setMessage(this.context.getResources().getString(R.string.r_cancel));
                builder.setNegativeButton(R.string.no, null);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    appointment.setType(2);
                    appointment.setReady(true);
                    new SubmitAppointmentTask(this.context, this.host.getAppointment(), this.host.isEditMode()).execute();
                });
                alertDialog = builder.show();
            });
            // The status type picks the spinner's single label and which action buttons show. In
            // edit mode, type 0 shows save for a local item or cancel for a remote one. Type 1
            // shows cancel. Every other type, including 2, 3, 10 and unknown values, shows no
            // action button.
            if (this.host.isEditMode()) {
                switch (appointment.getType()) {
                    case 0:
                        items3.add(this.context.getResources().getString(R.string.g_applied));
                        trashIds3.add(0);
                        statusSpinner.setVisibility(View.GONE);
                        if (appointment.isLocal()) {
                            saveButton.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            commentEdit.setEnabled(true);
                            commentEdit.setFocusable(true);
                        } else {
                            saveButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            commentEdit.setEnabled(false);
                            commentEdit.setFocusable(false);
                        }
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                    case 1:
                        items3.add(this.context.getResources().getString(R.string.g_confirmed));
                        trashIds3.add(1);

                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        commentEdit.setEnabled(false);
                        commentEdit.setFocusable(false);
                        break;
                    case 2:
                        items3.add(this.context.getResources().getString(R.string.g_declined));
                        trashIds3.add(2);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        commentEdit.setEnabled(false);
                        commentEdit.setFocusable(false);
                        break;
                    case 3:
                        items3.add(this.context.getResources().getString(R.string.g_cancelled));
                        trashIds3.add(3);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        commentEdit.setEnabled(false);
                        commentEdit.setFocusable(false);
                        break;
                    case 10:
                        items3.add(this.context.getResources().getString(R.string.g_rejected));
                        trashIds3.add(10);
                        commentEdit.setEnabled(false);
                        commentEdit.setFocusable(false);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                    default:
                        commentEdit.setEnabled(false);
                        commentEdit.setFocusable(false);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                }
            } else {
                // In read-only mode the comment is hidden when empty. Type 0 offers confirm and
                // reject, type 1 offers only reject, and other types offer nothing.
                commentEdit.setEnabled(false);
                commentEdit.setFocusable(false);
                commentEdit.setVisibility(TextUtils.isEmpty(commentEdit.getText()) ? View.GONE : View.VISIBLE);
                switch (appointment.getType()) {
                    case 0:
                        items3.add(this.context.getResources().getString(R.string.g_applied));
                        trashIds3.add(0);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        items3.add(this.context.getResources().getString(R.string.g_confirmed));
                        trashIds3.add(1);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        items3.add(this.context.getResources().getString(R.string.g_declined));
                        trashIds3.add(2);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        items3.add(this.context.getResources().getString(R.string.g_cancelled));
                        trashIds3.add(3);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                    case 10:
                        items3.add(this.context.getResources().getString(R.string.g_rejected));
                        trashIds3.add(10);
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                    default:
                        saveButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        rejectButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        break;
                }
            }
            // The item id is the status code from trashIds3, not the position, so the selection
            // listener can compare it directly with the stored type.
            statusAdapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return items3.size();
                }

                @Override
                public Object getItem(int i) {
                    return items3.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return trashIds3.get(i);
                }

                // The drop-down row hides its title and shows only the status text. The closed
                // view shows a fixed event title above the status.
                @Override
                public View getDropDownView(int i, View view, ViewGroup viewGroup) {
                    if (view == null) {
                        view = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.ticket_dropdown_item2, viewGroup, false);
                    }
                    view.findViewById(R.id.item_title).setVisibility(View.GONE);
                    TextView text = (TextView) view.findViewById(R.id.item_text);
                    text.setText(items3.get(i));
                    text.setGravity(Gravity.START);
                    return view;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    if (view == null) {
                        view = LayoutInflater.from(MatchmakingDialog.this.context).inflate(R.layout.ticket_dropdown_item3, viewGroup, false);
                    }
                    TextView title = (TextView) view.findViewById(R.id.item_title);
                    title.setTextColor(MatchmakingDialog.this.context.getResources().getColor(R.color.colorText));
                    TextView text = (TextView) view.findViewById(R.id.item_text);
                    text.setTextColor(MatchmakingDialog.this.context.getResources().getColor(R.color.colorText));
                    view.findViewById(R.id.item_text).setVisibility(View.VISIBLE);
                    text.setText(items3.get(i));
                    title.setText(MatchmakingDialog.this.context.getResources().getString(R.string.event_title));
                    return view;
                }
            };
            statusSpinner.setAdapter(statusAdapter);
            // Selects the one entry whose code matches the type. An unknown type leaves items3
            // empty, and indexOf returns -1.
            statusSpinner.setSelection(trashIds3.indexOf(appointment.getType()));
            statusSpinner.setSelected(true);
            // The spinner only displays the status: it is disabled, and its listener's initial
            // call sees an id equal to the stored type and changes nothing.
            statusSpinner.setEnabled(false);
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (id != appointment.getType()) {
                        appointment.setType((int) id);
                        appointment.setReady(true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // These rules run after the status switch and override it. Any local appointment gets
            // an editable comment, even in read-only mode, and its slot list is enabled unless
            // booked. For a remote appointment the comment and the slot list are disabled.
            if (appointment.isLocal()) {
                commentEdit.setFocusable(true);
                commentEdit.setEnabled(true);
                slotListView.setEnabled(!this.host.isBooked(appointment));
            } else {
                commentEdit.setEnabled(false);
                slotListView.setEnabled(false);
            }
            // A booked appointment hides timeListView and the heading and always shows its
            // comment. Otherwise, read-only mode disables both lists and the spinner. Edit mode
            // shows an enabled timeListView without the spinner for a local item, or a disabled
            // timeListView beside a visible, disabled spinner for a remote one.
            if (this.host.isBooked(host.getAppointment())) {
                timeListView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                commentEdit.setText(appointment.getImage());
                commentEdit.setVisibility(View.VISIBLE);
            } else if (!this.host.isEditMode()) {
                slotListView.setEnabled(false);
                timeListView.setEnabled(false);
                statusSpinner.setEnabled(false);
            } else {
                if (appointment.isLocal()) {
                    timeListView.setVisibility(View.VISIBLE);
                    timeListView.setEnabled(true);
                    statusSpinner.setVisibility(View.GONE);
                } else {
                    timeListView.setEnabled(false);
                    statusSpinner.setEnabled(false);
                    statusSpinner.setVisibility(View.VISIBLE);
                }
            }

            // Simplified mode hides timeListView and the heading last, so no earlier rule can show
            // them again.
            if (FeatureFlags.isSimplifiedMode()) {
                timeListView.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the document picker result (request code 2 with RESULT_OK); a cancelled pick
     * leaves the attachment unchanged. The picked document is stored in the shared appointment and
     * the attachment row is redrawn; the file itself is read later by the submit task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri picked = resultData.getData();
                // With multiple selection the uri may arrive only in the clip data, in which case
                // the first item is used.
                if (picked == null && resultData.getClipData() != null && resultData.getClipData().getItemCount() > 0) {
                    picked = resultData.getClipData().getItemAt(0).getUri();
                }
                int size = getFileSize(picked);
                // Files above 50,000,000 bytes are refused with a toast and not stored, so a 60 MB
                // PDF is rejected. A provider that reports no size yields 0, which passes.
                if (size > 50000000) {
                    Toast.makeText(this.context, this.context.getString(R.string.no_cv), Toast.LENGTH_LONG).show();
                    return;
                }
                ContentItem appointment = this.host.getAppointment();
                appointment.setUri(picked);
                resultData.getFlags();
                // Persisting the read grant keeps access to the uri beyond this picker result,
                // both for the upload in the submit task and for reopening the file later.
                this.context.getContentResolver().takePersistableUriPermission(appointment.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                updateAttachmentViews();
            }
        }
    }

    /**
     * Keeps the attaching context for resource lookups, toasts and new submit tasks.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused on later onCreateView calls, so onViewCreated
        // looks up and binds the same widgets again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.activity_meeting, container, false);
        }

        return this.rootView;
    }

    /**
     * Clears the context; a running submit task keeps its own copy, taken when it was created.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Returns false for every item, so menu handling falls through; closing goes through the
     * toolbar close item wired in onViewCreated.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity();
        }
        return false;
    }

    /**
     * Reads OpenableColumns.DISPLAY_NAME from the first row of a provider query. Returns null for
     * a null uri, a null cursor or no rows, and throws IllegalArgumentException if the column is
     * missing. It goes through getActivity, so it needs an attached fragment; the submit task also
     * calls it from its background thread.
     */
    public String getDisplayName(Uri uri) {
        String displayName = null;
        if (uri == null) {
            return null;
        }
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

                }
            } finally {
                // Closed in finally, so the cursor is released even when the column lookup throws.
                cursor.close();
            }
        }
        return displayName;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Uses the same query pattern as getDisplayName but reads OpenableColumns.SIZE as an int
     * number of bytes. A null uri, a missing cursor or an empty result gives 0, which the caller's
     * limit check lets through.
     */
    public int getFileSize(Uri uri) {
        int size = 0;
        if (uri == null) {
            return 0;
        }
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    size = cursor.getInt(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                }
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Must be called before the view is created; newInstance does this.
     */
    public void setHost(MatchmakingHost host) {
        this.host = host;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up every widget, wires the toolbar close item to dismiss, then binds. Without a host
     * the sheet dismisses at once, before any binding, which also posts the empty result bundle.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.dateText = view.findViewById(R.id.date_text);
        this.companyText = view.findViewById(R.id.company_text);
        this.contactText = view.findViewById(R.id.contact_text);
        this.timeRangeText = view.findViewById(R.id.time_range_text);
        this.statusSpinner = view.findViewById(R.id.item_spinner);
        this.progressBar = view.findViewById(R.id.progress_bar);
        this.infoText = view.findViewById(R.id.info);
        this.attachButton = view.findViewById(R.id.b_attach);
        this.fileButton = view.findViewById(R.id.b_file);
        this.saveButton = view.findViewById(R.id.b_save);
        this.confirmButton = view.findViewById(R.id.b_confirm);
        this.cancelButton = view.findViewById(R.id.b_cancel);
        this.rejectButton = view.findViewById(R.id.b_reject);
        this.commentEdit = view.findViewById(R.id.team_edit);
        this.infoText = view.findViewById(R.id.info);
        this.slotListView = view.findViewById(R.id.slot_list);
        this.timeListView = view.findViewById(R.id.time_list);
        this.attachmentLayout = view.findViewById(R.id.l_work_sample);
        this.titleText = view.findViewById(R.id.meeting_subtitle);
        this.subtitleText = view.findViewById(R.id.meeting_text);
        this.goalLabel = view.findViewById(R.id.team_text);
        this.descriptionText = view.findViewById(R.id.b_text);
        Toolbar toolbar = view.findViewById(R.id.action_bar);
        toolbar.getMenu().findItem(R.id.action_close).setOnMenuItemClickListener(item -> {
            dismiss();
            return true;
        });

        try {
            if (this.host == null) {
                dismiss();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isLocal = this.host.getAppointment().isLocal();
        // All handlers set up during binding use the widgets found above, so binding has to come
        // after the lookups.
        bindAppointmentViews();
    }


    /**
     * Sizes and expands the sheet each time it is shown. The listener casts to BottomSheetDialog,
     * so super.onCreateDialog must create one; any other dialog throws ClassCastException at show
     * time.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog2 -> {
            BottomSheetDialog dialogBottom = (BottomSheetDialog) dialog2;
            configureBottomSheet(dialogBottom);
            // Repeats the height and state change outside configureBottomSheet's try block, then
            // calls requestLayout so the height edited in place on the existing params is applied.
            FrameLayout bottomSheet = (FrameLayout) dialogBottom.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.height = getPeekHeight();
            bottomSheet.requestLayout();
        });
        return dialog;
    }

    /**
     * Sends the shared appointment to the backend off the main thread and reports back on it.
     * success and response are written in the background and read in handleResult. Both start
     * unset, so a path that makes no backend call ends in the generic try-again toast.
     */
    private class SubmitAppointmentTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private ContentItem appointment;
        private boolean matchmaking;
        private boolean success = false;
        private RawApiAnswer response;

        public SubmitAppointmentTask(Context context, ContentItem appointment, boolean matchmaking) {
            this.context = context;
            this.appointment = appointment;
            this.matchmaking = matchmaking;
        }

        /**
         * Shows the progress bar on the main thread before the request starts; handleResult hides
         * it again.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The whole request runs here off the main thread; the Void result is always null.
         */
        protected Void doInBackground(Void... params) {
            sendAppointment();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // handleResult ignores the null result and reads the task's fields instead.
            handleResult(result);
        }

        /**
         * A local appointment is created on the server; for a remote one only its status is sent,
         * and only when a handler has flagged it ready. Any exception is printed and leaves
         * success false, including a parse error, a failed request or a detached fragment in
         * getDisplayName.
         */
        protected void sendAppointment() {
            try {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(this.context);

                if (appointment.isLocal()) {

                    DateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    DateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.US);

                    // Builds "date text + HH:mm" strings from the stored HH:mm:ss times: a date
                    // text D with a start of 14:20:00 gives "D 14:20".
                    String startTime = appointment.getDateText() + " " + sdf2.format(sdf.parse(appointment.getImageFile()));
                    String endTime = appointment.getDateText() + " " + sdf2.format(sdf.parse(appointment.getGotoLink()));

                    // The viewCount value, the slot id, the comment and the attachment (uri plus
                    // display name) all go in this single call.
                    RawAddAppointment addResult = communicator.addAppointmentUser(appointment.getGotoNewsId(), appointment.getParentId(),
                            startTime, endTime, (int) appointment.getViewCount(),
                            appointment.getTrash(), appointment.getImage(), appointment.getUri(), getDisplayName(appointment.getUri()));
                    response = addResult;

                    // The server's id is stored on the item, and success is then read back from
                    // isLocal, so it is true only if storing the id makes the item non-local.
                    appointment.setRemoteId(addResult.MMID);

                    success = !appointment.isLocal();
                } else {
                    // When the item is not ready, no call is made and no response exists, which
                    // handleResult reports with the try-again text.
                    if (appointment.isReady()) {
                        int status = appointment.getType();
                        response = communicator.setAppointmentStatus(appointment.getGotoNewsId(), appointment.getRemoteId(), status);
                        // Only an exact RES of OK counts as success; any other answer keeps
                        // success false, and its MESSAGE is shown.
                        success = response.RES.equals("OK");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * On success, tells the host and dismisses, which triggers onDismiss and the fragment
         * result. Otherwise the sheet stays open and a toast shows the server's MESSAGE, or the
         * try-again text when there is no response. Any exception here is printed.
         */
        protected void handleResult(Void param) {
            try {
                // The progress bar is hidden for both outcomes, leaving the buttons usable again
                // after a failure.
                progressBar.setVisibility(View.GONE);
                if (success) {
                    host.onAppointmentSaved();
                    dismiss();
                } else {
                    String message;
                    if (response == null) {
                        message = context.getResources().getString(R.string.try_again);
                    } else {
                        message = response.MESSAGE;
                    }
                    Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
