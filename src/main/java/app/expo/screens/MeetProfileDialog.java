/*
 * Shows the profile of a meeting's participant inside an alert dialog. onCreateDialog first finds
 * the views. loadMeetData then reads the meeting id and the visitor-mode flag, loads the meeting,
 * and loads any stored profile keyed by the meeting's image value and its dateCreated value.
 * loadData then does one of two things. If the "load_cart" argument is set, ProfileLoadTask
 * fetches the profile from the backend, stores it, refreshes a MeetExtActivity host and closes the
 * dialog. Otherwise fillProfileFields builds rows from the stored profile's JSON. The fields
 * profile and meetParams are shared between the background task and the UI methods.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import app.db2.CodeUserProfileStore;
import app.db2.ItemRecord;
import app.db2.MeetDao;
import app.db2.RecordItem;
import app.format.AppPrefs;
import app.format.DatabaseManager;

import com.dranomex.cemat_russia.MeetExtActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawIndex2GetUserProfile;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Iterator;
import java.util.regex.Pattern;

import app.config.FeatureFlags;

import org.json.JSONObject;

import utils.DateUtils2;
import app.session.AppSession;
import logging.Logger;

public class MeetProfileDialog extends TrackedFragment {

	/**
	 * Read from the "visitor_mode" argument. It changes the subtitle, whether fetched JSON is
	 * kept, and which branch fillProfileFields takes.
	 */
	private boolean visitorMode = false;
	private Context context;
	private ItemRecord meetParams; // данные встречи
	private RecordItem profile; // профиль участника встречи
	private AppSession session;
	private DatabaseManager storage;
	private TextView titleView;
	private TextView subtitleView;
	private TextView emailView;
	private TextView phoneView;
	private TextView websiteView;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;

	// =======================================================================

	public MeetProfileDialog() {
	}

	// =======================================================================

	private class ProfileLoadTask extends AsyncTask<String, Void, Void> {
		/**
		 * Holds its own context, which is used for the online check, preferences and the toast,
		 * and which it compares against MeetExtActivity.
		 */
		private Context context;
		/**
		 * Set on the background thread and read in showResult on the UI thread. Non-null means the
		 * fetch failed.
		 */
		private Exception error;

		// ---------------------------------
		public ProfileLoadTask(Context context) {
			this.context = context;
		}

		// ---------------------------------
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Going offline raises a localized message, and showResult shows that message as a
				// toast.
				if (!DateUtils2.isOnline(context)) {
					throw new Exception(getResources().getString(R.string.err_internet));
				}
				BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
				communicator.initialize(context);
				// The meeting's dateCreated and image values are sent as the request keys, and the
				// same two values key the stored profile below.
				RawIndex2GetUserProfile result = communicator.getCodeUserProfile(meetParams.getDateCreated(), meetParams.getImage());
				// Any RES other than "OK" raises no error. In that case profile keeps the value
				// loaded from the database and the dialog still closes in showResult.
				if (result.RES.equals("OK")) {
					// сохранить профиль в базу
					profile = new RecordItem();
					profile.setVisitorStatusId(result.getVisitorCardId());
					// isBlocked() is checked after the status id has been set. In visitor mode
					// with a profile that is not blocked, no JSON is kept, so fillProfileFields
					// will show only the sign-in prompt.
					if (visitorMode && !profile.isBlocked()) {
						profile.setMessage(null);
					}
					else {
						profile.setMessage(result.getJSONString());
						profile.parseJson();
					}
					// The value is narrowed to int to match the int exposition key that
					// findByCodeAndExposition uses in loadMeetData.
					profile.setExpoId(Long.valueOf(meetParams.getDateCreated()).intValue());
					profile.setCode(meetParams.getImage());
					CodeUserProfileStore itemStore = new CodeUserProfileStore(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
					// Saving the profile lets later openings without "load_cart" show it from the
					// database.
					itemStore.replace(profile);
				}
			}
			catch (Exception e) {
				error = e;
				Logger.e("LOG_TAG", "Ошибка фонового задания GetMeetNum", e);
			}
			return (null);
		}

		// ---------------------------------
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the fetch: it shows the progress bar and hides the
			// header and content.
			setLoading(true);
		}

		// ---------------------------------
		@Override
		public void onPostExecute(Void ret) {
			// ret is always null, because doInBackground returns null.
			showResult(ret);
		}

		// ---------------------------------
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// ---------------------------------
		public void showResult(Void ret) {
			try {
				// Loading is switched off first, so the progress bar hides on both error and
				// success.
				setLoading(false);
				if (error != null) {
					// On error the dialog stays open and shows the message, and returning here
					// skips dismiss.
					Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				else {
					// The host is refreshed only when a profile exists and the context is a
					// MeetExtActivity; other hosts just see the dialog close.
					if (profile != null && context instanceof MeetExtActivity){
						((MeetExtActivity)context).loadMeet();
						((MeetExtActivity) context).refreshData();
					}
				}
				dismiss();
			}
			catch (Exception e) {
				// Exceptions in the post-execute step are logged and not rethrown, so they never
				// reach the UI thread's caller.
				Logger.e("LOG_TAG", "Ошибка задачи RawActivatePromocode", e);
			}
		}
	}

	// =======================================================================

	private TextView createInfoView(Drawable icon, String text) {
		// Converts 8dp to pixels; at density 2.0 that is 16px. This value is used both as the icon
		// gap and as the bottom padding.
		int pxWidth = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
		TextView tv = new TextView(context);
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		tv.setCompoundDrawablePadding(pxWidth);
		// Any links that Linkify adds to this view later take the text_info color.
		tv.setLinkTextColor(getResources().getColor(R.color.text_info));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setPadding(0, 0, 0, pxWidth);
		tv.setText(text);
		return (tv);
	}

	// =======================================================================

	private void loadMeetData() {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		long meetId = 0;
		if (getArguments() != null) {
			// getLong gives 0 and getBoolean gives false when a key is missing.
			meetId = getArguments().getLong("INTERNAL_MEET_ID");
			visitorMode = getArguments().getBoolean("visitor_mode");
		}
		if (visitorMode) {
			// subtitleView must already be found, so this method has to run after the view lookups
			// in onCreateDialog.
			subtitleView.setText(context.getResources().getString(R.string.str_meet_profile_visitor_disabled));
		}
		session = AppSession.getInstance();
		storage = DatabaseManager.getInstance(context, session.getDatabaseName());
		// The meeting's image value and its dateCreated value, narrowed to int, together key the
		// stored profile.
		meetParams = new MeetDao(storage.getDatabase()).findById(meetId);
		profile = new CodeUserProfileStore(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()).findByCodeAndExposition(meetParams.getImage(), Long.valueOf(meetParams.getDateCreated()).intValue());
	}

	// =======================================================================

	private void fillProfileFields() {
		int pxWidth = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics())).intValue();
		try {
			// Outside visitor mode, a profile with no stored JSON leaves the header views as they
			// are and adds no rows.
			if (!visitorMode && profile.getMessage() == null) {
				return;
			}
			// Unless FeatureFlags is unlocked, a visitor-mode profile that is blocked or has no
			// status, and has no JSON, shows nothing.
			if (!FeatureFlags.isUnlocked() && (visitorMode && (profile.isBlocked() || profile.hasNoStatus()) && profile.getMessage() == null)) {
				return;
			}
			// Unless FeatureFlags is unlocked, a visitor-mode profile with an active status shows
			// only a single prompt row with a security icon.
			if (!FeatureFlags.isUnlocked() && visitorMode && !profile.isBlocked() && !profile.hasNoStatus()) {
				// Passing true hides the header lines, so the prompt row replaces them.
				setInfoVisible(true);
				contentLayout.setVisibility(View.VISIBLE);
				contentLayout.removeAllViews();
				Resources r = context.getResources();
				Drawable iconEmail = ResourcesCompat.getDrawable(r, R.drawable.ic_outline_security_24, null);
				String infoEmail = context.getResources().getString(R.string.str_card_authorize_now_text);
				contentLayout.addView(createInfoView(iconEmail, infoEmail));
				return;
			}
			// This point is reached when FeatureFlags is unlocked, or when JSON exists and the
			// earlier branches did not return. The JSON is then rendered row by row.
			setInfoVisible(true);
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.removeAllViews();
			// The JSON must hold FIELDNAMES (key to label) and RECORDITEMS (key to value). If
			// either object is missing, the throw is caught below, after the content has already
			// been cleared.
			JSONObject jsonObject = new JSONObject(profile.getMessage());
			JSONObject jsonFieldnames = jsonObject.getJSONObject("FIELDNAMES");
			JSONObject jsonRecords = jsonObject.getJSONObject("RECORDITEMS");
			Iterator<String> keyIterator = jsonObject.getJSONObject("RECORDITEMS").keys();
			// The name, post and company come first, as unlabelled rows. The skip list below keeps
			// their record keys from showing twice.
			contentLayout.addView(createInfoView(null, profile.getFullName()));

			if (profile.getPost() != null && !profile.getPost().isEmpty()) {
				contentLayout.addView(createInfoView(null, profile.getPost()));
			}

			if (profile.getCompany() != null && !profile.getCompany().isEmpty()) {
				contentLayout.addView(createInfoView(null, profile.getCompany()));
			}
			// Rows follow the key order of RECORDITEMS.
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				if (key.equalsIgnoreCase("lastname") || key.equalsIgnoreCase("firstname") || key.equalsIgnoreCase("secondname") || key.equalsIgnoreCase("FIO") || key.equalsIgnoreCase("company") || key.equalsIgnoreCase("post") || key.equalsIgnoreCase("visitor_status_id")) {
					continue;
				}
				// A record key without a label in FIELDNAMES is not shown.
				if (!jsonFieldnames.has(key)) {
					continue;
				}
				String fieldName = jsonFieldnames.getString(key);
				String fieldValue = jsonRecords.getString(key);
				// A value of "-" is skipped in the same way as an empty one.
				if (fieldValue == null || fieldValue.isEmpty() || fieldValue.equals("-")) {
					continue;
				}
				// Fields labelled KeyPass are never shown.
				if (fieldName.equalsIgnoreCase("KeyPass")) {
					continue;
				}
				if (key.equalsIgnoreCase("email")) {
					Drawable iconEmail = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_outline_mail_outline_24, null);
					TextView tv = createInfoView(iconEmail, fieldValue);
					contentLayout.addView(tv);
					// Links are added after the view is created; here email addresses become
					// mailto links.
					Linkify.addLinks(tv, Linkify.EMAIL_ADDRESSES);
				}
				else if (key.equalsIgnoreCase("mobilephone")) {
					Drawable iconPhone = getResources().getDrawable(R.drawable.ic_outline_smartphone_24);
					TextView tv = createInfoView(iconPhone, fieldValue);
					contentLayout.addView(tv);
					Linkify.addLinks(tv, Pattern.compile(".*", Pattern.CASE_INSENSITIVE), "tel://");
				}
				else if (key.equalsIgnoreCase("phone")) {
					Drawable iconPhone = getResources().getDrawable(R.drawable.ic_outline_phone_in_talk_24);
					TextView tv = createInfoView(iconPhone, fieldValue);
					contentLayout.addView(tv);
					Linkify.addLinks(tv, Pattern.compile(".*", Pattern.CASE_INSENSITIVE), "tel://");
				}
				else if (key.equalsIgnoreCase("website")) {
					Drawable iconLink = getResources().getDrawable(R.drawable.ic_outline_public_24);
					TextView tv = createInfoView(iconLink, fieldValue);
					contentLayout.addView(tv);
					// Web addresses in the value become clickable browser links.
					Linkify.addLinks(tv, Linkify.WEB_URLS);
				}
				else if (key.equalsIgnoreCase("country")) {
					// The country is shown with a location icon and no link.
					Drawable iconLocation = getResources().getDrawable(R.drawable.ic_outline_location_on_24);
					TextView tv = createInfoView(iconLocation, fieldValue);
					contentLayout.addView(tv);
				}
				else {
					// Any other field is shown as a grey 14sp label followed by its value.
					TextView tv = new TextView(context);
					tv.setText(fieldName);
					ViewGroup.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					tv.setLayoutParams(tvLayoutParams);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					tv.setTextColor(Color.parseColor("#999999"));

					TextInputLayout textInputLayout = new TextInputLayout(context);
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					EditText et = new EditText(context);
					textInputLayout.setLayoutParams(linearParams);
					et.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					et.setHint(fieldName);
					et.setText(fieldValue);
					et.setTextColor(Color.parseColor("#000000"));
					et.setLinksClickable(true);
					// With focus and clicks turned off, the value cannot be edited and no keyboard
					// opens.
					et.setFocusable(false);
					et.setFocusableInTouchMode(false);
					et.setClickable(false);

					textInputLayout.setPadding(0, 0, 0, 0);
					et.setPadding(0, 0, 0, pxWidth);
					// With the background removed, the field has no underline and reads as plain
					// text.
					et.setBackground(null);

					contentLayout.addView(tv);
					contentLayout.addView(et);
				}
			}
		}
		catch (Exception e) {
			// Any failure only prints the stack trace. The rows added before the failure stay in
			// the layout.
			e.printStackTrace();
		}
	}

	// =======================================================================

	private void setInfoVisible(boolean hidden) {
		// true sets the five header views to GONE and false sets them to VISIBLE, whatever the
		// parameter name suggests.
		titleView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		subtitleView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		emailView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		phoneView.setVisibility(hidden ? View.GONE : View.VISIBLE);
		websiteView.setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	// =======================================================================

	private void loadData() {
		Bundle args = getArguments();
		// "load_cart" defaults to false. When it is true, fresh data is always fetched, even if a
		// stored profile exists.
		if (args != null && args.getBoolean("load_cart", false)) {
			// The string argument is not read by doInBackground.
			new ProfileLoadTask(context).execute("");
		}
		else if (profile != null) {
			fillProfileFields();
		}
	}

	// =======================================================================

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// Stored at attach time, because onCreateDialog uses this context to inflate the layout
		// and the loaders use it for database access.
		context = ctx;
	}

	// =======================================================================

	public void setLoading(boolean value) {
		// true shows the progress bar and hides the header and content. false shows the header and
		// content again.
		setInfoVisible(value);
		progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
		contentLayout.setVisibility(value ? View.GONE : View.VISIBLE);
	}

	// =======================================================================

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Without a context nothing can be inflated, so the plain dialog from the superclass is
		// returned.
		if (context == null) {
			return super.onCreateDialog(savedInstanceState);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.layout_dialog_meet_profile, null);
		builder.setView(layout);

		titleView = (TextView) layout.findViewById(R.id.item_exhib_title);
		subtitleView = (TextView) layout.findViewById(R.id.item_exhib_controls_hint);
		// The view with the phone id is used as emailView and the view with the telephone id as
		// phoneView.
		emailView = (TextView) layout.findViewById(R.id.item_exhib_phone);
		phoneView = (TextView) layout.findViewById(R.id.item_exhib_telephone);
		websiteView = (TextView) layout.findViewById(R.id.item_exhib_site);
		contentLayout = (LinearLayout) layout.findViewById(R.id.itemExhibScrollItem);
		progressBar = (ProgressBar) layout.findViewById(R.id.item_exhib_progress);

		builder.setPositiveButton(R.string.str_ctrl_close_lower, (dialog, id) -> dialog.dismiss());

		// The order matters: views are found first, then loadMeetData sets meetParams and profile,
		// and only then does loadData read them and use setLoading.
		loadMeetData();
		loadData();
		return (builder.create());
	}

	// =======================================================================
}
