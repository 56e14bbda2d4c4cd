/*
 * Works as the host of SelfRegistrationFragment. It checks the session and the exposition id,
 * loads the exposition from the session's database and adds the fragment once. It then answers the
 * fragment's calls for the session, avatar store and exposition config. Results go back to the
 * caller as RESULT_OK with a "visitorId" extra.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.form.SelfRegistrationFragment;
import app.format.DatabaseManager;
import app.session.AppSession;
import app.session.AvatarStore;
import config.AppConfig;

/**
 * Standalone self-registration screen of the registration desk. It shows SelfRegistrationFragment
 * for the exposition of the "expoId" extra; a "cart_key_full" extra edits that visitor instead of
 * registering a new one. A language change closes it (BaseActivity.changeLocale).
 */
public class SelfRegistrationActivity extends BaseActivity implements SelfRegistrationFragment.RegistrationHost {

    private ExpoConfig expo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_registration_activity);

        Toolbar toolbar = findViewById(R.id.self_registration_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // A missing extra reads as -1, so the check below treats it like any id of zero or less.
        long expoId = intent.getLongExtra("expoId", -1L);
        // Without a session or a valid id, nothing can be loaded. The return stops onCreate before
        // the database is opened.
        if (apiClient == null || expoId <= 0) {
            finish();
            return;
        }
        // The session's database name is used as the key of the database to open.
        DatabaseManager db = DatabaseManager.getInstance(this, getSessionToken());
        expo = new ExpositionDao(db.getDatabase(), language).getById(expoId);
        // The screen closes for an id that matches no stored exposition.
        if (expo == null) {
            finish();
            return;
        }

        // On recreation the fragment manager restores the fragment itself, so the fragment is only
        // added on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.self_registration_container, SelfRegistrationFragment.newInstance(expoId,
                            intent.getStringExtra("cart_key_full"), intent.getStringExtra("msg_ru"),
                            intent.getStringExtra("msg_en"), intent.getStringExtra("msg_lang3")))
                    .commit();
        }
    }

    @Override
    public AppSession getApiClient() {
        return apiClient;
    }

    @Override
    public String getSessionToken() {
        // Gives an empty string when there is no session.
        return apiClient == null ? "" : apiClient.getDatabaseName();
    }

    @Override
    public AvatarStore getAvatarStore() {
        return startupHelper;
    }

    @Override
    public AppConfig getConfig() {
        // Gives null while no exposition is loaded, for example when onCreate ended early.
        return expo == null ? null : expo.getConfig(this);
    }

    /** The e-mail belongs to a stored visitor: the caller gets its id to open its card. */
    @Override
    public void openVisitor(long i) {
        setResult(RESULT_OK, new Intent().putExtra("visitorId", i));
        finish();
    }

    @Override
    public void finishFlow() {
        finish();
    }

    @Override
    public void onVisitorUpdated(long i) {
        // Records the result without closing the screen, so the caller gets it when the screen
        // later finishes. A later call replaces the id.
        setResult(RESULT_OK, new Intent().putExtra("visitorId", i));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
