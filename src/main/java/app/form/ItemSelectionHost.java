/*
 * Shows one exposition's details, either as separate text and image views or as the exposition's
 * HTML description in a WebView, chosen by a flag in the arguments. newInstance stores the id and
 * the flag. onCreate reads the flag before onCreateView inflates the matching layout, and
 * onActivityCreated calls loadContent, which fills that layout from the database. onAttach
 * requires the host activity to implement MainFragmentInterface and takes the DatabaseManager from
 * it. onResume hides the action bar's custom view and sets a section title, and onPause clears the
 * title and shows the custom view again.
 */
package app.form;

import app.main.MainFragmentInterface;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.session.AppSession;

import app.expo.screens.TrackedFragment2;

import com.bumptech.glide.Glide;
import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.db2.CompanyDao;
import app.db2.EventCard;
import app.db2.Exhibitor;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.MediaFile;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.format.AppPrefs;
import app.format.DatabaseManager;

/**
 * Shows the details of an exposition, either as views or as HTML in a WebView.
 */
public class ItemSelectionHost extends TrackedFragment2 {

	/**
	 * Argument keys shared by newInstance and the readers in onCreate, bindExposition and
	 * loadWebView.
	 */
	private final static String ARGS_EXPO = "expositionId";
	private final static String ARGS_WEBVIEW = "webViewMode";

	private ExpoConfig exposition;
	// the attached activity
	private MainFragmentInterface mainCallback;
	private DatabaseManager activityBridge;
	private Context context;
	private View rootView;

	private ImageView imageView;
	private TextView dateText;
	private TextView titleText;
	private TextView addressText;
	private TextView organizerText;
	private TextView descriptionText;
	private TextView contactText;
	private ConstraintLayout contentLayout;
	private TextView statusText;
	private WebView webView;
	/**
	 * Decides which layout is inflated and which loader runs. Only the views of the chosen layout
	 * are looked up, and the other view fields stay null.
	 */
	private boolean webViewMode = false;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ItemSelectionHost() {
	}

