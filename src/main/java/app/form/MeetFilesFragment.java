/*
 * Shows one meeting's card and lets the user add notes, labelled notes and photos to it. onCreate
 * reads the meeting id and visitor mode from the arguments. refreshList runs first in
 * onViewCreated and again after every change: it reloads the meeting, looks up the visitor
 * profile, reloads the meeting's rows and builds a fresh ContactsAdapter. New notes are written by
 * saveNote as local rows. upload then rebuilds the list, scrolls to the end and sends UPLOAD_DATA
 * to the background service. The fragment is also the adapter's listener for sharing the contact,
 * opening file URLs and starting a sync.
 */
package app.form;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

import app.db2.CodeUserProfileStore;
import app.db2.ItemRecord;
import app.db2.MeetDao;
import app.db2.MeetExt;
import app.db2.MeetExtDao;
import app.db2.RecordItem;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;

/**
 * The card of one meeting (extra "INTERNAL_MEET_ID"): the scanned visitor's name and company, and
 * in ContactsAdapter the visitor's contact card above the notes, labels and photos kept for the
 * meeting (ManagerMeetsExt rows); an input adds a note, a button a photo. New rows are uploaded by
 * UPLOAD_DATA.
 */
public class MeetFilesFragment extends androidx.fragment.app.Fragment implements ContactsAdapter.ContactActionListener {

    /**
     * Set in onAttach. onCreate and every later method use it, so none of them may run before the
     * fragment is attached.
     */
    private Context context;
    /**
     * Stays 0 when the arguments lack INTERNAL_MEET_ID. refreshList stops early whenever the
     * lookup by this id returns null.
     */
    private long meetId;
    private boolean visitorMode;
    /**
     * Null until refreshList finds the meeting. While it is null, sendMessage and chooseLabel do
     * nothing.
     */
    private ItemRecord meet;
    private DatabaseManager dataSource;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView subtitleView;
    private EditText noteInput;
    /**
     * The same list object is cleared and refilled on each refresh and handed to every new
     * adapter.
     */
    private final ArrayList<MeetExt> items = new ArrayList<>();

