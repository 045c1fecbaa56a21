/*
 * Downloads one event image in the background to external storage as <fileName>.jpeg and reports
 * on it through notifications and a ResultReceiver. startDownload runs in the caller: it builds
 * the full URL from the base URL and the chosen EventImage, wraps the listener in a
 * FileResultReceiver bound to the main looper, and starts the service. onHandleIntent runs on the
 * IntentService worker thread, streams the body into the file, and posts ProgressNotifier
 * runnables to the main thread. At 100 percent a runnable shows the completion notification and
 * sends code 1100 with the path, while any exception shows a failure notification and sends code
 * 666.
 */
package activity.event;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.rewardz.knrewards.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import java.net.HttpURLConnection;

import unnamed.EventImage;
import unnamed.FileResultReceiver;

import utils.AppController;

public class DownloadEventImageIntentService extends IntentService {

  /**
   * This is set at the start of each onHandleIntent and read later by the ProgressNotifier
   * runnables on the main thread.
   */
  ResultReceiver resultReceiver;

  public DownloadEventImageIntentService() {
    super("DownloadEventImageIntentService");
  }

  /**
   * index must be a valid position in eventImages, since get(index) is called twice.
   */
  public static void startDownload(
      Context context,
      FileResultReceiver.ResultListener callback,
      ArrayList<EventImage> eventImages,
      String eventName,
      int index) {

    // Because the handler is on the main looper, results sent from the worker reach the listener
    // on the UI thread.
    FileResultReceiver mReceiver = new FileResultReceiver(new Handler(context.getMainLooper()));
    mReceiver.listener = callback;

    Intent intent = new Intent(context, DownloadEventImageIntentService.class);

    String baseUrl = AppController.getInstance().getBaseUrl();
    // Dropping the last character of the base URL assumes it ends in a slash. A base ending in "/"
    // joined to an image path starting with "/" then gives exactly one slash between them.
    String imageUrl = baseUrl.substring(0, baseUrl.length() - 1) + eventImages.get(index).imageUrl;
    intent.putExtra("imgUrl", imageUrl);

    intent.putExtra("fileName", eventName);
    // The per-image id keeps each download's notifications apart. showNotification also uses it as
    // the PendingIntent request code.
    intent.putExtra("notificationID", eventImages.get(index).notificationId);
    intent.putExtra(ExtraKey.RESULT_RECEIVER.name(), mReceiver);
    context.startService(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // The receiver is taken from the intent before anything can fail, because the failure branch
    // sends through it.
    resultReceiver = intent.getParcelableExtra(ExtraKey.RESULT_RECEIVER.name());
    int count;

    String imgUrl = intent.getStringExtra("imgUrl");
    final String fileName = intent.getStringExtra("fileName");
    // Without the extra, all notifications share the id -1.
    final int notificationID = intent.getIntExtra("notificationID", -1);

    try {
      URL url_image = new URL(imgUrl);
      // Serves http and https URLs alike. Any exception here ends in the failure branch below.
      HttpURLConnection connection = (HttpURLConnection) url_image.openConnection();

      connection.setRequestMethod("GET");
      connection.setDoOutput(false);
      connection.setDoInput(true);

      connection.setRequestProperty("User-Agent", AppController.getInstance().getUserAgent());
      connection.setRequestProperty("Accept", "*/*");

      connection.connect();
      // This is -1 when the server sends no length, which is the case the percent guard below
      // handles.
      int fileLength = connection.getContentLength();

      // The download always goes to the external storage root, named after the event.
      File sdCard = Environment.getExternalStorageDirectory();
      File file = new File(sdCard, fileName + ".jpeg");
      // Canonical paths resolve ".." and links, so a name such as "../x" that lands outside the
      // root fails the check. Adding the separator keeps a sibling such as "<root>x" from passing
      // the prefix test.
      String basePath = sdCard.getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      if (!file.getCanonicalPath().startsWith(basePath)) {
        // Like any other exception, this leads to the failure notification and code 666.
        throw new IOException("Invalid file name for event image");
      }
      // The file is created or truncated here, before the response body is read.
      FileOutputStream output = new FileOutputStream(file);

      InputStream input = connection.getInputStream();

      byte data[] = new byte[1024];
      long total = 0;
      // This holds the last percent that was posted, so reports can be spaced out.
      float lastPercent = 0;
      // Notifications and the final result are posted to the main thread. They may run after this
      // loop has already moved on.
      Handler handler = new Handler(Looper.getMainLooper());

      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
        total += count;
        // For example, 51200 bytes of 204800 gives 25. Without a length (a chunked or compressed
        // answer) it stays 0 and the end is reported after the loop.
        int percent = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
        // A report is posted once at least two points have passed since the last one, and always
        // at 100. From 0, that means reports at 2, 4, 6 and so on. With no known length, percent
        // stays 0, so nothing is posted inside the loop.
        if ((percent - lastPercent > 1) || (percent == 100)) {
          handler.post(new ProgressNotifier(percent, notificationID, "Downloading Image",
              "Event Image: " + fileName, file.getAbsolutePath()));
          lastPercent = percent;
        }
      }
      output.close();
      // With no content length, this single post to 100 is what brings the completion notification
      // and code 1100.
      if (fileLength <= 0) {
        handler.post(new ProgressNotifier(100, notificationID, "Downloading Image",
            "Event Image: " + fileName, file.getAbsolutePath()));
      }

    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Download error for event image " + fileName);
      // Posting under the same notification id replaces any progress bar with a warning that is
      // not ongoing and has no tap action.
      showNotification(
          notificationID,
          "Download Failed",
          "Event Image: " + fileName,
          0,
          0,
          android.R.drawable.stat_sys_warning,
          android.R.drawable.stat_sys_warning,
          false,
          false,
          null);

      Bundle data = new Bundle();
      data.putSerializable("exception", new Exception("Image download failed"));
      // The listener tells failure from success by code 666 and the "exception" entry.
      resultReceiver.send(666, data);
    }
  }

