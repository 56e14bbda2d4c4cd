/*
 * Runs a support chat for one exposition as a list of messages. onAttach keeps the context,
 * onCreate opens the session's database, and onViewCreated reads the exposition and user ids from
 * the arguments, builds the message store and calls setupRecyclerView, which ends in loadMessages.
 * loadMessages rebuilds the adapter from the store each time, giving it the exposition's WhatsApp
 * and Telegram contacts and a callback that asks before soft-deleting a message. Sending and
 * deleting both write to the store, start the upload service with the UPLOAD_DATA command and
 * reload the list, while a submitted search query is passed to the adapter's reload.
 */
package app.form;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppointmentType;
import app.db.ImageItem;
import app.db2.ChatMessageDao;
import app.db2.ChatReadReceiptDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.Person;
import app.expo.screens.TrackedFragment2;
import app.config.FeatureFlags;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;
import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;
import java.util.Date;

public class MessagesFragment extends TrackedFragment2 {

    private Context context;
    private AppSession userSession;
    private ImageButton sendButton;
    private EditText messageInput;
    /**
     * Read from the expo_id argument in onViewCreated; it picks the exposition whose support
     * contacts are loaded and is passed to the adapter and to each sent message.
     */
    private Long expoId;
    /**
     * Holds -100 until onViewCreated replaces it with the user_id argument or the session's user
     * id; it becomes the sender of new messages.
     */
    private Long userId;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every loadMessages call, so the search listener always reaches
     * the adapter currently in the list.
     */
    private ScheduleAdapter chatAdapter;
    /**
     * At most one delete confirmation is kept here; it is dismissed before a new one opens and
     * when the fragment pauses.
     */
    private AlertDialog confirmDialog;

    private LinearLayoutManager layoutManager;
    private ChatMessageDao messageStore;
    private ImageButton meetButton;
    private DatabaseManager repository;
    private ActivityResultLauncher<String> permissionLauncher;

