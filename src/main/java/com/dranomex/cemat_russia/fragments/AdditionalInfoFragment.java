/*
 * Shows one of six localized HTML information pages for an exposition in a WebView inside a
 * fragment. The exposition id and page index come from the argument bundle built by newInstance.
 * onAttach takes the host activity as the callback and the database source, and onCreateView
 * inflates the WebView once. onActivityCreated and onSyncCompleted both load the page through
 * bindSelectedMode. The same index picks the action bar title in onResume, which hides the bar's
 * custom view; onPause shows that view again or puts back the exposition's short name. Web, phone
 * and mail links in the page are handed to other apps instead of opening in place.
 */
package com.dranomex.cemat_russia.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

public class AdditionalInfoFragment extends Fragment {

    private static final String LOG_TAG = "AdditionalInfoFragment";
    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";
    public static final String INDEX_BUNDLE_KEY = "index";

    private Context mContext;

    /**
     * Kept as a field so later onCreateView calls return the already inflated view, with the same
     * WebView, instead of inflating again.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private View mView;
    /**
     * The host activity, set in onAttach and cleared in onDetach; onResume reads interface
     * settings from it, so it needs the fragment to be attached.
     */
    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private DatabaseManager mDatabaseManager;
    /**
     * Filled by bindWebView and read by onPause to restore the bar title; it stays null until a
     * load succeeds.
     */
    private Exposition mExposition;
    private WebView mWebView;

    /**
     * Packs the arguments that onResume and bindWebView read back; an index of 2 to 6 picks the
     * numbered page, and 1 or any other value picks the first page.
     */
    public static AdditionalInfoFragment newInstance(long expositionId, int index) {
        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        args.putInt(INDEX_BUNDLE_KEY, index);
        AdditionalInfoFragment fragment = new AdditionalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AdditionalInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mView == null) {
            // Inflated only once; the cached WebView is the one bindWebView fills.
            mView = inflater.inflate(R.layout.fragment_additional_info, container, false);
            mWebView = (WebView) mView.findViewById(R.id.webView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.GONE);
        }
        InterfaceSettings iSet = mCallbackListener.getInterfaceSettings();
        Bundle bundle = getArguments();

        // Without interface settings or arguments, the title falls back to a fixed string
        // resource.
        if (iSet == null || bundle == null) {
            String title = getResources().getString(R.string.main_menu_item_novelties);
            actionBar.setTitle(title);
        } else {
            String title;
            int index = bundle.getInt(INDEX_BUNDLE_KEY);
            // Example: index 4 reads the PAGEINFO_4 string in the language found from the context,
            // while index 1, 0 or 9 all fall to PAGEINFO, matching the page bindWebView loads for
            // the same index.
            switch (index) {
                case 2:
                    title = ((InterfaceString) iSet.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_2)).get(InterfaceLanguage.initFromContext(mContext), mContext);
                    break;
                case 3:
                    title = ((InterfaceString) iSet.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_3)).get(InterfaceLanguage.initFromContext(mContext), mContext);
                    break;
                case 4:
                    title = ((InterfaceString) iSet.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_4)).get(InterfaceLanguage.initFromContext(mContext), mContext);
                    break;
                case 5:
                    title = ((InterfaceString) iSet.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_5)).get(InterfaceLanguage.initFromContext(mContext), mContext);
                    break;
                case 6:
                    title = ((InterfaceString) iSet.getInterfaceStrings().get(MainMenuItemType.PAGEINFO_6)).get(InterfaceLanguage.initFromContext(mContext), mContext);
                    break;
                case 1:
                default:
                    title = ((InterfaceString) iSet.getInterfaceStrings().get(MainMenuItemType.PAGEINFO)).get(InterfaceLanguage.initFromContext(mContext), mContext);
                    break;
            }
            actionBar.setTitle(title);
        }
        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Clears the page title first so that only the custom view shows when one exists;
            // otherwise the exposition short name replaces it, and with no loaded exposition the
            // title stays empty.
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null)
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            else if (mExposition != null)
                actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
        }
    }

    private void bindWebView() {
        try {
            Bundle args = getArguments();
            if (args == null) return;

            //получаем входящие параметры (мероприятие)
            long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);
            int index = args.getInt(INDEX_BUNDLE_KEY);

            // The exposition is read again on each bind, so a call after sync picks up changed
            // content.
            ExpositionProvider provider = new ExpositionProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
            AuxManager auxManager = AuxManager.getInstance(mContext);
            mExposition = provider.select(expositionId);

            WebSettings settings = mWebView.getSettings();
            // JavaScript and automatic image loading are switched on for the stored HTML.
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = false;
                    // Web links open in an external activity; returning true keeps the WebView
                    // from loading them itself.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        result = true;
                    } else if (url != null && (url.startsWith("tel:") || url.startsWith("mailto:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        result = true;
                    }

                    // Any other scheme returns false and loads inside the WebView.
                    return result;
                }
            });

            String html;
            switch (index) {
                case 2:
                    html = mExposition.getAdditionalInfo2Localized(auxManager);
                    break;
                case 3:
                    html = mExposition.getAdditionalInfo3Localized(auxManager);
                    break;
                case 4:
                    html = mExposition.getAdditionalInfo4Localized(auxManager);
                    break;
                case 5:
                    html = mExposition.getAdditionalInfo5Localized(auxManager);
                    break;
                case 6:
                    html = mExposition.getAdditionalInfo6Localized(auxManager);
                    break;
                case 1:
                default:
                    html = mExposition.getAdditionalInfoLocalized(auxManager);
                    break;
            }

            // Entity-escaped double quotes in the stored HTML are turned back into literal quotes
            // before loading.
            html = html.replaceAll("&quot;", "\"");

            // Passing the UTF-8 bytes as base64 keeps loadData from reading non-ASCII text, or
            // characters such as '#' or '%', as URL syntax.
            String base64 = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
            mWebView.loadData(base64, "text/html; charset=utf-8", "base64");

        } catch (Exception e) {
            // Any failure, such as a missing exposition or null HTML for the chosen page, is only
            // printed, and the WebView keeps what it showed before.
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By now onAttach has set the database manager and onCreateView has set the WebView, and
        // bindWebView needs both.
        bindSelectedMode();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        try {
            // The host must implement MainFragmentInterface; the database is opened for the user
            // GUID that the host supplies.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;
            mDatabaseManager = DatabaseManager.getInstance(context, mCallbackListener.getUserGUID());
        } catch (ClassCastException e) {
            // Rethrown with a message that names the context that failed the cast.
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to the activity; onSyncCompleted
        // checks isAdded before it uses them.
        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Перерисовывает форму после завершения синхронизации,
     * если фрагмент добавлен
     */
    public void onSyncCompleted() {

        // Skips the reload when the fragment is not attached, because the context and callback are
        // null then.
        if (!isAdded()) return;
        bindSelectedMode();
    }

    /**
     * Метод отрисовки формы
     */
    private void bindSelectedMode() {
        bindWebView();
    }

}