  /**
   * Builds and posts one notification under id. The passed text goes into the subtext, while the
   * content text is always the fixed string resource.
   */
  public final void showNotification(
      int id,
      String title,
      String text,
      int max,
      int progress,
      int smallIcon,
      int largeIcon,
      boolean isProgressing,
      boolean openFile,
      String filePath) {

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder builder;
    // From Android O a notification needs a channel, so the channel is created on every call
    // before building.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;

      NotificationChannel notificationChannel =
          new NotificationChannel("ID", "Name", importance);

      if (notificationManager != null) {
        notificationManager.createNotificationChannel(notificationChannel);
      }

      builder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
    } else {
      builder = new NotificationCompat.Builder(getApplicationContext());
    }

    PendingIntent contentIntent = null;
    // Only the completion notification sets openFile, so only it opens the downloaded file when
    // tapped.
    if (openFile) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      // A content URI of the app's FileProvider: from Android 7 a file:// URI leaving the app throws.
      intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath)), "image/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Using the notification id as the request code with FLAG_UPDATE_CURRENT gives each download
      // its own PendingIntent.
      contentIntent = PendingIntent.getActivity(DownloadEventImageIntentService.this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Ongoing while progressing, so the user cannot dismiss the notification mid-download.
    builder.setOngoing(isProgressing);
    NotificationCompat.Builder iconBuilder = builder.setAutoCancel(true)
        .setSmallIcon(smallIcon);
    iconBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon));
    iconBuilder.setColor(ContextCompat.getColor(this, R.color.holo_red_dark));
    NotificationCompat.Builder textBuilder = iconBuilder
        .setContentTitle(title)
        .setContentText(getString(R.string.text))
        .setSubText(text);
    textBuilder.setContentIntent(contentIntent);
    NotificationCompat.Builder progressBuilder = textBuilder
        .setDefaults(Notification.DEFAULT_ALL)
        .setProgress(max, progress, false)
        .setOnlyAlertOnce(true);

    // For a final state, cancelling first means the final notification is posted as a new one
    // rather than as an update to the ongoing progress notification.
    if (!isProgressing) {
      if (notificationManager != null) notificationManager.cancel(id);
    }

    if (notificationManager != null)
      notificationManager.notify(id, progressBuilder.build());
  }

  /**
   * Both startDownload and onHandleIntent use name() as the extra key, so the two sides always
   * match.
   */
  enum ExtraKey {
    RESULT_RECEIVER
  }

  /**
   * Holds one progress snapshot to run on the main thread, because the worker loop's values keep
   * changing.
   */
  final class ProgressNotifier implements Runnable {
    private int percent;
    private int notificationId;
    private String title;
    private String fileName;
    private String filePath;

    ProgressNotifier(int percent, int notificationId, String title, String fileName, String filePath) {
      this.percent = percent;
      this.notificationId = notificationId;
      this.title = title;
      this.fileName = fileName;
      this.filePath = filePath;
    }

    @Override
    public final void run() {
      System.out.println("Percentage for NotificationID: " + notificationId + " is " + percent);
      // The bar is updated even at 100, and the completion notification then replaces it right
      // away.
      showNotification(notificationId, title, fileName, 100, percent, android.R.drawable.stat_sys_download, android.R.drawable.stat_sys_download, true, false, null);

      if (percent == 100) {
        System.out.println("Download complete for event image " + fileName);
        showNotification(notificationId, "Download Complete", fileName, 0, 0, android.R.drawable.stat_sys_download_done, android.R.drawable.stat_sys_download_done, false, true, filePath);
        Bundle data = new Bundle();
        // The listener gets the absolute path of the saved .jpeg under "filePath".
        data.putSerializable("result", true);
        data.putString("filePath", filePath);

        // Code 1100 reports every finished download: each one is a single image the user asked for,
        // whatever its index.
        resultReceiver.send(1100, data);
      }
    }
  }
}
