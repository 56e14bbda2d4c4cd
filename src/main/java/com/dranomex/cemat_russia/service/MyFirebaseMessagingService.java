/*
 * Turns incoming push messages into system notifications whose tap target depends on the message's
 * click_action data field, and stores refreshed push tokens in app preferences. onMessageReceived
 * drops support messages when support is enabled in preferences. It derives a notification id and,
 * on Android O and later, creates a dedicated high-importance channel for that id. It then picks a
 * pending intent and posts the notification. An UPDATE_DATA message starts ServiceDranomexApi with
 * the SYNC_DATA_NO_TIMEOUT command, which maps to a SyncDataProcessor, and posts no notification.
 * Any exception inside either callback is printed and swallowed, so a malformed message simply
 * yields no notification.
 */
package com.dranomex.cemat_russia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.dranomex.cemat_russia.MainActivity;
import com.dranomex.cemat_russia.R;
import com.dranomex.cemat_russia.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import compat.ChannelCompat;
import compat.BuilderCompat;

import sync.MainInterface;
import sync.NotificationSetup;

import app.format.AppPrefs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {

            remoteMessage.getData();

            String click_action = remoteMessage.getData().get("click_action");

            // Support messages are shown only while support is not enabled in the app preferences;
            // otherwise the method returns before building anything.
            if("OPEN_SUPPORT".equalsIgnoreCase(click_action)){
                if(AppPrefs.getInstance(getApplicationContext()).isSupportEnabled()) {
                    return;
                }
            }

            String url = remoteMessage.getData().get("url");
            String expo_id = remoteMessage.getData().get("expo_id");
            String idObject = remoteMessage.getData().get("id");
            String hashObject;
            int notificationId;

            Integer integer1 = remoteMessage.hashCode();
            // Support messages always use the fixed value 1001, so each new one replaces the
            // previous support notification. Other messages use the message object's hash code, so
            // each usually gets its own slot.
            hashObject = "OPEN_SUPPORT".equalsIgnoreCase(click_action) ? "1001" : integer1.toString();

            // For example, a support message gives 7580 + 1001 = 8581, and a message whose hash
            // code is 12345 gives 19925.
            notificationId = 7580 + Integer.parseInt(hashObject);

            NotificationManager notificationManager =
                    (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notificationBuilder;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                // The channel id embeds the notification id, for example notification_8581, so
                // each distinct id gets its own channel with the settings below.
                String channelId = "notification_" + notificationId;

                String channelName = getResources().getString(R.string.app_for_smartphones);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                MainInterface.prepare();
                NotificationChannel notificationChannel =
                        ChannelCompat.createChannel(channelId, channelName, importance);

                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                // A single-element pattern means one 500 ms pause before vibrating.
                notificationChannel.setVibrationPattern(new long[]{500});
                AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                notificationChannel.setSound(defaultSoundUri, att);

                notificationManager.createNotificationChannel(notificationChannel);

                NotificationSetup.prepare();
                notificationBuilder = BuilderCompat.createBuilder(this, channelId);

            } else {
                notificationBuilder = new Notification.Builder(this);

            }

            // An empty or missing click_action opens StartActivity instead of a specific screen.
            if (!TextUtils.isEmpty(click_action)) {

                Intent intent;
                switch (click_action) {
                    case "OPEN_URL":
                        // Without a url the notification is still posted, but it has no content
                        // intent, so tapping it only dismisses it.
                        if (!TextUtils.isEmpty(url)) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            PendingIntent pendingIntent;
                            if (android.os.Build.VERSION.SDK_INT
                                >= android.os.Build.VERSION_CODES.M) {
                                // Request code 0 is shared by all URL notifications. Intents with
                                // different data URIs are still distinct pending intents, so each
                                // keeps its own link.
                                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT |
                                        PendingIntent.FLAG_IMMUTABLE);

                            } else {
                                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                            }

                            notificationBuilder.setContentIntent(pendingIntent);
                        }
                        break;
                    case "UPDATE_DATA":
                        try {
                            intent = new Intent(this, ServiceDranomexApi.class);
                            intent.putExtra("COMMAND_NAME", "SYNC_DATA_NO_TIMEOUT");
                            startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns before notify, so a data-update push triggers a background sync
                        // silently.
                        return;
                    default:
                        intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The default branch requires a numeric expo_id. If it is missing or not a
                        // number, Long.valueOf throws and the outer catch ends the method with no
                        // notification.
                        intent.putExtra("exposition_id", Long.valueOf(expo_id));

                        // Only the four listed actions attach an object id, each under its own
                        // extra name. Any other action still opens MainActivity with just the
                        // exposition id and the action.
                        if(!TextUtils.isEmpty(idObject)){
                            if(click_action.equalsIgnoreCase("OPEN_EXPO_PROGRAM")){
                                intent.putExtra("expo_program_id", Long.valueOf(idObject));
                            }else
                            if(click_action.equalsIgnoreCase("OPEN_NEWS")){
                                intent.putExtra("news_id", Long.valueOf(idObject));
                            }else
                            if(click_action.equalsIgnoreCase("OPEN_LAYOUT") || click_action.equalsIgnoreCase("OPEN_DRIVING_DIRECTIONS")){
                                intent.putExtra("mob_app_image", Long.valueOf(idObject));
                            }else
                            if(click_action.equalsIgnoreCase("OPEN_MATCHMAKING")){
                                intent.putExtra("appointment_id", Long.valueOf(idObject));
                            }

                        }
                        // The action itself is passed along so MainActivity can tell which screen
                        // the ids refer to.
                        intent.putExtra("click_action", click_action);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        // The back stack gets StartActivity's declared parents, so pressing back
                        // from the opened screen walks up through them instead of leaving the app.
                        stackBuilder.addParentStack(StartActivity.class);
                        stackBuilder.addNextIntentWithParentStack(intent);
                        PendingIntent resultPendingIntent;
                        if (android.os.Build.VERSION.SDK_INT
                                >= android.os.Build.VERSION_CODES.M) {
                            // Each notification uses its own id as the request code, so its
                            // pending intent keeps its own extras.
                            resultPendingIntent = stackBuilder.getPendingIntent(
                                    notificationId,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE
                            );

                        } else {
                            resultPendingIntent = stackBuilder.getPendingIntent(
                                    notificationId,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                        }

                        notificationBuilder.setContentIntent(resultPendingIntent);

                }
            }else{
                Intent resultIntent = new Intent(this, StartActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addParentStack(StartActivity.class);
                stackBuilder.addNextIntentWithParentStack(resultIntent);
                PendingIntent resultPendingIntent;
                if (android.os.Build.VERSION.SDK_INT
                        >= android.os.Build.VERSION_CODES.M) {
                    // Request code 0 is shared with every other no-action notification. These
                    // intents carry no extras, so updating the shared pending intent loses
                    // nothing.
                    resultPendingIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE
                    );

                } else {
                    resultPendingIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }

                notificationBuilder.setContentIntent(resultPendingIntent);
            }

            notificationBuilder.setAutoCancel(true);
            // Title and body come from the data payload and are rendered as HTML, so markup in the
            // message shows as formatting.
            notificationBuilder.setContentTitle(Html.fromHtml(remoteMessage.getData().get("title")));
            notificationBuilder.setContentText(Html.fromHtml(remoteMessage.getData().get("body")));
            notificationBuilder.setSmallIcon(R.drawable.etmb_logo);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSound);
            notificationBuilder.setShowWhen(true);

            // Posting with an id already on screen replaces that notification rather than adding a
            // second one.
            notificationManager.notify(notificationId, notificationBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String s) {
        // The new token is only saved locally here; a failure to save it is printed and otherwise
        // ignored.
        super.onNewToken(s);

        try {
            AppPrefs.getInstance(getApplicationContext()).saveLocalPushToken(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
