/*
 * Application class that prepares prefs and statistics at start, schedules periodic push polling,
 * and reacts to the whole process entering the foreground or background. Foreground broadcasts
 * "ENTER_FOREGROUND" within the app, reconnects chat and records a stat event; background
 * disconnects chat, records an event and flushes statistics.
 */
package com.dranomex.cemat_russia;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dranomex.cemat_russia.workers.GetPushesWorker;

import java.util.concurrent.TimeUnit;

import app.format.AppPrefs;
import app.format.ChatManager;
import app.format.StatManager;

import logging.Logger;

public class DranomexApplication extends Application implements LifecycleObserver {
    @Override
    public void onCreate() {
        super.onCreate();
        // Opened first, so callers without a Context (the communicator of the sign-in) reach the settings
        AppPrefs.getInstance(this);
        // Initialized before the lifecycle observer is added, since both callbacks use
        // StatManager.getInstance().
        StatManager.init(this);
        // New messages of the server become notifications (GetPushesWorker), kept scheduled across starts.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("GetPushesWorker", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(GetPushesWorker.class, 15, TimeUnit.MINUTES).build());
        // onResume is the foreground side and onPause the background side of the whole process.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                Logger.log("DranomexApplication", "onResume");

                Intent intent = new Intent("com.dranomex.cemat_russia.service.service-expodatapi-backbroadcast");
                intent.putExtra("COMMAND_NAME", "ENTER_FOREGROUND");
                // setPackage limits delivery to receivers in this app's own package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);


                ChatManager chatManager = ChatManager.getInstance();
                // Either manager may be absent, so each call is skipped when its getInstance()
                // returns null.
                if(chatManager!=null) {
                    chatManager.reconnectIfDisconnected();
                }
                StatManager statManager = StatManager.getInstance();
                if(statManager!=null) {
                    statManager.addEvent("APP", "foreground", null, null);
                }
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {

                Logger.log("DranomexApplication", "onPause");

                ChatManager chatManager = ChatManager.getInstance();
                if(chatManager!=null) {
                    // Chat stays disconnected while no part of the app is in the foreground; the
                    // next onResume reconnects it.
                    chatManager.disconnect();
                }
                StatManager statManager = StatManager.getInstance();
                if(statManager!=null) {
                    statManager.addEvent("APP", "background", null, null);
                    // The flush comes after the background event is recorded.
                    statManager.flush();
                }
            }
        });
    }
}
