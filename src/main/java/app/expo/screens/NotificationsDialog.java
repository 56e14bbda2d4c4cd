/*
 * Lists the messages of one exposition, grouped under day headers. The list can be embedded as a
 * fragment (onCreateView and onViewCreated) or shown as a dialog (onCreateDialog). onAttach
 * requires the host to implement MainFragmentInterface. onCreate reads EXPO_ID, loads the
 * messages, marks them read and broadcasts that unread counts changed. buildList mixes String day
 * headers with Person messages in one adapter. Tapping a message with an action opens matchmaking
 * or a program session through the host listener.
 */
package app.expo.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import app.form.ExpoProgramItemDetailsFragment;
import app.main.MainFragmentInterface;

import app.db2.ChatMessageDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.Person;
import app.db2.ExpoProgramDao;
import app.db2.Session;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import config.AppConfig;
import config.ConfigItem;
import config.AppointmentType;
import config.Language;

import app.session.AppSession;

public class NotificationsDialog extends TrackedFragment {

	// =======================================================================

	private long expoId = -1;
	/**
	 * This is the host cast in onAttach and cleared in onDetach, so the click handlers check it
	 * for null.
	 */
	private MainFragmentInterface listener;
	private Context context;
	private ListView listView;
	private View emptyView;
	/**
	 * Set in onAttach from the listener's database name, then set again in onCreate from the
	 * AppSession database name.
	 */
	private DatabaseManager storage;
	/**
	 * A raw list of Person messages, filled in onCreate before any view is built.
	 */
	private ArrayList notifications = new ArrayList<>();

	// =======================================================================

	public NotificationsDialog() {
	}

	// =======================================================================

	/*
	 Убрать уведомление из панели уведомлений
	*/
	public static void cancelNotification(Context context, int notifyId) {
		String notifySvc = Context.NOTIFICATION_SERVICE;
		NotificationManager notifyMgr = (NotificationManager)
				context.getSystemService(notifySvc);
		// Each message row passes its idHash here, so showing a message removes its own system
		// notification.
		notifyMgr.cancel(notifyId);
	}

	// =======================================================================

	/**
	 Инициализация списка уведомлений
	 */
	private void reloadItems() {
		// Kept as the single entry point that both the embedded path and the dialog path call.
		buildList();
	}

	// =======================================================================

	/**
	 Построить и показать список уведомлений
	 */
	private void buildList() {
		final ArrayList items = new ArrayList<>();

		// Days are formatted in the preferred language; in English one day reads "05 March".
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM", new Locale(AppPrefs.getInstance(context).getDesiredLanguage()));
		// emptyView is shown only when the exposition has no messages.
		emptyView.setVisibility(notifications.size() == 0 ? View.VISIBLE : View.GONE);
		HashSet uniDays = new HashSet<>();
		if (notifications.size() == 0 && TextUtils.isEmpty("")) {
			items.add(formatter.format(new Date()));
		}
		// A header is added the first time each day appears. For messages on 5, 5 and 6 March this
		// gives "05 March", m1, m2, "06 March", m3.
		for (Object p : notifications) {
			// The sent time in milliseconds is boxed as a Long, so the formatter can treat it as a
			// date.
			String d = formatter.format((Long) ((Person) p).getSent());
			if (!uniDays.contains(d)) {
				items.add(d);
				uniDays.add(d);
			}

			items.add(p);
		}
		// With no messages, the date header added above is removed, so the adapter has zero rows
		// and only emptyView shows.
		if (notifications.size() == 0) {
			items.clear();
		}

		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return (items.size());
			}

			@Override
			public Object getItem(int position) {
				return (items.get(position));
			}

			@Override
			public long getItemId(int position) {
				// A header's id is its string hash, a message's id is its company id, and anything
				// else gets -1.
				Object obj = items.get(position);
				if (obj instanceof String) {
					return obj.hashCode();
				}
				else if (obj instanceof Person) {
					return (((Person)obj).getCompanyId());
				}
				else {
					return (-1);
				}
			}

