/*
 * Runs the push-message service and the token-refresh service directly after a login through the
 * shared server base, then checks their visible effects. These are the notification posted to the
 * NotificationManager, the intent its tap would send, the popup the main screen shows when started
 * with that intent, and the device row the server stores. Each test logs in first, so each service
 * runs after a completed login.
 */
package gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class MyfireBaseIntentServiceTest extends ServerTest {

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheMainScreenWithThePopup() {
        logIn("anna@acme.test", "Anna#2024");
        // The data carries pk 42, and the notification is read back below under id 42, the same
        // value.
        RemoteMessage push = new RemoteMessage.Builder("app").addData("message", "Your voucher is ready")
                .addData("object_id", "7").addData("object_type", "Reward").addData("image", "")
                .addData("pk", "42").addData("badge", "0").addData("url", "").build();
        Robolectric.setupService(MyfireBaseIntentService.class).onMessageReceived(push);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(42);
        assertEquals(text(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your voucher is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent, so the tap's target can be
        // checked without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // Starting MainActivity with that same intent replays the tap. The popup arrives later, so
        // the test waits on the main looper for it.
        launch(MainActivity.class, tap);
        idleUntil(() -> popupText() != null);
        assertEquals("Your voucher is ready", popupText());
    }

    @Test
    public void aPushWithoutAnObjectShowsTheAppNameAndItsTapOpensTheMainScreen() {
        logIn("anna@acme.test", "Anna#2024");
        Robolectric.setupService(MyfireBaseIntentService.class).onMessageReceived(new RemoteMessage.Builder("app").addData("message", "Office closed on Friday").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This data has no pk, and the notification is read under id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(text(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Walks every dialog shown so far and returns the text of the first still-showing one that has
     * the popup's message view. Returning null keeps idleUntil looping.
     */
    private static String popupText() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.popupeventmessage1);
            if (message != null && d.isShowing()) return message.getText().toString();
        }
        return null;
    }

    @Test
    public void aRefreshedPushTokenIsSentToTheServer() {
        // Fixes the device's android_id so the server's device row can be matched by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-refresh");
        logIn("anna@acme.test", "Anna#2024");
        // Refreshing first gives the token that the service is expected to send.
        String fresh = FirebaseInstanceId.getInstance().refreshToken();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // Polls the server's devices table until one row pairs this device id with the fresh
        // token. If none does, idleUntil fails after 10 s.
        idleUntil(() -> server.state().t("devices").stream().anyMatch(d ->
                "device-refresh".equals(d.get("device_id").getAsString()) && fresh.equals(d.get("registration_id").getAsString())));
    }
}
