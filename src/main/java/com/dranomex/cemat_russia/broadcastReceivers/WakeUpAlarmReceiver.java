/*
 * Reacts to device boot by reopening the app's database and re-registering a reminder for every
 * favorite session. The language preference and the session's database name decide which data
 * ExpoProgramDao reads, and each favorite then goes through ReminderScheduler.updateReminder.
 */
package com.dranomex.cemat_russia.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;

import java.util.Collection;

import app.form.ReminderScheduler;

import app.db2.ExpoProgramDao;
import app.db2.Session;

import app.format.AppPrefs;
import app.format.DatabaseManager;

import app.session.AppSession;
import app.session.AvatarStore;

public class WakeUpAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a missing one, is ignored.
        if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) return;
        Constraints.Builder Builder = new Constraints.Builder();
        Builder.setRequiredNetworkType(NetworkType.CONNECTED).setRequiredNetworkType(NetworkType.NOT_ROAMING);
        Builder.build();
        // Everything runs in one try, so an exception prints its trace and stops the loop, leaving
        // later favorites unscheduled.
        try {
            String locale = AppPrefs.getInstance(context).getDesiredLanguage();
            new AvatarStore(context).load();
            DatabaseManager dbManager= DatabaseManager.getInstance(context, AppSession.getInstance().getDatabaseName());
            ExpoProgramDao dao = new ExpoProgramDao(dbManager.getDatabase(), locale);
            // getFavoriteItems returns a map; only its values are used, cast unchecked to Session.
            for (Session session : (Collection<Session>) dao.getFavoriteItems().values()) {
                ReminderScheduler.updateReminder(context, dao, session, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
