/*
 * Turns each incoming FCM data message into a system notification. onMessageReceived builds a new
 * NotificationManager and builder per message, creates the notification channel on Android O and
 * later, then reads the data map as JSON and requires a "message" key. With "object_id" present,
 * every push field is passed as an extra to MainActivity, "pk" becomes the notification id, an
 * image is downloaded through downloadBitmap for a big-picture style, and "badge" sets or clears
 * the launcher badge. Without "object_id" a text-only notification is posted. A JSONException is
 * printed and the message produces no notification.
 */
package gcm;

import activity.userprofile.MainActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rewardz.knrewards.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Constants;
import me.leolin.shortcutbadger.ShortcutBadger;
import android.support.v4.app.NotificationCompat;

import utils.AppController;

public class MyfireBaseIntentService extends FirebaseMessagingService {

    /**
     * The same id is given to the builder and to the channel created on O and later, so the two
     * must stay equal for notifications to land in that channel.
     */
    private final String channelId = "com.rewardz.knrewards";
    /**
     * These fields are reassigned on every message and only used within that call.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private String appName;

    @Override
    public final void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);
        // Messages with an empty data map are ignored here.
        if(message.getData().size() >0)
        {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(this,channelId);


            // Runs on every message; the channel is keyed by channelId, and its name is the app
            // name followed by " channel".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                appName = getResources().getString(R.string.app_name);
                String name = String.format("%s %s", appName, "channel");
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                notificationManager.createNotificationChannel(mChannel);
            }

            Map<String,String> data =  message.getData();
            // Every value in the data map is a string, so all keys below are read with getString.
            JSONObject json = new JSONObject(data);

            String msg;
            try
            {
                // A missing "message" key throws JSONException, which skips the whole
                // notification.
                msg = json.getString("message");

                // Customizing incoming message.
                String objectId = "";
                String objectType = "";
                String imageURL = "";
                String pk = "";
                String badge = "";
                String url = "";

                // When object_id is present, object_type, image, pk, badge and url must all be
                // present too, or getString throws and nothing is posted.
                if (json.has("object_id")) {
                    objectId = json.getString("object_id");
                    objectType = json.getString("object_type");
                    imageURL = json.getString("image");
                    pk = json.getString("pk");
                    badge = json.getString("badge");
                    url = json.getString("url");
                    int pushId = 0;
                    if (msg != null) {
                        // pk must be a decimal integer; it serves as both the notification id and
                        // the PendingIntent request code, so a later push with the same pk
                        // replaces this one.
                        pushId = Integer.parseInt(pk);
                        appName = getResources().getString(R.string.app_name);

                        if (msg != null) {
                            // Creating the notification intent and setting the pending intent.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("action", Constants.pushAction);
                            intent.putExtra("is_push_received", true);
                            intent.putExtra("push_message", msg);
                            intent.putExtra("push_object_id", objectId);
                            intent.putExtra("push_object_type", objectType);
                            intent.putExtra("push_image_url", imageURL);
                            intent.putExtra("push_pk", pk);
                            intent.putExtra("push_url", url);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context; CLEAR_TASK makes MainActivity start afresh with
                            // these push extras.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent
                            // with the same request code already exists.
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            if (imageURL != null && !imageURL.equals("")) {
                                // The image value is treated as a path relative to the app's base
                                // URL.
                                String url1 = AppController.getInstance().getBaseUrl() + imageURL;
                                // The download runs synchronously inside onMessageReceived; the
                                // bitmap is null if it fails.
                                Bitmap bitmap = downloadBitmap(url1);
                                NotificationCompat.BigPictureStyle bigPictureStyle =  new NotificationCompat.BigPictureStyle();
                                bigPictureStyle.setBigContentTitle(appName);
                                bigPictureStyle.setSummaryText(msg);
                                bigPictureStyle.bigPicture(bitmap);
                                Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                notificationBuilder.setLargeIcon(largeIcon);
                                notificationBuilder.setStyle(bigPictureStyle);
                            } else {
                                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                            }

                            notificationBuilder.setContentTitle(appName)
                                    .setContentText(msg)
                                    .setDefaults(23)
                                    .setSmallIcon(getNotificationIcon())
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingIntent);

                            // Accent colour is applied only from Lollipop, the same range that
                            // gets the separate notification icon.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                notificationBuilder.setColor(getResources().getColor(R.color.notification_color));
                            }
                            notificationManager.notify(pushId, notificationBuilder.build());
                        }

                        if (badge != null) {
                            // badge must also be a decimal integer: a positive count is shown,
                            // zero or a negative value clears the badge.
                            int badgeCount = Integer.parseInt(badge);
                            if (badgeCount > 0) {
                                ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
                            } else {
                                ShortcutBadger.removeCount(getApplicationContext());
                            }
                        }
                    }
                }else{
                    // Without object_id, a text-only notification is posted with the fixed id 1,
                    // so each such message replaces the previous one. A tap opens the main screen.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                            .setContentText(msg)
                            .setDefaults(23)
                            .setSmallIcon(getNotificationIcon())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                    notificationManager.notify(1, notificationBuilder.build());

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Above KitKat (Lollipop and later) returns the dedicated notification drawable; KitKat and
     * older use the launcher icon.
     */
    private static int getNotificationIcon() {
        boolean whiteIcon = (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT);
        return whiteIcon ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }
    /**
     * Returns null for a null or empty URL and for any exception; the HttpsURLConnection cast
     * means a non-HTTPS URL ends in a caught ClassCastException and null.
     */
    private static Bitmap downloadBitmap(String url) {
        if (url != null && !url.equals("")) {
            try {
                java.net.URL url1 = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) url1.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream in = conn.getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
