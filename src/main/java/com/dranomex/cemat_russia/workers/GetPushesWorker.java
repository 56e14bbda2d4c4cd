package com.dranomex.cemat_russia.workers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.utils.DranomexHelper;

import app.db2.ChatMessageDao;
import app.db2.Person;
import app.format.AppPrefs;
import app.format.DatabaseManager;
import app.session.AppSession;
import app.session.AvatarStore;
import sync.SyncDataProcessor;

import java.util.ArrayList;

public class GetPushesWorker extends Worker {
    private Context mContext;

    public GetPushesWorker(Context context, WorkerParameters params) {
        super(context, params);

        mContext = context;
    }

    /**
     * Posts one system notification per unread chat message found in the database, then forces a
     * WAL checkpoint; returns early without the checkpoint when nothing is unread.
     */
    public void processNotifications(Context context, SQLiteDatabase db, String language) {
        //Check for new chat messages
        ChatMessageDao cmp = new ChatMessageDao(db, language);
        ArrayList<Person> notifications = cmp.selectUnreadNotifications();
        if (notifications.size() == 0) {
            return;
        }
        //Create notifications
        for (Person chat_msg : notifications) {
            // The message's notification id serves both as the notify id and in the channel id, so
            // a repeated id replaces the earlier notification.
            int push_id = (int) chat_msg.getId() + 7580758;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later each message gets its own channel; recreating an existing channel
                // id does not change its settings once the user has seen it.
                String channel_id = "notification_" + push_id;
                NotificationChannel channel = new NotificationChannel(channel_id, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{500});
                AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), att);
                notificationManager.createNotificationChannel(channel);
                mBuilder = new Notification.Builder(context, channel_id);
            } else {
                mBuilder = new Notification.Builder(context);
            }

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("exposition_id", chat_msg.getExpoId());
            intent.putExtra("chat_msg_id", chat_msg.getId());

            // CLEAR_TOP with SINGLE_TOP lets a running MainActivity receive the extras through
            // onNewIntent instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntentWithParentStack(intent);

            PendingIntent resultPendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code is always zero, so with FLAG_UPDATE_CURRENT every notification
                // shares one PendingIntent and the last message's extras win for all of them.
                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mBuilder.setAutoCancel(true);

            //Use FullName, Time, Message

            mBuilder.setContentTitle(chat_msg.getFullName());
            mBuilder.setContentText(chat_msg.getMessage());
            mBuilder.setWhen(chat_msg.getSent());

            mBuilder.setSmallIcon(R.drawable.ic_stat_logo_symbol);
            mBuilder.setContentIntent(resultPendingIntent);
            // Sound set here only matters before O; from O on the channel's sound is used.
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mBuilder.setShowWhen(true);
            notificationManager.notify(push_id, mBuilder.build());

            DranomexHelper.logVerbose("LOG_TAG", "ChatMsg read was" + chat_msg.getRead() + ", and now: 1");
        }
        try {
            // A full checkpoint copies the WAL into the main database file so the data written
            // above is persisted there; the returned counts are read but not used.
            Cursor cursor = db.rawQuery("pragma wal_checkpoint(full);", null);
            if ((cursor != null) && cursor.moveToFirst()) {
                int log = cursor.getInt(0);
                int pages = cursor.getInt(1);
                int checkpointedPages = cursor.getInt(2);
            }
            if(cursor!=null){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Result doWork() {
        DranomexHelper.logVerbose("GetPushesWorker", "BACKGROUND WORK");

        try {
            String language = AppPrefs.getInstance(mContext).getDesiredLanguage();

            AvatarStore upm = new AvatarStore(mContext);
            upm.load();

            String userGuid = AppSession.getInstance().getUserGuid();
            String userLogin = AppSession.getInstance().getLogin();
            String userPass = AppSession.getInstance().getPassword();
            if (TextUtils.isEmpty(userGuid) || TextUtils.isEmpty(userLogin) || TextUtils.isEmpty(userPass)) {
                return Result.failure();
            }

            // The database is chosen per user, so the GUID must be loaded before it is opened.
            DatabaseManager dbManager = DatabaseManager.getInstance(mContext, userGuid);
            BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
            communicator.initialize(mContext);

            // Fetch must precede processNotifications, which only sees messages already stored
            // locally.
            SyncDataProcessor.getChatMsg(language, communicator, dbManager.getDb());
            processNotifications(mContext, dbManager.getDb(), language);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
        return Result.success();
    }
}
