/*
 * Shows an exposition's contact information as HTML in a WebView. onAttach gets the database
 * manager from the host, and on activity creation or after a completed sync bindWebView loads the
 * exposition by the id in the arguments, sets up link handling and loads the localized contact
 * HTML. While resumed the fragment hides the action bar's custom view and shows a contacts title;
 * onPause restores the custom view or falls back to the exposition's short name. mExposition is
 * shared by these steps and is set only by bindWebView.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.dialogs.ChatMsgListDialogFragment;
import com.dranomex.cemat_russia.menu.InterfaceLanguage;
import com.dranomex.cemat_russia.menu.InterfaceSettings;
import com.dranomex.cemat_russia.menu.InterfaceString;
import com.dranomex.cemat_russia.menu.MainMenuItemType;
import com.dranomex.cemat_russia.providers.Exposition;
import com.dranomex.cemat_russia.providers.ExpositionProvider;
import com.dranomex.cemat_russia.utils.AuxManager;
import com.dranomex.cemat_russia.utils.DatabaseManager;

public class OrgContactsFragment extends Fragment {

    private static final String LOG_TAG = "OrgContactsFragment";

    public static final String EXPOSITION_ID_BUNDLE_KEY = "expositionId";

    private Context mContext;

    private ExpositionFragment.MainFragmentInterface mCallbackListener;

    private DatabaseManager mDatabaseManager;

    private View mView;

    private WebView mWebView;

    private Exposition mExposition;

    /**
     * The id travels in the arguments under EXPOSITION_ID_BUNDLE_KEY, which bindWebView reads
     * back.
     */
    public static OrgContactsFragment newInstance(long expositionId) {
        OrgContactsFragment fragment = new OrgContactsFragment();

        Bundle args = new Bundle();
        args.putLong(EXPOSITION_ID_BUNDLE_KEY, expositionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its WebView are inflated once and reused on later calls, so the loaded page
        // stays with them.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_org_contacts_webview, container, false);
            mWebView = (WebView) mView.findViewById(R.id.webView);
        }

        return mView;
    }

    /**
     * Relies on mExposition having been loaded by bindWebView; the dialog receives the exposition
     * id under "EXPO_ID" and is shown through this fragment's child manager.
     */
    public void showNotifications() {
        Bundle bundle = new Bundle();
        bundle.putLong("EXPO_ID", mExposition.getId());
        ChatMsgListDialogFragment chatMsgListDialogFragment = ChatMsgListDialogFragment.newInstance(bundle);
        chatMsgListDialogFragment.show(getChildFragmentManager(), "chatMsgListDialogFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be MainActivity.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.GONE);
            }
        }

        // The localized PAGECONTACTS string from the interface settings wins; the bundled resource
        // string is used only when no settings are available.
        InterfaceSettings interfaceSettings = mCallbackListener.getInterfaceSettings();
        if (interfaceSettings != null) {
            String actionBarTitle = ((InterfaceString) interfaceSettings.getInterfaceStrings().get(MainMenuItemType.PAGECONTACTS))
                    .get(InterfaceLanguage.initFromContext(mContext), mContext);
            actionBar.setTitle(actionBarTitle);
        } else {
            actionBar.setTitle(this.getResources().getString(R.string.main_menu_item_org_contacts));
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: the custom view becomes visible again, and when there is none the title
        // becomes the exposition's short name, which needs mExposition to be loaded.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
            if (actionBar.getCustomView() != null) {
                actionBar.getCustomView().setVisibility(View.VISIBLE);
            } else {
                actionBar.setTitle(mExposition.getShortNameLocalized(AuxManager.getInstance(mContext)));
            }
        }
    }

    private void bindWebView() {
        try {
            Bundle args = getArguments();
            if (args == null) {
                return;
            }

            // getLong yields 0 when the key is missing.
            long expositionId = args.getLong(EXPOSITION_ID_BUNDLE_KEY);

            ExpositionProvider expositionProvider = new ExpositionProvider(mDatabaseManager.getDb(),
                    AuxManager.getInstance(mContext).getDesiredLanguage());
            mExposition = expositionProvider.select(expositionId);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Web links go to an external app via ACTION_VIEW, and tel: and mailto: links
                    // to whichever app handles them; returning true keeps the WebView from loading
                    // them itself, while false for any other scheme lets the WebView handle it.
                    if (url != null && (
                           (url.startsWith("http://"))
                        || (url.startsWith("https://"))
                    )) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else if (url != null && (
                            (url.startsWith("tel:"))
                                    || (url.startsWith("mailto:"))
                    )) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }
                    return false;
                }
            });

            String description = mExposition.getContactInfoLocalized(AuxManager.getInstance(mContext))
                    .replaceAll("&quot;", "\"");

            // Loading the UTF-8 bytes as Base64 keeps characters such as '#' and '%' from being
            // read as URL syntax by loadData, and the charset in the MIME type keeps non-Latin
            // text intact.
            String html = Base64.encodeToString(description.getBytes("UTF-8"), Base64.DEFAULT);

            mWebView.loadData(html, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First binding happens here, after onAttach has set the database manager.
        bindSelectedMode();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContext = context;

        try {
            // The host activity must implement MainFragmentInterface; a failed cast is rethrown
            // with a message naming the context.
            mCallbackListener = (ExpositionFragment.MainFragmentInterface) context;

            mDatabaseManager = DatabaseManager.getInstance(
                    mContext,
                    mCallbackListener.getUserGUID()
            );
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement MainFragmentInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
        mCallbackListener = null;
    }

    /**
     * Rebinds the contacts view when synchronization is completed.
     * It should only be executed if fragment is added
     */
    public void onSyncCompleted() {
        if (!isAdded()) {
            return;
        }

        bindSelectedMode();
    }

    /**
     * Single entry point for binding, used on first creation and again after a sync.
     */
    private void bindSelectedMode() {
        bindWebView();
    }
}
