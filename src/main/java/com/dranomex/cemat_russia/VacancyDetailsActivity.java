/*
 * Opens one programme item of an exposition and shows it in a VacancyDetailsFragment. onCreate
 * reads the two ids and loads the exposition and the item from the session's database. It then
 * gives the fragment a listener that exposes the item and handles favourite toggles. A toggle
 * updates the item, writes or deletes the favourite row, and asks ServiceDranomexApi to upload. Of
 * the MainFragmentInterface calls, only the database name, session, config and exposition return
 * values; the others do nothing.
 */
package com.dranomex.cemat_russia;

import app.main.MainFragmentInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.db2.ExpoConfig;
import app.db2.ExpoProgramDao;
import app.db2.ExpositionDao;
import app.db2.FavProgram;
import app.db2.FavProgramDao;
import app.db2.MediaFile;
import app.db2.Session;
import app.expo.screens.ExpoTourDialog;
import app.form.VacancyDetailsFragment;
import app.format.DatabaseManager;
import app.session.AppSession;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import config.AppConfig;
import config.AppointmentType;

/**
 * Shows one vacancy (a programme item) of the company card in VacancyDetailsFragment. Extras:
 * "expo_program_item_id" and "exposition_id". A changed favourite answers RESULT_OK so that the
 * caller reloads its list.
 */
public class VacancyDetailsActivity extends BaseActivity implements MainFragmentInterface {

    private DatabaseManager dbHelper;
    private ExpoConfig expo;
    private Session vacancy;
    private long expoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacancy_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        // A missing intent or extra gives -1, which matches no stored row.
        long itemId = intent != null ? intent.getLongExtra("expo_program_item_id", -1L) : -1L;
        expoId = intent != null ? intent.getLongExtra("exposition_id", -1L) : -1L;

        dbHelper = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
        // The exposition may be null. getAppConfig allows for that.
        expo = new ExpositionDao(dbHelper.getDatabase(), language).getById(expoId);
        // The item is looked up within the given exposition, not by its id alone.
        vacancy = new ExpoProgramDao(dbHelper.getDatabase(), language).getById(itemId, expoId);
        // The screen closes when there is no item, before any fragment is added.
        if (vacancy == null) {
            finish();
            return;
        }

        VacancyDetailsFragment fragment = VacancyDetailsFragment.newInstance(new ExpoTourDialog.ProgramItemListener() {
            @Override
            public Session getExpoProgram() {
                return vacancy;
            }

            @Override
            public void setConfirmed(boolean isChecked) {
                // Updates the item that the fragment reads through getExpoProgram, so the new
                // state shows without a reload.
                vacancy.setFavorite(expoId, isChecked);
                FavProgramDao favProgramDao = new FavProgramDao(dbHelper.getDatabase(), language);
                // The favourite row is keyed by exposition id and item id. Checking saves the row
                // and unchecking deletes it.
                if (isChecked)
                    favProgramDao.save(new FavProgram(expoId, vacancy.getItemId()));
                else
                    favProgramDao.remove(expoId, vacancy.getItemId());
                // A failed service start is only printed. The local change stays stored.
                try {
                    startService(new Intent(VacancyDetailsActivity.this, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "UPLOAD_DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void reload() {
                // Only sets the result and does not close the screen. The caller sees RESULT_OK
                // whenever this screen finishes.
                setResult(RESULT_OK);
            }

            @Override
            public long getId() {
                return getCurrentUserId();
            }
        });
        // The fragment is replaced on every creation, recreation included, so it always gets a
        // listener bound to this activity's fields.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every close of this screen, including the early finish calls, so each exit
        // fades.
        MeetExtActivity.applyFadeTransition(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item counts as handled. Only Home closes the screen.
        return true;
    }

    @Override
    public String getDatabaseName() {
        // With no session the screen closes and an empty name is returned.
        if (apiClient == null) {
            finish();
            return "";
        }
        return apiClient.getDatabaseName();
    }

    @Override
    public AppSession getSession() {
        return apiClient;
    }

    @Override
    public AppConfig getAppConfig() {
        return expo != null ? expo.getConfig(this) : null;
    }

    @Override
    public ExpoConfig getExposition() {
        return expo;
    }

    /**
     * This screen has its own toolbar and shows a single fragment, so the navigation, menu and
     * media calls have no effect here.
     */
    @Override
    public void selectItem(boolean fromMenu, AppointmentType item) {
    }

    @Override
    public void setCurrentMenuItem(AppointmentType item) {
    }

    @Override
    public void showBackButton(boolean visible) {
    }

    @Override
    public void setToolbarVisible(boolean visible) {
    }

    @Override
    public void setNavigationVisible(boolean visible) {
    }

    @Override
    public void showRestrictedMessage() {
    }

    @Override
    public void showFragment(Fragment fragment) {
    }

    @Override
    public void openMedia(MediaFile mediaFile) {
    }
}
