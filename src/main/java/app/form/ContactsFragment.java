/*
 * Shows an exposition's localized contact information as HTML inside a WebView. The exposition id
 * travels in the fragment arguments set by newInstance. onAttach resolves the host activity and
 * its database manager, and onCreateView inflates the WebView. onViewCreated then reads the
 * exposition and loads its HTML, so both the database manager and the WebView must already exist
 * at that point. Web links open in an external app and tel/mailto links go to the system, while
 * onResume and onStop switch the action bar title between the exposition's short name and the
 * contacts page title.
 */
package app.form;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

import config.AppConfig;
import config.AppointmentType;
import config.ConfigItem;
import config.Language;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.main.MainFragmentInterface;

import app.expo.screens.TrackedFragment2;

public class ContactsFragment extends TrackedFragment2 {


    private WebView webView;
    private MainFragmentInterface host;
    private DatabaseManager serviceFactory;
    private ExpoConfig exposition;

    private View rootView;
    private Context context;

   private void loadExpositionPage()
    {
        loadExpositionHtml();

    }

    /**
     * The id is kept in the arguments Bundle under "expositionId", the key loadExpositionHtml
     * reads back; arguments are restored when Android re-creates the fragment, while constructor
     * parameters would be lost.
     */
    public static ContactsFragment newInstance(long expositionId) {


        Bundle args = new Bundle();

        args.putLong("expositionId", expositionId);
        ContactsFragment fragment = new ContactsFragment();
        fragment.setArguments(args);


        return fragment;
    }


    /// <summary>
    /// Loads the exposition html.
    /// </summary>
    private void loadExpositionHtml() {
        try {

            BaseBundle args = getArguments();
            // Without arguments the method returns before any setup, so the WebView stays blank
            // and the link handling is never installed.
            if (args == null)
                return;
            // getLong yields 0 when the key is absent.
            long expositionId = args.getLong("expositionId");

            // The DAO is bound to the preferred language stored in the app preferences.
            ExpositionDao expositionQuery = new ExpositionDao(serviceFactory.getDatabase(), AppPrefs.getInstance(context).getDesiredLanguage());

            // These inherited fields tag the screen as the contacts page of this exposition.
            sessionKey = AppointmentType.PAGECONTACTS.name();

            fromId = expositionId;

            // Kept in a field so onResume can show the exposition's short name; any exception on
            // the way lands in the catch below and leaves the page empty.
            exposition  = expositionQuery.getById(expositionId);

            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // If the URL is a valid link, open it in external app (Browser)
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url != null && (url.startsWith("tel:") || url.startsWith("mailto:"))) { // otherwise allow the OS to handle it

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // This branch starts the intent through the fragment, while the http/https
                        // branch uses the WebView's context.
                        startActivity(intent);

                        return true;
                    }
                    return false;
                }
            });

            // Encoded "&quot;" entities are turned back into quote characters before loading. The
            // HTML is then passed as base64, so characters such as '#' or '%' in the markup are
            // not read as URL syntax. The UTF-8 bytes match the declared charset.
            String encoded = exposition.localizeContactInfo(AppPrefs.getInstance(context)).replaceAll("&quot;", "\"");

            //вставляем
            webView.loadData(Base64.encodeToString(encoded.getBytes("UTF-8"), Base64.DEFAULT), "text/html; charset=utf-8", "base64");


        } catch (Exception e) {
            // All failures, including a null exposition or an unsupported encoding, are only
            // logged.
            e.printStackTrace();

        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        try {

            // The cast fails unless the activity implements MainFragmentInterface, and it is
            // rethrown with a clearer message.
            host = (MainFragmentInterface) context;
            // The database manager is selected by the database name that the host reports.
            serviceFactory = DatabaseManager.getInstance(context, host.getDatabaseName());

        } catch (java.lang.ClassCastException e) {
            // The container Activity must implement
            // MainFragmentInterface
            throw new ClassCastException(this.context.toString()
                    + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The layout is inflated only once, so later calls return the same view and the same
        // WebView.
        if(rootView==null) {


            rootView = inflater.inflate(R.layout.fragment_exposition_webview, container, false);
            webView = rootView.findViewById(R.id.webView);

        }

        return rootView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // The context is cleared on detach, so code that runs after detach sees null here.
        context = null;
        host = null;


    }

    @Override
    public void onResume() {
        super.onResume();

        // Change title on ActionBar
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {


            // The title is cleared first; a custom action bar view is shown if one exists, and
            // otherwise the exposition's short name becomes the title.
            actionBar.setTitle(null);

            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            else if (exposition != null)
                actionBar.setTitle(exposition.localizeShortName(AppPrefs.getInstance(context)));


        }
    }
    @Override
    public void onStop() {
        super.onStop();

        // Change title on ActionBar
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();

        //Hide main search icon
        if (actionBar != null && actionBar.getCustomView() != null)
            actionBar.getCustomView().setVisibility(View.GONE);

        // When the host supplies an AppConfig, the contacts title comes from its PAGECONTACTS
        // interface string in the context's language; otherwise the string resource is used.
        AppConfig pageRegistry = this.host.getAppConfig();
        if(pageRegistry!=null)
            actionBar.setTitle(pageRegistry.getInterfaceStrings().get(AppointmentType.PAGECONTACTS).get(Language.fromContext(this.context), context));
        else
            actionBar.setTitle(getResources().getString(R.string.title_contacts));



        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading waits until here because webView is assigned in onCreateView.
        loadExpositionPage();

    }

}
