/*
 * Turns Firebase Cloud Messaging pushes into either a local broadcast or a system notification. A
 * notification payload's body is broadcast as "pushNotification" when MainActivity reports the app
 * in the foreground. A data payload is parsed into JSON, and once its required keys are read it
 * goes to show_Notification, which posts a notification on the "Khorshid" channel that opens
 * MainActivity. Token refreshes are saved to preferences, announced with "registrationComplete",
 * and followed by a subscription to the "setia" topic.
 */
package com.talrotix.setia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Notification id and PendingIntent request code; it starts at 1 and grows by one after each
     * posted notification for as long as this instance lives.
     */
    public int notifiid = 1;

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        Log.e(TAG, "ΩΩ " + remoteMessage.getData().toString());

        // One message can carry both payloads, so both branches may run. An empty data map skips
        // parsing.
        if (remoteMessage.getData().size() > 0) {

            Log.e(TAG, "ΩΩ " + remoteMessage.getData().toString());
            try {
                // The JSON object is built from the data map's string values, so every key read
                // later comes back as a string.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                // Any failure while parsing or showing is only logged, so one bad message never
                // crashes the service.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotification(String message) {
        // In the background nothing is done here, and the body is not broadcast.
        if (!MainActivity.isForeground(getApplicationContext())) {
            // If the app is in background, firebase itself handles the notification
        } else {
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        }
    }

    private void handleDataMessage(JSONObject json) {
        Log.v(TAG, "push json: " + json.toString());

        try {

            // getString throws for a missing key, so title, body and image are required as well. A
            // message lacking any of them ends in the JSONException log below.
            String title = json.getString("title");

            String message = json.getString("body");
            String imageUrl = json.getString("image");
            // Required field; a missing timestamp aborts the message
            json.getString("timestamp");

            // Optional keys default to an empty string, so the intent extras are always present.
            String url = "";
            if (json.has("openurl"))
                url = json.getString("openurl");

            String script = "";
            if (json.has("script"))
                script = json.getString("script");


                show_Notification(imageUrl, title, message, url, script);


        }
        catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception2: " + e.getMessage());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Store the token locally and subscribe to the app topic
        // The token is saved under "regId" in the private "firebase" preferences; apply writes it
        // asynchronously.
        SharedPreferences prefs = getApplication().getSharedPreferences("firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", token);
        editor.apply();
        // MainActivity's receiver sends the new id to the backend
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));

        // The subscription result is ignored because the completion listener is empty.
        FirebaseMessaging.getInstance().subscribeToTopic("setia")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });


    }

    public void show_Notification(String imgStr, String title, String message, String dataUrl, String script) {
        Log.e(TAG, "not ");

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("openurl", dataUrl);
        intent.putExtra("script", script);

        Bitmap bitmap;


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only when it does not exist yet. Later calls reuse it, so
        // changing its importance here would not affect an existing install.
        if (notificationManager.getNotificationChannel("Khorshid") == null) {
            NotificationChannel channel =
                    new NotificationChannel("Khorshid", "Khorshid",
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The launcher icon is the default large icon. It is replaced only when the image string
        // is non-empty, and "" keeps the default.
        bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);

        if (!imgStr.isEmpty())
            bitmap = MainActivity.getBitmapFromURL(imgStr);




        // Each notification's id is its request code, so its PendingIntent carries its own
        // openurl and script extras; a reused id replaces that notification and its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                notifiid,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Auto-cancel removes the notification once tapped, and its sound is the system default.
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "Khorshid")
                .setContentText(message)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setChannelId("Khorshid")
                .setSmallIcon(R.drawable.noticon)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setLargeIcon(bitmap)
                .build();

        // For example, the first notification posts with id 1 and request code 1, and the counter
        // then becomes 2 so the next one does not overwrite it.
        notificationManager.notify(notifiid, notification);
        notifiid = notifiid + 1;

    }


}