	/**
	 * Loading here comes after onCreateView, so the view fields of the current mode are already
	 * bound.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadContent();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mainCallback = (MainFragmentInterface) context;
			// The DatabaseManager instance is chosen by the host's database name, and every DAO in
			// this fragment uses it.
			activityBridge = DatabaseManager.getInstance(context, mainCallback.getDatabaseName());
		} catch (ClassCastException e) {
			throw new ClassCastException(this.context.toString()
					+ " must implement MainFragmentInterface");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// A missing flag reads as false, which selects the view layout.
			webViewMode = arguments.getBoolean(ARGS_WEBVIEW);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		// rootView is cached, so after the first inflation the layout and the mode stay fixed for
		// this instance even when the view is recreated.
		if (rootView == null) {
			if (webViewMode) {
				rootView = inflater.inflate(R.layout.details_article_web, container, false);
				webView = rootView.findViewById(R.id.article_webview);
			} else {
				rootView = inflater.inflate(R.layout.details_article, container, false);
				imageView = rootView.findViewById(R.id.image);
				dateText = rootView.findViewById(R.id.date);
				titleText = rootView.findViewById(R.id.title);
				addressText = rootView.findViewById(R.id.address);
				organizerText = rootView.findViewById(R.id.organizer);
				descriptionText = rootView.findViewById(R.id.description);
				contactText = rootView.findViewById(R.id.contact);
				contentLayout = rootView.findViewById(R.id.content_layout);
				statusText = rootView.findViewById(R.id.tv_status);
			}
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		context = null;
		mainCallback = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Casting to MainActivity means any other host throws here, and the exception is only
			// printed.
			ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				// When a custom view exists, it is shown again with the title cleared. Otherwise
				// the exposition's short name becomes the title.
				actionBar.setTitle(null);
				if (actionBar.getCustomView() != null) {
					actionBar.getCustomView().setVisibility(View.VISIBLE);
				} else if (exposition != null) {
					actionBar.setTitle(exposition.localizeShortName(AppPrefs.getInstance(context)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		if (actionBar != null && actionBar.getCustomView() != null) {
			actionBar.getCustomView().setVisibility(View.GONE);
		}
		// restore the section title
		AppConfig config = mainCallback.getAppConfig();
		if (config != null) {
			actionBar.setTitle(config.getInterfaceStrings().get(AppointmentType.PAGEEXPO).get(
					Language.fromContext(context), context));
		}else {
			actionBar.setTitle(getResources().getString(R.string.base_url));
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Reads the id, loads the exposition in the preferred language and fills the views of the
	 * non-web layout. One try covers the whole method, so an exception stops the filling at that
	 * point and is printed. The organizer block has its own try, so a failure there hides only
	 * that row.
	 */
	public void bindExposition() {
		try {
			AppPrefs appSettings = AppPrefs.getInstance(context);
			Bundle arguments = getArguments();
			if (arguments != null) {
				long id = arguments.getLong(ARGS_EXPO);
				// fromId and sessionKey are inherited fields, set here to the exposition id and
				// the PAGEEXPO name.
				fromId = id;
				sessionKey = AppointmentType.PAGEEXPO.name();
				exposition = new ExpositionDao(activityBridge.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()).getById(id);

				// Day, month name and time in the device locale. The start and end values are
				// wrapped as epoch milliseconds and shown as "start — end".
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
				Glide.with(context)
						.load(exposition.getImageUrl())
						.fitCenter()
						.into(imageView);

				Date startDate = new Date(exposition.getDateStart());
				Date endDate = new Date(exposition.getDateFinish());
				dateText.setText(String.format(Locale.US, "%s — %s", sdf.format(startDate), sdf.format(endDate)));

				// When city and address are both non-empty, they are shown as "city, address". The
				// address HTML is rendered and then flattened to plain text by %s. Otherwise the
				// row is hidden.
				if (!TextUtils.isEmpty(exposition.getCity()) && !TextUtils.isEmpty(exposition.getAddress())) {
					titleText.setText(String.format(Locale.US, "%s, %s", exposition.getCity(), Html.fromHtml(exposition.getAddress())));
				} else
					titleText.setVisibility(View.GONE);

				// The localized description is rendered as HTML with tappable links.
				addressText.setText(Html.fromHtml(exposition.localizeDescription(appSettings)));
				addressText.setMovementMethod(LinkMovementMethod.getInstance());

				try {
					// The company is looked up by the value of getCompanyId(). Any failure in the
					// lookup or the getters only hides the organizer row.
					EventCard exhibitor = new CompanyDao(activityBridge.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage()).findById(exposition.getCompanyId());
					StringBuilder builder = new StringBuilder();
					// Speaker and description are joined with <br>, and newlines in the
					// description become <br>. The result is rendered after the subtitle label,
					// and an empty result hides the row.
					if (exhibitor.getDisplaySpeaker(appSettings) != null)
						builder.append(exhibitor.getDisplaySpeaker(appSettings));
					if (exhibitor.getDisplayDescription(appSettings) != null) {
						if (builder.length() > 0)
							builder.append("<br>");
						builder.append(exhibitor.getDisplayDescription(appSettings).replace("\n", "<br>"));
					}
					if (builder.length() > 0) {
						organizerText.setText(String.format(Locale.US, "%s: %s", context.getResources().getString(R.string.subtitle), Html.fromHtml(builder.toString().trim())));
						organizerText.setVisibility(View.VISIBLE);
					} else
						organizerText.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					organizerText.setVisibility(View.GONE);
				}

				// Newlines in the localized contacts become <br/> so that HTML keeps the line
				// breaks. The text is then rendered and reduced to trimmed plain text for
				// descriptionText.
				String organizer = exposition.localizeContacts(appSettings);
				if (organizer != null)
					organizer = organizer.replace("\n", "<br/>");
				// The status is closed unless tickets exist. Its text is set, but the row stays
				// hidden.
				String status = context.getResources().getString(R.string.status_closed);
				if (exposition.hasTickets()) {
					status = context.getResources().getString(R.string.status_tickets);
				}
				statusText.setText(String.format(Locale.US, "%s", status));
				statusText.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(organizer)) {
					descriptionText.setText(Html.fromHtml(organizer).toString().trim());
					descriptionText.setVisibility(View.VISIBLE);
					descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
				} else
					descriptionText.setVisibility(View.GONE);


				// A non-empty website is shown after the location label. Otherwise the text is
				// cleared while the row stays visible.
				if (!TextUtils.isEmpty(exposition.getWebsite())) {
					contactText.setText(String.format(Locale.US, "%s: %s", context.getResources().getString(R.string.location), exposition.getWebsite()));
					contactText.setMovementMethod(LinkMovementMethod.getInstance());
				} else
					contactText.setText(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadContent() {
		if (webViewMode)
			loadWebView();
		else
			bindExposition();
	}

	/**
	 * Loads the exposition in the preferred language and shows its localized HTML description with
	 * JavaScript enabled. Without arguments nothing is loaded.
	 */
	private void loadWebView() {
		try {
			Bundle arguments = getArguments();
			if (arguments == null)
				return;
			long id = arguments.getLong(ARGS_EXPO);

			ExpositionDao expositionDao = new ExpositionDao(activityBridge.getDatabase(),
					AppPrefs.getInstance(context).getDesiredLanguage());

			exposition = expositionDao.getById(id);

			exposition = expositionDao.getById(id);

			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);

			// open web links, phone numbers and e-mail addresses outside the WebView
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// http and https links are started through the WebView's context, and tel: and
					// mailto: through the fragment. Returning true keeps the WebView from loading
					// them. Other schemes return false and load inside the WebView.
					if (url != null && (url.startsWith("http://")
							|| url.startsWith("https://"))) {
						view.getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					} else if (url != null && (url.startsWith("tel:") || url.startsWith("mailto:"))) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					}
					return false;
				}

			});

			// The page is sent base64-encoded, because plain loadData treats '#' and '%' in the
			// HTML specially. Encoded "&quot;" entities are turned back into quotes first. A null
			// localized page throws and is only printed.
			String base64 = Base64.encodeToString(
					exposition.localizeDescHtml(AppPrefs.getInstance(context)).replaceAll("&quot;", "\"").getBytes("UTF-8"),
					Base64.DEFAULT);
			webView.loadData(base64, "text/html; charset=utf-8", "base64");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this factory method to create a new instance of this fragment using the provided
	 * parameters.
	 *
	 * @return A new instance of fragment ItemSelectionHost.
	 */
	public static ItemSelectionHost newInstance(long expositionId, boolean webview) {
		// onCreate takes webViewMode from these arguments, and both loaders take the id from them.
		Bundle bundle = new Bundle();
		bundle.putLong(ARGS_EXPO, expositionId);
		bundle.putBoolean(ARGS_WEBVIEW, webview);

		ItemSelectionHost fragment = new ItemSelectionHost();
		fragment.setArguments(bundle);
		return fragment;
	}
}
