/*
 * Routes the form adapter's listener calls to the owning SelfRegistrationFragment, reading and
 * writing its package-visible fields: host, expo, dialog, adapter and context. An apply from the
 * adapter goes to verifyEmail. An avatar tap opens a camera-or-library chooser. A field tap opens
 * a picker dialog, and closing it rebuilds the visible fields.
 */
package app.form;

import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dranomex.cemat_russia.BaseActivity;
import com.dranomex.cemat_russia.ProfileFormAdapter;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.login.LoginActivity;

import java.util.ArrayList;

import app.session.AppSession;

import app.db2.ExpoConfig;
import app.db2.ScanItem;
import app.expo.screens.ItemPickerDialog;
import app.format.AppPrefs;

/**
 * Holds no state of its own besides the fragment and prefs, so each call reads the fragment's
 * fields at call time.
 */
class FormCallbacks implements ProfileFormAdapter.FormListener {

    private final AppPrefs prefs;
    private final SelfRegistrationFragment fragment;

    FormCallbacks(SelfRegistrationFragment fragment, AppPrefs prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    @Override
    public AppSession getProfile() {
        // Reads host at call time; host is set in the fragment's onAttach and cleared in onDetach.
        return fragment.host.getApiClient();
    }

    @Override
    public ExpoConfig getAvatar() {
        return fragment.expo;
    }

    @Override
    public void onApplyFilter(ArrayList arrayList) {
        fragment.verifyEmail(arrayList);
    }

    @Override
    public void onAvatarClick() {
        // Closes any alert the fragment is showing, so only one dialog is open at a time.
        if (fragment.dialog != null) {
            fragment.dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);

        builder.setItems(
                new String[]{fragment.getResources().getString(R.string.select_camera), fragment.getResources().getString(R.string.select_library)}, (dialog, i) -> {
                    // The position matches the item array above: 0 is the camera entry, 1 the
                    // library entry.
                    switch (i) {
                        case 0:
                            fragment.takePhoto();
                            break;
                        case 1:
                            fragment.pickFromGallery();
                            break;
                    }
                });
        // Calls fragment.dialog explicitly because the lambda's own parameter is also named
        // dialog.
        builder.setNegativeButton(R.string.cancel, (dialog, i) -> {
            fragment.dialog.dismiss();
        });
        // Stored on the fragment so its later dismiss calls and onPause can close this chooser.
        fragment.dialog = builder.show();
    }

    @Override
    public void setupSpinner(Spinner input) {
        FragmentActivity activity = fragment.getActivity();
        // Only a BaseActivity host gets the language list; any other host leaves the spinner as it
        // is.
        if (activity instanceof BaseActivity) {
            LoginActivity.populateLanguageSpinner((BaseActivity) activity, input);
        }
    }

    @Override
    public void onFieldClick(ScanItem scanItem) {
        // The picker gets the fragment's arguments and the tapped field; its callback rebuilds the
        // visible fields so a new selection shows.
        ItemPickerDialog.newInstance(fragment.getArguments(), scanItem, () -> fragment.adapter.rebuildVisibleFields())
                .show(fragment.getChildFragmentManager(),"selectSearchDialogFragment");
    }
}
