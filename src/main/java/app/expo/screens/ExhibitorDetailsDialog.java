/*
 * Shows one exhibitor's details in an alert dialog with a close button. onAttach keeps the
 * context, and then both onCreate and onCreateDialog call loadExhibitor. loadExhibitor reads the
 * "company_id" argument and looks the record up through CompanyDao in the session database. When
 * the record is found, it sets the tracking fields screenName and objectId inherited from
 * TrackedFragment; when it is not, it dismisses. onCreateDialog inflates the layout and finds the
 * views, then bindViews fills them and hides each text line whose value is empty.
 */
package app.expo.screens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.R;

import config.AppointmentType;

import app.db2.CompanyDao;
import app.db2.EventCard;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.session.AppSession;

public class ExhibitorDetailsDialog extends TrackedFragment {

	// =======================================================================

	private Context context;
	/**
	 * Set in loadExhibitor from the AppSession singleton.
	 */
	private AppSession session;
	/**
	 * Opened in loadExhibitor with the session's database name, and used to build the CompanyDao.
	 */
	private DatabaseManager storage;
	/**
	 * Stays null until loadExhibitor finds a record, and stays null again when the id is unknown.
	 */
	private EventCard exhibitor;
	private ImageView logoView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView websiteView;
	private TextView emailView;
	private TextView addressView;
	private RecyclerView productsList;
	private ProgressBar progressBar;
	private ImageView photoView;

	// =======================================================================

	public ExhibitorDetailsDialog() {
	}

	// =======================================================================

	private void bindViews() {
		// The same prefs object is passed to each getDisplay* call, so all three HTML fields are
		// built with the same settings.
		AppPrefs prefs = AppPrefs.getInstance(context);
		String baseUrl = AppPrefs.getInstance(context).getBaseUrl();
		// getImage() and getLogo() hold relative image paths. They are appended to the base URL
		// for the image and the logo.
		Glide.with(context).load(baseUrl + exhibitor.getImage()).fitCenter().into(logoView);
		Glide.with(context).load(baseUrl + exhibitor.getLogo()).fitCenter().into(photoView);
		// values is reused for the three HTML fields; Html.fromHtml turns their markup into styled
		// text before it is shown.
		String values = exhibitor.getDisplaySpeaker(prefs);
		if (!TextUtils.isEmpty(values)) {
			titleView.setText(Html.fromHtml(values));
		}
		else {
			// GONE removes the view from the layout, so an empty field leaves no blank gap in the
			// dialog.
			titleView.setVisibility(View.GONE);
		}

		values = exhibitor.getDisplayContact(prefs);
		if (!TextUtils.isEmpty(values)) {
			descriptionView.setText(Html.fromHtml(values));
		}
		else {
			descriptionView.setVisibility(View.GONE);
		}
		// getWebsite() fills the website line and getTags() fills the email line. Each is hidden
		// when empty.
		if (!TextUtils.isEmpty(exhibitor.getWebsite())) {
			websiteView.setText(exhibitor.getWebsite());
		}
		else {
			websiteView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(exhibitor.getEmail())) {
			emailView.setText(exhibitor.getEmail());
		}
		else {
			emailView.setVisibility(View.GONE);
		}
		// The display description is shown in the view taken from the address id.
		values = exhibitor.getDisplayDescription(prefs);
		if (!TextUtils.isEmpty(values)) {
			addressView.setText(Html.fromHtml(values));
		}
		else {
			addressView.setVisibility(View.GONE);
		}
	}

	// =======================================================================

	private void loadExhibitor() {
		// Lets compat widgets load vector drawables from resources before any layout is inflated.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// Stays 0 when the fragment has no arguments, so the lookup below runs with id 0.
		long objectId = 0;
		if (getArguments() != null) {
			// Bundle.getLong returns 0 when the key is missing, which gives the same result as
			// having no arguments.
			objectId = getArguments().getLong("company_id");
		}
		session = AppSession.getInstance();
		storage = DatabaseManager.getInstance(context, session.getDatabaseName());
		// The DAO is built with the preferred language, so the text fields come back in that
		// language.
		CompanyDao catalogStore = new CompanyDao(storage.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());
		exhibitor = catalogStore.findById(objectId);
		// An unknown id closes the fragment. onCreateDialog skips bindViews when the exhibitor is
		// null.
		if (exhibitor == null) {
			dismiss();
		}
		else {
			// For example, this gives "EXHIBITORSDetails" as the tracked screen name.
			screenName = AppointmentType.EXHIBITORS.name() + "Details";
			this.objectId = objectId;
		}
	}

	// =======================================================================

	@Override
	public void onAttach(Context ctx) {
		super.onAttach(ctx);
		// The context must be stored here, because loadExhibitor and onCreateDialog both use it
		// after attach.
		context = ctx;
	}

	// =======================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First lookup. An unknown id dismisses the fragment before any dialog is built.
		loadExhibitor();
	}

	// =======================================================================

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Without an attached context, no custom view can be inflated, so the plain dialog from
		// the superclass is returned.
		if (context == null) {
			return (super.onCreateDialog(savedInstanceState));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		// The root is null because AlertDialog supplies the parent when it shows the view.
		View layout = inflater.inflate(R.layout.layout_dialog_expo_items_details, null);
		builder.setView(layout);

		// The view from the image id goes into logoView and the view from the logo id into
		// photoView, matching the two Glide loads in bindViews.
		logoView = (ImageView) layout.findViewById(R.id.item_exhib_image);
		photoView = (ImageView) layout.findViewById(R.id.item_exhib_logo);
		titleView = (TextView) layout.findViewById(R.id.item_exhib_title_value);
		descriptionView = (TextView) layout.findViewById(R.id.item_exhib_contact_value);
		websiteView = (TextView) layout.findViewById(R.id.item_exhib_site_value);
		// The view with the phone id is the one that shows the email text.
		emailView = (TextView) layout.findViewById(R.id.item_exhib_phone);
		addressView = (TextView) layout.findViewById(R.id.item_exhib_address_value);
		progressBar = (ProgressBar) layout.findViewById(R.id.item_exhib_details_progress);
		productsList = (RecyclerView) layout.findViewById(R.id.item_exhib_product_list);

		builder.setPositiveButton(R.string.str_ctrl_close_lower, (dialog, id) -> dialog.dismiss());

		// Looks the exhibitor up again, so the views show what the database holds when the dialog
		// is built.
		loadExhibitor();
		if (exhibitor != null) {
			bindViews();
		}
		return (builder.create());
	}

	// =======================================================================
}
