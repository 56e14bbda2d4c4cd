/*
 * Splash screen that shows the first usable background and screensaver image, then routes the user
 * after a one-second delay. onCreate reads expositions and the images fetched as type 1 and type 7
 * from the local database. It keeps the first image of each list whose exposition is known and has
 * not yet ended, and loads it with Glide. It then schedules navigateAfterDelay. That step sends
 * the user to login when credentials are missing, the session has expired or expositions were
 * never synced. Otherwise it starts a data sync and opens either the only exposition directly or
 * the exposition list.
 */
package com.dranomex.cemat_russia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.cemat_russia.login.LoginActivity;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.config.FeatureFlags;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.ImageDao;
import app.db2.MediaFile;
import app.db2.ParamsStore;

public class StartActivity extends BaseActivity {

    /**
     * Shared preferences instance, assigned first thing in onCreate; it supplies the desired
     * language and is passed to cachedFile to resolve image paths.
     */
    private AppPrefs session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = AppPrefs.getInstance(this);
        // Resets any stored pending action to null each time this screen is created, before
        // anything else reads it.
        session.setPendingAction(null);

        setContentView(R.layout.activity_start);

        // Any exception from the database reads or image setup is printed and swallowed, so the
        // screen still reaches the navigation step below with the layout's default views.
        try {
            DatabaseManager service = DatabaseManager.getInstance(this, apiClient.getDatabaseName());
            ExpositionDao expositionDao = new ExpositionDao(service.getDatabase(), session.getDesiredLanguage());
            HashMap<Integer, ExpoConfig> loadedExpositions = expositionDao.getExpositionsById();

            ImageDao imageDao = new ImageDao(service.getDatabase(), session.getDesiredLanguage());
            ArrayList<MediaFile> backgrounds = imageDao.getByType(1L);
            ArrayList<MediaFile> screensavers = imageDao.getByType(7L);

            ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
            ImageView screensaverImage = (ImageView) findViewById(R.id.screensaverImage);

            // Get first background
            MediaFile mBackground = null;
            MediaFile mScreensaver = null;
            Date nowDate = new Date();
            ExpoConfig exposition;
            // Keeps the first image in list order whose exposition is in the map and whose end
            // date is strictly after now. An exposition ending exactly now, or a missing one, is
            // skipped, and if nothing matches mBackground stays null and the view is hidden.
            for (MediaFile img : backgrounds) {

                // The image's exposition id is the key, narrowed to int because the map is keyed
                // by Integer; a plain Long key would never match.
                exposition = loadedExpositions.get(Long.valueOf(img.getExpositionId()).intValue());
                if (exposition == null || !exposition.getEndDate().after(nowDate))
                    continue;
                mBackground = img;
                break;
            }
            // Get first screen saver
            for (MediaFile img : screensavers) {

                exposition = loadedExpositions.get(Long.valueOf(img.getExpositionId()).intValue());
                if (exposition == null || !exposition.getEndDate().after(nowDate))
                    continue;
                mScreensaver = img;
                break;
            }

            if (mBackground != null) {
                backgroundImage.setVisibility(View.VISIBLE);
                // Glide's disk cache is turned off and the file returned by cachedFile is loaded
                // directly, with the default screen drawable shown until it arrives. centerCrop
                // fills the view and crops; the screensaver below uses fitCenter so the whole
                // image stays visible.
                RequestBuilder<Drawable> glideRequests = Glide.with(this)
                    .load(mBackground.cachedFile(this, session))
                    .placeholder(R.drawable.bkg_screen_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    ;
                glideRequests.into(backgroundImage);
            } else {
                backgroundImage.setVisibility(View.GONE);
            }

            if (mScreensaver != null) {
                screensaverImage.setVisibility(View.VISIBLE);
                RequestBuilder<Drawable> glideRequests = Glide.with(this)
                    .load(mScreensaver.cachedFile(this, session))
                    .placeholder(R.drawable.bkg_screen_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter();
                glideRequests.into(screensaverImage);
            } else
                screensaverImage.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called outside the try block so routing is scheduled even when the image setup failed.
        navigateAfterDelay();
    }

    /**
     * Posts a one-shot task to the main looper that runs after 1000 ms; the database reads and the
     * activity start all happen on the main thread inside that task.
     */
    public void navigateAfterDelay() {
        Handler handler = new Handler(Looper.getMainLooper());
        StartActivity mActivity = this;
        handler.postDelayed(() -> {
            DatabaseManager service = DatabaseManager.getInstance(mActivity, mActivity.apiClient.getDatabaseName());
            // Starts true and turns false only when the GET_EXPOSITIONS_LAST_UPDATE param exists,
            // so a failed read also sends the user to login.
            boolean expositionsNotLoaded = true;
            try {
                ParamsStore paramsStore = new ParamsStore(service.getDatabase());
                String expositionsLastUpdate = paramsStore.getString("GET_EXPOSITIONS_LAST_UPDATE", null);
                if(expositionsLastUpdate != null)
                    expositionsNotLoaded = false;
            } catch (Exception e){
                e.printStackTrace();
            }

            // Any one of these four conditions routes to login, and the return skips the sync and
            // exposition routing.
            if(mActivity.apiClient.getLogin().isEmpty() ||
                    mActivity.apiClient.getPassword().isEmpty() ||
                    mActivity.apiClient.isSessionExpired() ||
                    expositionsNotLoaded) {

                mActivity.startActivityAndFinish(LoginActivity.class);
                return;
            }
            ExpositionDao expositionDao = new ExpositionDao(service.getDatabase(), AppPrefs.getInstance(mActivity).getDesiredLanguage());
            ArrayList<ExpoConfig> activeExpositions = expositionDao.getExpositions();

            try {
                // The sync request is wrapped separately so a failure to start the service does
                // not stop navigation.
                mActivity.startService(new Intent(mActivity, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "SYNC_DATA"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exactly one exposition with the list not forced opens MainActivity for that id,
            // boxed as Long. Zero or two or more go to the list. This path starts MainActivity
            // without the CLEAR_TOP and NEW_TASK flags that startActivityAndFinish adds.
            if(activeExpositions.size() == 1 && !FeatureFlags.isExpositionListForced()) {
                Intent mainActivityIntent = new Intent(mActivity, MainActivity.class);
                mainActivityIntent.putExtra("exposition_id", Long.valueOf(activeExpositions.get(0).getId()));
                mainActivityIntent.putExtra("init_from_start", true);
                mActivity.startActivity(mainActivityIntent);
                mActivity.finish();
            } else {
                mActivity.startActivityAndFinish(ExpositionsActivity.class);
            }
        }, 1000);
    }

    /**
     * Marks the target with init_from_start, clears activities above it and starts it in a new
     * task, then finishes the splash so Back does not return here.
     */
    void startActivityAndFinish(Class clazz) {
        Intent activityIntent = new Intent(StartActivity.this, clazz);
        activityIntent.putExtra("init_from_start", true);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
        StartActivity.this.finish();
    }
}
