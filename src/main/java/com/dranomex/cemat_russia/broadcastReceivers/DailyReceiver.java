/*
 * Turns a broadcast carrying an exposition id, a program id, an HTML title and description, and a
 * time into a high-importance notification that opens MainActivity with the two ids. The HTML is
 * flattened to plain text first. The program id then fixes the notification id, which also names
 * the channel on Android 8+ and serves as the PendingIntent request code. Repeated broadcasts for
 * one program therefore replace a single notification, while different programs stack.
 */
package com.dranomex.cemat_russia.broadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;

public class DailyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing ids default to -1; the keys read here differ from the keys put on the
        // MainActivity intent below.
        long programId = intent.getLongExtra("expositionId", -1);
        long programSpeakerId = intent.getLongExtra("expoProgramId", -1);
        String notificationTitle = intent.getStringExtra("notificationTitle");
        String notificationDesc = intent.getStringExtra("notificationDesc");
        // An exception during conversion is only printed: whatever was converted before it stays
        // plain text, and the rest is shown as received.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument form,
                // which behaves the same way.
                notificationTitle = Html.fromHtml(notificationTitle, Html.FROM_HTML_MODE_LEGACY).toString();
                notificationDesc = Html.fromHtml(notificationDesc, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                notificationTitle = Html.fromHtml(notificationTitle).toString();
                notificationDesc = Html.fromHtml(notificationDesc).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults to 0 when the extra is absent; this is the timestamp shown beside the
        // notification.
        long programTimeLong = intent.getLongExtra("notificationWhen", 0);
        // The long is narrowed to int before the offset is added: program id 42 gives notification
        // id 7622, and a missing id (-1) gives 7579.
        int notificationId = ((Long) programSpeakerId).intValue() + 7580;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        String notificationChannelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One channel per notification id, for example notification_7622; on Android 8+ its
            // sound, lights and vibration govern the alert, not the builder calls below.
            notificationChannelId = "notification_" + notificationId;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, context.getResources().getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // Starts at once, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // On Android 8+ the builder must name a channel that exists, so the channel is created
            // first.
            builder = new Notification.Builder(context, notificationChannelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intentO = new Intent(context, MainActivity.class);
        intentO.putExtra("exposition_id", programId);
        intentO.putExtra("expo_program_id", programSpeakerId);
        PendingIntent contentIntent;
        // a request code per notification keeps each notification's extras apart
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            contentIntent = PendingIntent.getActivity(context, notificationId, intentO, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            contentIntent = PendingIntent.getActivity(context, notificationId, intentO, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification is removed when the user taps it to open MainActivity.
        builder.setAutoCancel(true);
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationDesc);
        builder.setWhen(programTimeLong);
        builder.setSmallIcon(R.drawable.ic_launcher_transparent);
        builder.setContentIntent(contentIntent);
        // Sound set on the builder only takes effect below Android 8, where no channel is used.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setShowWhen(true);
        mNotificationManager.notify(notificationId, builder.build());
    }
}
