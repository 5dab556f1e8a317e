/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and keeps the newest
 * registration token in MAPP.FCM_TOKEN. onMessageReceived sends messages with a notification
 * payload to the foreground path. Data-only messages go to the background path when
 * isAppIsInBackground finds no foreground process of this package, and to the foreground path
 * otherwise. Both paths build the same notification on the "one-channel" channel from the data
 * keys title, body and imgUrl, and differ only in the activity a tap opens. Both post under the
 * fixed id 333, so each new message replaces the one still shown.
 */
package net.fenvolio.ladder.FCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import net.fenvolio.ladder.R;
import net.fenvolio.ladder.Splash.SplashActivity;
import net.fenvolio.ladder.Util.MAPP;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private final static String TAG = "FirebaseMsgService";

    private static int id = 1;

    /**
     * A message carrying neither a notification payload nor data entries produces no notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A notification payload always takes the foreground path, whatever the app's state.
        if (remoteMessage.getNotification() != null) {
            showForegroundNotification(remoteMessage);
        }else if (remoteMessage.getData().size() > 0) {
            if (isAppIsInBackground()){
                showBackgroundNotification(remoteMessage);
            }else{
                showForegroundNotification(remoteMessage);
            }

        }

    }

    /**
     * Starts from true and flips to false on the first proof of being in front. On Lollipop and
     * later, that proof is any running process at IMPORTANCE_FOREGROUND whose package list
     * contains this package, e.g. the app's own process while one of its activities is visible.
     */
    private boolean isAppIsInBackground() {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : process.pkgList) {
                        if (activeProcess.equals(getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Below Lollipop, the package of the top activity in the single most recent task
            // decides.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    //this is background
    public void showBackgroundNotification(RemoteMessage remoteMessage){
        // Background path: a tap opens SplashActivity, and CLEAR_TOP removes any activities above
        // an existing instance of it so the user lands on that instance.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // Channels exist only from API 26; re-creating a channel with the same id on each message
        // keeps the user's existing settings and only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("one-channel", "My Channel One1", NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription("channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Sound, vibration and priority set on the builder take effect on devices before API 26;
        // from API 26 the channel's settings govern instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "one-channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100, 200, 100, 200})
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri);

        Bitmap pictureBitmap = null;
        // onMessageReceived runs off the main thread, so the image is fetched synchronously here.
        // The URL is opened twice, once for the big picture and once for the large icon. An
        // IOException ends the block, so a failed first fetch leaves neither set, while a failed
        // second fetch keeps the big picture style without a large icon.
        try {
            if(!(TextUtils.isEmpty(remoteMessage.getData().get("imgUrl")))) {
                try (InputStream pictureStream = new URL(remoteMessage.getData().get("imgUrl")).openConnection().getInputStream()) {
                    pictureBitmap = BitmapFactory.decodeStream(pictureStream);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(pictureBitmap)/*Notification with Image*/
                        .setBigContentTitle(remoteMessage.getData().get("title"))
                        .setSummaryText(remoteMessage.getData().get("body")));


                try (InputStream iconStream = new URL(remoteMessage.getData().get("imgUrl")).openConnection().getInputStream()) {
                    notificationBuilder
                            .setLargeIcon(BitmapFactory.decodeStream(iconStream));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(333, notificationBuilder.build());
    }

    //this is foreground
    public void showForegroundNotification(RemoteMessage remoteMessage){
        // Foreground path: a tap reopens the activity that was on top when the message arrived,
        // found by its class name, or SplashActivity if that class can't be loaded. SINGLE_TOP
        // reuses that activity if it is still on top.
        Intent notificationIntent = null;
        try {
            notificationIntent = new Intent(MyFirebaseMessagingService.this, Class.forName(getTopActivityClassName()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            notificationIntent = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // Same channel setup as the background path, repeated so either path works when it is the
        // first to run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("one-channel", "My Channel One1", NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription("channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "one-channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100, 200, 100, 200})
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri);

        Bitmap pictureBitmap = null;
        // Same two-fetch image handling as the background path: a failure in the first fetch skips
        // both the picture style and the large icon.
        try {
            if(!(TextUtils.isEmpty(remoteMessage.getData().get("imgUrl")))) {
                try (InputStream pictureStream = new URL(remoteMessage.getData().get("imgUrl")).openConnection().getInputStream()) {
                    pictureBitmap = BitmapFactory.decodeStream(pictureStream);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(pictureBitmap)/*Notification with Image*/
                        .setBigContentTitle(remoteMessage.getData().get("title"))
                        .setSummaryText(remoteMessage.getData().get("body")));


                try (InputStream iconStream = new URL(remoteMessage.getData().get("imgUrl")).openConnection().getInputStream()) {
                    notificationBuilder
                            .setLargeIcon(BitmapFactory.decodeStream(iconStream));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(333, notificationBuilder.build());
    }

    /**
     * Returns the fully qualified class name of the top activity in the most recent task;
     * getRunningTasks(1) yields at most that one task.
     */
    private String getTopActivityClassName() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);

        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getClassName();

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // A null or empty token is ignored, so the last stored token stays in place.
        if(!(TextUtils.isEmpty(token))){
            MAPP.FCM_TOKEN = token;
        }
    }
}
