/*
 * Drives MyFirebaseMessagingService under Robolectric with shadowed ActivityManager state, then
 * checks the notification it posts. The @Before method puts the app in front, and single tests
 * then push the process into the background or swap the top task. Each push goes through receive,
 * which also checks the shared channel, title and body. Tests cover notification and data-only
 * payloads, an image fetched from a local HTTP server, and token storage in MAPP.
 */
package net.fenvolio.ladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import net.fenvolio.ladder.Base.LadderActivity;
import net.fenvolio.ladder.FCM.MyFirebaseMessagingService;
import net.fenvolio.ladder.Splash.SplashActivity;
import net.fenvolio.ladder.Util.MAPP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service and activity manager are fields, so every shadow change a test makes is the
     * state the service reads when it gets the next message.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    /** The app in front, as a device has it: its process in the foreground, one of its activities on top. */
    @Before
    public void appInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, LadderActivity.class);
        shadowOf(activityManager).setTasks(List.of(task));
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * Replaces the process list with one entry for this package, so the importance set here is the
     * only one the service can find.
     */
    private void setProcessImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[] {context.getPackageName()};
        process.importance = importance;
        shadowOf(activityManager).setProcesses(List.of(process));
    }

    /**
     * Holds only data keys, with title and body always set; imgUrl is added only when it is given,
     * so null means a plain text push.
     */
    private static RemoteMessage dataOnly(String imgUrl) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Title").addData("body", "Body");
        return imgUrl == null ? builder.build() : builder.addData("imgUrl", imgUrl).build();
    }

    /**
     * onMessageReceived is run on the test thread, and the result is read back from id 333 right
     * away. A later post to the same id replaces the earlier one, so each call returns the
     * notification from this message.
     */
    private Notification receive(RemoteMessage message) {
        service.onMessageReceived(message);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(333);
        assertEquals("one-channel", notification.getChannelId());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    /**
     * Masking with the flag checks that this one bit is set and lets other bits through: flags
     * SINGLE_TOP | CLEAR_TOP masked with CLEAR_TOP still equal CLEAR_TOP.
     */
    private static void assertTapOpens(Notification notification, Class<?> activity, int flag) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(activity.getName(), tap.getComponent().getClassName());
        assertEquals(flag, tap.getFlags() & flag);
    }

    @Test
    public void notificationPayloadReopensTheTopActivityEvenInTheBackground() {
        // The process is cached, but the task list from @Before still has LadderActivity on top,
        // so a notification payload is expected to reopen it even in the background.
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // The bundle holds gcm.n. keys next to the plain title and body data keys; the test name
        // calls this a notification payload.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Payload title");
        bundle.putString("title", "Title");
        bundle.putString("body", "Body");

        assertTapOpens(receive(new RemoteMessage(bundle)), LadderActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The top task now names a class that is in the package but does not exist, and the tap is
        // expected to fall back to SplashActivity, still with SINGLE_TOP.
        ActivityManager.RunningTaskInfo unloadable = new ActivityManager.RunningTaskInfo();
        unloadable.topActivity = new ComponentName(context.getPackageName(), "net.fenvolio.ladder.Gone");
        shadowOf(activityManager).setTasks(List.of(unloadable));
        assertTapOpens(receive(new RemoteMessage(bundle)), SplashActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void dataOnlyPushOpensSplashInTheBackgroundAndTheTopActivityInFront() {
        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // With data only and a background process, the tap goes to the launcher with CLEAR_TOP; in
        // front, it goes to the top activity with SINGLE_TOP.
        assertTapOpens(receive(dataOnly(null)), SplashActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);

        setProcessImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTapOpens(receive(dataOnly(null)), LadderActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void imageUrlGivesBigPictureAndLargeIconAndAFailedDownloadStillPostsText() throws Exception {
        // An 8×8 image is encoded to PNG in memory so the server can answer with real image bytes.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system choose a free port, which is read back from the server address to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/image.png");
            // A length of -1 sends the 404 with no body, so a missing path reaches the service as
            // a failed download.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Notification withImage = receive(dataOnly(address + "/image.png"));
            assertNotNull(withImage.extras.get(Notification.EXTRA_PICTURE));
            assertNotNull(withImage.getLargeIcon());

            // The failed fetch must still post a notification with title and body, since receive
            // checks both; only the picture is left out.
            Notification textOnly = receive(dataOnly(address + "/missing.png"));
            assertFalse(textOnly.extras.containsKey(Notification.EXTRA_PICTURE));
        } finally {
            // Stopping the server in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void newTokenIsKeptAndAnEmptyOneIgnored() {
        service.onNewToken("token-1");
        // MAPP.FCM_TOKEN is static, so the empty token must leave "token-1" as the stored value.
        service.onNewToken("");
        assertEquals("token-1", MAPP.FCM_TOKEN);
    }
}