    /**
     * The arguments are only read in onCreate. They should carry INTERNAL_MEET_ID (long) and may
     * carry visitor_mode (boolean).
     */
    public static MeetFilesFragment newInstance(Bundle args) {
        MeetFilesFragment fragment = new MeetFilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores a note of the meeting: the label (if any) followed by the text, as a text row (type
     * 5, the one add_meet_ext sends without a file) not yet sent to the server.
     */
    public static long saveNote(SQLiteDatabase db, Context context, ItemRecord meet, MeetExtActivity.IndexedLabel label, String text) {
        // Builds the message from the label and the text. For label "A" and text "B" the message
        // is "A: B". With no label it is "B", and with an empty text it is "A". Both empty stores
        // an empty message.
        String message = label != null ? label.label : "";
        if (!TextUtils.isEmpty(text))
            message = TextUtils.isEmpty(message) ? text : message + ": " + text;
        MeetExt note = new MeetExt();
        note.setInternalMeetId(meet.getId());
        note.setType(5);
        note.setMsg(message);
        // dateCheck holds the local time of writing, while dateCreated stays 0.
        note.setDateCheck(new Date().getTime());
        note.setDateCreated(0);
        // Returns whatever the DAO's insert returns for the new row. The DAO is opened with the
        // preferred language, as in every DAO use here.
        return new MeetExtDao(db, AppPrefs.getInstance(context).getDesiredLanguage()).insert(note);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once per fragment from the session's database name. It relies on the context
        // stored in onAttach.
        dataSource = DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());
        if (getArguments() != null) {
            // Without arguments, meetId stays 0 and visitorMode stays false.
            meetId = getArguments().getLong("INTERNAL_MEET_ID", 0);
            visitorMode = getArguments().getBoolean("visitor_mode", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meet_files, container, false);
        titleView = rootView.findViewById(R.id.meet_title);
        subtitleView = rootView.findViewById(R.id.meet_subtitle);
        noteInput = rootView.findViewById(R.id.meet_note_input);
        recyclerView = rootView.findViewById(R.id.meet_ext_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The text is trimmed before saving. The input is cleared even when sendMessage rejects
        // the text or no meeting is loaded.
        rootView.findViewById(R.id.meet_note_send).setOnClickListener(v -> {
            sendMessage(noteInput.getText().toString().trim());
            noteInput.setText("");
        });
        rootView.findViewById(R.id.meet_label_button).setOnClickListener(v -> chooseLabel());
        // A photo for the meeting: saved as its file record (type 1) and uploaded.
        rootView.findViewById(R.id.meet_photo_button).setOnClickListener(v -> ((MeetExtActivity) getActivity()).dispatchImageCapture(1));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load waits until here because refreshList writes to the title, subtitle and
        // list views.
        refreshList();
    }

    /** Reads the meeting, its visitor profile and its rows again. */
    public void refreshList() {
        // Does nothing before onCreateView has set the views.
        if (recyclerView == null) return;
        SQLiteDatabase db = dataSource.getDatabase();
        meet = new MeetDao(db).findById(meetId);
        if (meet == null) return;
        // The profile is found by using the meeting's image field as the code and its dateCreated
        // narrowed to int as the exposition. If there is no profile, or it has no full name, the
        // title falls back to the meeting title and the subtitle to that image code.
        RecordItem info = new CodeUserProfileStore(db, AppPrefs.getInstance(context).getDesiredLanguage())
                .findByCodeAndExposition(meet.getImage(), (int) meet.getDateCreated());
        if (info != null && !TextUtils.isEmpty(info.getFullName())) {
            titleView.setText(info.getFullName());
            subtitleView.setText(TextUtils.isEmpty(info.getCompany()) ? "" : info.getCompany());
        } else {
            titleView.setText(meet.getTitle());
            subtitleView.setText(meet.getImage());
        }
        items.clear();
        items.addAll(new MeetExtDao(db, AppPrefs.getInstance(context).getDesiredLanguage()).findByInternalMeetId(meetId));
        // The adapter counts its rows when made: the contact card, then the meeting's rows.
        recyclerView.setAdapter(new ContactsAdapter(visitorMode, info, items, context, dataSource, meet, this));
    }

    public void smoothScrollToLast() {
        // Scrolls to position count - 1. An empty adapter is skipped because that position would
        // be -1.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0)
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
    }

    /** Adds a note to the meeting and starts the upload. */
    public void sendMessage(String message) {
        // Empty text, or a meeting not yet loaded, stores nothing and starts no upload.
        if (meet == null || TextUtils.isEmpty(message)) return;
        saveNote(dataSource.getDatabase(), context, meet, null, message);
        upload();
    }

    /** Labels the meeting with one of the labels of the card (R.array.meet_labels). */
    private void chooseLabel() {
        if (meet == null) return;
        String[] labels = getResources().getStringArray(R.array.meet_labels);
        new AlertDialog.Builder(context)
                .setTitle(R.string.meet_label_title)
                .setItems(labels, (dialog, which) -> {
                    // The index passed is one more than the tapped position, so the first label
                    // gets index 1. Any text typed in the note input is joined to the label, and
                    // the input is cleared afterwards.
                    saveNote(dataSource.getDatabase(), context, meet,
                            new MeetExtActivity.IndexedLabel(which + 1, labels[which]), noteInput.getText().toString().trim());
                    noteInput.setText("");
                    upload();
                })
                .show();
    }

    private void upload() {
        // The list is rebuilt first so that the new row is counted before the scroll. Only then is
        // the upload command sent.
        refreshList();
        smoothScrollToLast();
        context.startService(new Intent(context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
    }

    /** The card's add-to-contacts button: the new-contact screen, filled in. */
    @Override
    public void shareContact(String shareName, String phone, String email, String company, String post1, String post2,
                             Bitmap image, boolean includeName, boolean includePhone, boolean includeAvatar) {
        // Email, company, job title and notes are always filled in. Name and phone are added only
        // when the caller asks for them.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION)
                .setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, email)
                .putExtra(ContactsContract.Intents.Insert.COMPANY, company)
                .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, post1)
                .putExtra(ContactsContract.Intents.Insert.NOTES, post2);
        if (includeName)
            intent.putExtra(ContactsContract.Intents.Insert.NAME, shareName.trim());
        if (includePhone)
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        if (includeAvatar && image != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The avatar goes as full-quality PNG bytes inside one Photo data row, passed through
            // the insert DATA extra.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            ContentValues photo = new ContentValues();
            photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            ArrayList<ContentValues> data = new ArrayList<>();
            data.add(photo);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        // If no app handles the insert action, this throws; nothing here catches it.
        startActivity(intent);
    }

    @Override
    public void openFile(String fileName, String url) {
        try {
            // If the URL cannot be opened or no viewer exists, the error is only printed and the
            // screen stays as it is.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The card's refresh button: a sync, after which the screen reads the meeting again. */
    @Override
    public void onRefresh() {
        // Only starts the sync command. Reading the meeting again happens outside this method.
        context.startService(new Intent(context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "SYNC_DATA_NO_TIMEOUT"));
    }
}