    public MessagesFragment() {
        this.userId = -100L;
        // The launcher is registered during construction, before the fragment is created, as the
        // Activity Result API requires; its callback does nothing with the result.
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                });
    }

    public static MessagesFragment newInstance(Bundle args) {
        MessagesFragment fragment = new MessagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Jumps without animation: with 5 items it goes to position 4, and with 0 or 1 item nothing
     * happens, unlike smoothScrollToBottom, which also acts on a single item.
     */
    private void scrollToBottom() {
        // Scroll to last
        if (this.recyclerView.getAdapter().getItemCount() > 1) {
            this.recyclerView.scrollToPosition(this.recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(context);
        // Clearing first leaves this listener as the only scroll listener, even if the setup runs
        // again.
        this.recyclerView.clearOnScrollListeners();
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Any change of scroll state folds the host's cart, but only when the host is a
                // MeetExtActivity.
                FragmentActivity activity = MessagesFragment.this.getActivity();
                if (activity instanceof MeetExtActivity) {
                    MeetExtActivity a = (MeetExtActivity) activity;
                    a.collapseCart();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
        final RecyclerView.ItemDecoration footerDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int p = parent.getChildAdapterPosition(view);

                final int type = chatAdapter.getItemViewType(p);
                // Every row gets a 10dp gap below it, converted to pixels for the screen density:
                // at density 2.0 that is 20px.
                outRect.bottom = Float.valueOf (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, MessagesFragment.this.context.getResources().getDisplayMetrics())).intValue();
                // Only the first row may get a top gap, and only when the feature flag asks for
                // one.
                if (p == 0) {
                    if (FeatureFlags.useTopPadding()) {
                        outRect.top = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())).intValue();
                    } else {
                        outRect.top = 0;
                    }
                };

                // 40dp, e.g. 120px at density 3.0; RecyclerView zeroes the rect before this call,
                // so row types other than 0, 1 and 3 get no side inset.
                final int rightMargin = Float.valueOf (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, MessagesFragment.this.context.getResources().getDisplayMetrics())).intValue();

                // Row types 0 and 3 are indented from the left, type 1 from the right
                if (type == 0 || type == 3) {
                    outRect.left = rightMargin;
                    outRect.right = 0;
                } else if (type == 1) {
                    outRect.left = 0;
                    outRect.right = rightMargin;
                }
            }

        };
        this.recyclerView.addItemDecoration(footerDecoration);
        this.recyclerView.setLayoutManager(layoutManager);
        // The layout manager is set above, before loadMessages attaches the adapter and scrolls.
        this.loadMessages();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userSession = AppSession.getInstance();
        this.repository = DatabaseManager.getInstance(this.context, this.userSession.getDatabaseName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_search_menu, menu);
        SearchManager searchManager = (SearchManager) this.context.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(true);
        // Submitting a query hands it to the adapter's reload; typing alone changes nothing,
        // because onQueryTextChange only returns false.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                try {
                    // Any exception from the reload is printed instead of reaching the SearchView.
                    MessagesFragment.this.chatAdapter.reload(query);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        this.recyclerView = rootView.findViewById(R.id.chatRecyclerView);
        this.sendButton = rootView.findViewById(R.id.btnSend);
        this.messageInput = rootView.findViewById(R.id.edittextChatbox);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();
        // Without arguments the fragment stops here: no options menu, no message store, no adapter
        // and no listeners.
        if (args == null) {
            return;
        }
        setHasOptionsMenu(true);
        this.expoId = args.getLong("expo_id");
        // Without the extra the chat is the signed-in user's own one with the support.
        this.userId = args.getLong("user_id", this.userSession.getUserId());

        // The store must exist before setupRecyclerView, since that method ends in loadMessages,
        // which hands the store to the adapter.
        this.messageStore = new ChatMessageDao(this.repository.getDatabase(), AppPrefs.getInstance(this.context).getDesiredLanguage());

        this.setupRecyclerView();
        // Scroll to the last message when the input is focused or tapped
        this.messageInput.setOnFocusChangeListener((v, hasFocus) -> new Handler(Looper.getMainLooper()).postDelayed(() -> smoothScrollToBottom(), 1500));
        this.messageInput.setOnClickListener(v -> {
            // The scroll is posted for the next pass of the main loop and is also run at once
            // below.
            new Handler(Looper.getMainLooper()).post(() -> smoothScrollToBottom());
            smoothScrollToBottom();
        });

        // Set a click listener on send button
        sendButton.setOnClickListener(v -> {
            // The text is trimmed before sending and the field is cleared either way, so a blank
            // entry is dropped by sendMessage and still erased.
            sendMessage(messageInput.getText().toString().trim());
            messageInput.setText("");
        });
        // meetButton is never assigned in this class, so the handler is set only when a host gave one.
        if (this.meetButton != null) this.meetButton.setOnClickListener(v -> {
            // Assumes the host context is MeetExtActivity; any other host makes this cast throw.
            // Its meeting page used to open here (openPage(1) when MeetsActivity.isMeetAvailable);
            // the meeting screen of this version has no pages, so the tap only folds its cart.
            final MeetExtActivity a = (MeetExtActivity) context;
            if (a != null) {
                a.collapseCart();
            }
        });

        // Tracking fields of the base class: the session key becomes SUPPORTChat and the source id
        // is the exposition id.
        sessionKey = AppointmentType.SUPPORT.name() + "Chat";
        fromId = expoId;
    }

    /**
     * Rebuilds the list from scratch: reads the exposition's support contacts, builds a new
     * adapter over the message store with a read-receipt store and the delete callback, attaches
     * it and jumps to the end. It runs on setup, after each send and after each delete.
     */
    public void loadMessages() {

        ExpositionDao expositionDao = new ExpositionDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
        ExpoConfig exposition = expositionDao.getById(expoId);
        ArrayList<ImageItem> supportContacts = exposition.getSupportContacts(context);
        String whatsApp = null;
        String telegram = null;
        // When several contacts share a type, the last one in the list wins; a type with no
        // contact passes null to the adapter.
        for(ImageItem item : supportContacts) {
            if (item.getType() == ImageItem.Type.whatsapp) {
                whatsApp = item.getValue();
            } else if (item.getType() == ImageItem.Type.telegram) {
                telegram = item.getValue();
            }
        }

        // The callback gets the message to delete and opens a confirmation showing the start of
        // its text.
        this.chatAdapter = new ScheduleAdapter(context, messageStore, new ChatReadReceiptDao(repository.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()), expoId, userId, whatsApp, telegram, person -> {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(MessagesFragment.this.context);
            // A title of 12 characters or fewer is shown whole; longer titles keep their
            // first 12.
            int tl = Math.min(person.getMessage().length(), 12);
            builder.setMessage(person.getMessage().substring(0, tl));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.message_delete, (dialog, which) -> {
                // Deletion is soft: the row is kept with trash 1, flagged for upload and written
                // back, then the upload service starts and the list is rebuilt.
                person.setTrash(1);
                person.setToUpload(true);
                messageStore.replace(person);
                context.startService(new Intent(context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                loadMessages();
            });
            confirmDialog = builder.show();
        });
        recyclerView.setAdapter(chatAdapter);
        scrollToBottom();
    }

    /**
     * Empty text is ignored; the caller has already trimmed it, so whitespace-only input ends here
     * too.
     */
    public void sendMessage(String message) {
        if (message.isEmpty()) {
            // Nothing to send
            return;
        }
        final Person item = new Person();
        item.setExpoId(expoId);
        item.setMessage(message.trim());
        item.setId(-1L);
        item.setFromUser(userId);
        item.setSent(new Date().getTime());
        // Flagged for upload, like deleted rows, before the upload service is started below.
        item.setToUpload(true);
        // Trash 0 and published 1 mark a new outgoing message; it goes to the support (toUser stays
        // unset), so the list shows it as the user's own row.
        item.setTrash(0);
        item.setPublished(1);
        // The row is stored before the list is rebuilt from the store, so the new message appears
        // in the reloaded adapter.
        this.messageStore.insertIgnore(item);
        loadMessages();
        scrollToBottom();
        // Upload the new message
        context.startService(new Intent(context, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
    }

    /**
     * Animated counterpart of scrollToBottom: with 3 items it glides to position 2, and with none
     * it does nothing.
     */
    public void smoothScrollToBottom() {
        // Scroll only if the list has items
        if (this.recyclerView.getAdapter().getItemCount() >= 1) {
            this.recyclerView.smoothScrollToPosition(this.recyclerView.getAdapter().getItemCount() - 1);
        }
    }
}
