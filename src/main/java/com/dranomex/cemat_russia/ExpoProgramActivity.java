/*
 * Shows one exposition's map fragment. onCreate reads "expoId" and "showLayoutFirst" from the
 * intent, loads the exposition and sets the title, and finishes early when the id or the
 * exposition is missing; each onResume shows the fragment in the container.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.form.ExpositionMapFragment;

import app.db2.ExpoConfig;
import app.db2.ExpositionDao;

import app.format.DatabaseManager;

public class ExpoProgramActivity  extends BaseActivity {
    private ExpoConfig expo;
    private FrameLayout fragmentContainer;
    ExpositionMapFragment meetFragment;
    private Long expoId = null;
    private boolean showLayoutFirst =false;

    /**
     * The fragment is built once, from the exposition's scheme border and pointer; later resumes
     * reuse it through MeetExtActivity.showFragment.
     */
    private void showMeetFragment(){

        if (meetFragment == null) {
            ExpoConfig.Scheme scheme = expo.getSchemeBorders(this);
            meetFragment = ExpositionMapFragment.newInstance(expoId, showLayoutFirst, null, -1L, scheme.border, scheme.pointer, null, null);
        }
        MeetExtActivity.showFragment(getSupportFragmentManager(), fragmentContainer, meetFragment, false);
    }
    @Override
    public void finish() {
        super.finish();
        // The fade is applied right after finish so it replaces the default exit animation.
        MeetExtActivity.applyFadeTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expo_program);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        Intent intent = getIntent();
        if(intent!=null)
        {
            // A missing extra yields -1, which the check below turns into an immediate finish.
            expoId = intent.getLongExtra("expoId", -1);
            showLayoutFirst = intent.getBooleanExtra("showLayoutFirst",false);
        }
        if(expoId<0){
            finish();
            return;
        }
        DatabaseManager sessionManager = DatabaseManager.getInstance(ExpoProgramActivity.this, apiClient.getDatabaseName());
        ExpositionDao expoDao = new ExpositionDao(sessionManager.getDatabase(), language);

        expo = expoDao.getById(expoId);
        // An id with no stored exposition also ends the screen before the title or the container
        // is set.
        if(expo==null){
            finish();
            return;
        }

        if(ab!=null) {
            ab.setTitle(expo.localizeName(prefs));
            ab.setDisplayHomeAsUpEnabled(true);

        }

        // Assigned last; onResume relies on it through showMeetFragment.
        fragmentContainer = findViewById(R.id.fragment_container);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        // Every menu item counts as handled; only home finishes.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMeetFragment();
    }
}