			// ---------------------------------
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				Object obj = getItem(position);
				if (obj instanceof String) {
					// A new row is inflated for every position, so a header view is never reused
					// for a message or the other way round.
					view = LayoutInflater.from(context).inflate(R.layout.layout_list_group_synchronized,
							parent, false);
					TextView title = (TextView) view.findViewById(R.id.groupTitleCaption);
					title.setText((String) obj);
				}
				else {
					view = LayoutInflater.from(context).inflate(R.layout.item_notification,
							parent, false);
					Person pers = (Person) getItem(position);
					// Showing a row in the list removes the matching notification from the system
					// tray.
					cancelNotification(context, pers.idHash());
					// Times are shown to the minute. Anything older than three days shows as a
					// date instead of "x ago".
					CharSequence timeAgo = DateUtils.getRelativeDateTimeString(context, pers.getSent(),
							DateUtils.MINUTE_IN_MILLIS,
							3 * DateUtils.DAY_IN_MILLIS,
							0);
					((TextView) view.findViewById(R.id.notifyTitleCaption)).setText(pers.getFullName());
					((TextView) view.findViewById(R.id.notifyTextCaption)).setText(Html.fromHtml(pers.getMessage()));
					((TextView) view.findViewById(R.id.notifyDateCaption)).setText(timeAgo);
					TextView notifyBody = view.findViewById(R.id.notifyBodyCaption);
					// The avatar dot marks unread messages: it is visible only while getRead() is
					// 0 or less.
					view.findViewById(R.id.notifyIconAvatar).setVisibility(pers.getRead() > 0 ? View.GONE : View.VISIBLE);
					if (!TextUtils.isEmpty(pers.getActionCol())) {
						String action = pers.getActionCol();
						String body = null;

						// An action other than the two listed leaves body null, so the body line
						// is visible but empty.
						switch (action) {
							case "OPEN_MATCHMAKING":
								body = context.getResources().getString(R.string.str_ctrl_open_matchmaking);
								break;
							case "OPEN_EXPO_PROGRAM":
								body = context.getResources().getString(R.string.str_ctrl_open_program_item);
								break;
						}
						notifyBody.setText(body);
						notifyBody.setVisibility(View.VISIBLE);
					}
					else {
						notifyBody.setVisibility(View.GONE);
					}
				}
				return (view);
			}
		};
		listView.setAdapter(adapter);
		// Taps on headers do nothing. A message acts only when it has both an action and a goto
		// id.
		listView.setOnItemClickListener((listView1, view, i, l) -> {
			Object item = adapter.getItem(i);
			if (item instanceof String) {
				return;
			}

			Person pers = (Person) item;
			if (pers != null) {
				String action = pers.getActionCol();
				Integer code = pers.getGotoId();
				if (action != null && code != null) {
					switch (action) {
						case "OPEN_MATCHMAKING":
							if (listener != null) {
								listener.openMatchmaking(code);
							}
							break;
						case "OPEN_EXPO_PROGRAM":
							if (listener != null) {
								// The goto id is used as a program item id, and the session is
								// looked up for this exposition.
								openChat(code);
							}
							break;
					}
				}
			}
		});
	}

	// =======================================================================

	public static NotificationsDialog newInstance(Bundle args) {
		// Arguments are expected to carry EXPO_ID; without it expoId stays -1.
		NotificationsDialog fragment = new NotificationsDialog();
		fragment.setArguments(args);
		return (fragment);
	}


	// =======================================================================

	private void openChat(long programItemId) {
		ExpoProgramDao programStore = new ExpoProgramDao(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
		// When the session is not found for this exposition, the tap does nothing.
		final Session session = programStore.getById(programItemId, expoId);
		if (session != null) {
			// The details fragment reads the session and exposition through this listener and
			// reports favorite changes back to it; reload does nothing here.
			ExpoProgramItemDetailsFragment itemFragment = ExpoProgramItemDetailsFragment.newInstance(new ExpoTourDialog.ProgramItemListener() {
				// -----------------------------
				@Override
				public void setConfirmed(boolean checked) {
					FavProgramDao favStore = new FavProgramDao(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
					// The in-memory flag is updated first, then the favorite is saved or removed
					// in the database to match.
					session.setFavorite(expoId, checked);
					if (checked) {
						favStore.save(new FavProgram(expoId, session.getItemId()));
					}
					else {
						favStore.remove(expoId, session.getItemId());
					}
				}

				// ---------------------------------
				@Override
				public Session getExpoProgram() {
					return (session);
				}

				// ---------------------------------
				@Override
				public long getId() {
					return expoId;
				}

				// ---------------------------------
				@Override
				public void reload() {

				}
				// ---------------------------------
			});
			if (listener != null) {
				listener.showFragment(itemFragment);
			}
			// The session opens in the host's screen, under this list when it shows as a dialog.
			if (getShowsDialog()) dismiss();
		}
	}

	// =======================================================================

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		context = ctx;
		try {
			// A host that does not implement MainFragmentInterface fails here with a clear
			// message.
			listener = (MainFragmentInterface) ctx;
			storage = DatabaseManager.getInstance(context, listener.getDatabaseName());
		}
		catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement MainFragmentInterface");
		}
	}

	// =======================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments expoId stays -1, and that value is passed to the message queries.
			expoId = getArguments().getLong("EXPO_ID");
		}
		AppSession s = AppSession.getInstance();
		storage = DatabaseManager.getInstance(context, s.getDatabaseName());
		ChatMessageDao chatStore = new ChatMessageDao(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
		// Messages are loaded before they are marked read, so the list still shows which ones were
		// unread when opened.
		notifications = chatStore.getMessagesForExpo(expoId);
		chatStore.markReadForExpo(expoId);
		ServiceDranomexApi.broadcastStatus(context, "UNREAD_MESSAGES_WAS_UPDATED", -1, null);
		// Gives "CHATMSG" as the tracked screen name, with the exposition id as its object.
		screenName = AppointmentType.CHATMSG.name();
		objectId = expoId;
	}

	// =======================================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_dialog_list_messages, container, false);
		return (view);
	}

	// =======================================================================

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener means later clicks skip the host calls.
		listener = null;
	}

	// =======================================================================

	@Override
	public void onPause() {
		super.onPause();
	}

	// =======================================================================

	@Override
	public void onResume() {
		super.onResume();
		// The activity is cast to MainActivity, so the embedded list must be hosted by
		// MainActivity.
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		AppConfig config = listener.getAppConfig();
		ConfigItem confItem = config != null ? config.getInterfaceStrings().get(AppointmentType.CHATMSG) : null;
		if (confItem != null) {
			// The config title is used when the CHATMSG item exists. Otherwise the default
			// string is used.
			actionBar.setTitle(confItem.get(Language.fromContext(context), context));
		}
		else {
			actionBar.setTitle(getResources().getString(R.string.menu_notifications));
		}
		// Together these two calls show the up arrow next to the title.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	// =======================================================================

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// These are the same view ids as in the dialog path, and they must be found before
		// reloadItems, which fills them.
		listView = (ListView) view.findViewById(R.id.syncview);
		emptyView = view.findViewById(R.id.syncListEmptyView);
		reloadItems();
	}

	// =======================================================================

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The same list is built for both dialog and embedded use.
		if (context == null) {
			// Without a context nothing can be inflated, so the plain dialog from the superclass
			// is returned.
			return (super.onCreateDialog(savedInstanceState));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.layout_dialog_list_messages, null);
		listView = (ListView) layout.findViewById(R.id.syncview);
		emptyView = layout.findViewById(R.id.syncListEmptyView);
		builder.setView(layout);

		// Runs after listView and emptyView are found, because buildList writes to both.
		reloadItems();

		// The negative button just closes the dialog; the messages were already marked read in
		// onCreate.
		builder.setNegativeButton(R.string.str_ctrl_close, (dialog, id) -> dialog.dismiss());

		return (builder.create());
	}

	// =======================================================================

}
