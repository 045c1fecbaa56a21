/*
 * Uploads a batch of receipts in the background. Each ReceiptUploadRequest from the intent becomes
 * text form parts plus a compressed image part and is sent as its own multipart request. Each
 * receipt uses its list index as notification ID, so the progress callbacks from
 * ProgressRequestBody and the final success or failure of its request all update the same
 * notification. A failure stores the image and builds a notification that reopens the image picker
 * with that receipt's data for a retry; a success links to the main screen. When the receipt at
 * the last index succeeds, an event is posted on the default EventBus.
 */
package activity.luxottica;

import activity.userprofile.MainActivity;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.rewardz.knrewards.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.Constants.RequestType;
import unnamed.CompressImageTask;
import unnamed.ProgressRequestBody;
import unnamed.ReceiptUploadRequest;

import utils.AppController;

public class UploadReceiptIntentService extends IntentService implements ProgressRequestBody.UploadCallbacks, RestCallback {
    /**
     * Kept as a field so onFinish can compare a receipt's index with the batch size.
     */
    private ArrayList<ReceiptUploadRequest> receiptRequests;
    /**
     * Holds the image of the latest failure; the retry notification built in showNotification
     * reads it.
     */
    private Image failedImage;

    public UploadReceiptIntentService() {
        super("UploadReceiptIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread; the intent must carry the list under
        // requestModelList.
        receiptRequests = intent.getParcelableArrayListExtra("requestModelList");

        for (int i = 0; i < receiptRequests.size(); i++) {
            // The index serves as both notification ID and PendingIntent request code, so each
            // batch numbers its receipts from 0.
            int notificationID = i;
            ReceiptUploadRequest request = receiptRequests.get(i);

            HashMap<String, RequestBody> params = new HashMap<>();
            params.put("receipt_number", RequestBody.create(MediaType.parse("text/plain"), request.receiptNumber));
            params.put("brand", RequestBody.create(MediaType.parse("text/plain"), request.brand));
            params.put("amount", RequestBody.create(MediaType.parse("text/plain"), request.amount));
            params.put("units", RequestBody.create(MediaType.parse("text/plain"), request.unitSold));
            params.put("date_of_receipt", RequestBody.create(MediaType.parse("text/plain"), request.dateOfReceipt));
            params.put("brand_model", RequestBody.create(MediaType.parse("text/plain"), request.brandModel));

            // -1 marks a receipt with no category, and then the brand_category part is left out.
            if (request.brandCategory != -1)
                params.put("brand_category", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(request.brandCategory)));

            // Stays the original image when compression fails or is interrupted.
            String imagePath = request.imagePath;
            try {
                CompressImageTask compressImageTask = new CompressImageTask(this);
                // get() waits for the task's result path before the upload of this receipt is
                // built.
                imagePath = compressImageTask.execute(request.imagePath).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // The request body reports this receipt's progress through the callbacks below,
            // tagged with its notification ID.
            ProgressRequestBody fileBody = new ProgressRequestBody(new File(imagePath),
                    this, notificationID, getString(R.string.uploading_receipt),
                    request.receiptNumber, request);

            // The multipart part also carries the actual file name.
            MultipartBody.Part img = MultipartBody.Part.createFormData("img",
                    new File(request.imagePath).getName(), fileBody);

            // One request per receipt; the loop does not wait for a response before starting the
            // next upload. The server's answer for this receipt, not the end of sending its file,
            // decides between the completed and the failed notification.
            RestService.getInstance(getApplicationContext()).uploadReceipts(
                    AppController.getInstance().getAuthorizationHeader(), params, img,
                    new MyCallback<>(this, new RestCallback() {
                        @Override
                        public void onFailure(Call call, Throwable t, RequestType requestType) {
                            // The retry notification gets an Image rebuilt from the original path,
                            // not from the compressed file.
                            onError(notificationID, request.receiptNumber, new Image(notificationID, new File(request.imagePath).getName(), request.imagePath), request);
                        }

                        @Override
                        public void onSuccess(Response response, RequestType requestType) {
                            onFinish(notificationID, request.receiptNumber, request);
                        }
                    }, false, null, RequestType.UPLOAD_RECEIPTS));
        }
    }

    /**
     * pendingIntentFlag picks the tap action: 0 opens the main screen, 1 reopens the image picker
     * for a retry, and any other value, such as the 2 used for progress, leaves the content intent
     * null.
     */
    private void showNotification(int notificationID, String title, String text,
                                  int max, int progress, int smallIcon, int largeIcon,

                                  boolean ongoing, int pendingIntentFlag, ReceiptUploadRequest failedData) {

        // Shows or updates the upload notification.
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        PendingIntent intent = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+.

            NotificationChannel channel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // On API 26 and later a notification must name a channel to be shown, so the builder
            // is rebuilt with the channel ID.
            builder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
        }

        switch (pendingIntentFlag) {
            case 0:
                // Create the intent

                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra("fromReceiptUploadNotification", true);
                resultIntent.putExtra("action", "upload_receipt");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // Using the notification ID as request code keeps each receipt's PendingIntent
                // separate, and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
                intent = PendingIntent.getActivity(this, notificationID, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                break;
            case 1:
                // Create the intent

                Intent resultIntent1 = new Intent(this, PickImageUploadReceiptActivity.class);
                ArrayList<Image> selectedImages = new ArrayList<>();
                // failedImage must be set by onError before this runs, since this intent carries the
                // image from that failure.
                selectedImages.add(failedImage);

                resultIntent1.putParcelableArrayListExtra("imageList", selectedImages);
                resultIntent1.putExtra("failedData", failedData);

                intent = PendingIntent.getActivity(this, notificationID, resultIntent1,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                break;
        }

        // Progress notices are ongoing so the user cannot swipe them away; the final notices pass
        // false.
        builder.setOngoing(ongoing);
        builder.setAutoCancel(true)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), largeIcon));
        builder.setColor(ContextCompat.getColor(this,
                R.color.holo_red_dark));
        builder.setContentTitle(title).setSubText(getString(R.string.text))
                .setContentText(text).setContentIntent(intent);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // The final notices pass 0 for both max and progress, which removes the progress bar;
        // setOnlyAlertOnce keeps repeated progress updates silent after the first.
        builder.setProgress(max, progress, false).setOnlyAlertOnce(true);
        // Cancelling first makes the final notice a new post rather than an update of the ongoing
        // progress notice.
        if (!ongoing && notificationManager != null) {
            notificationManager.cancel(notificationID);
        }
        if (notificationManager != null) {
            notificationManager.notify(notificationID, builder.build());
        }
    }

    @Override
    public final void onProgressUpdate(int progress, int notificationID, String title,
                        String text, ReceiptUploadRequest request) {
        System.out.println("Percentage for NotificationID: " + notificationID + " is " + progress);
        // Progress is shown out of 100 with no tap action, since flag 2 matches no case.
        showNotification(notificationID, title, text, 100, progress, android.R.drawable.stat_sys_upload,
                android.R.drawable.stat_sys_upload, true, 2, request);
    }

    @Override
    public final void onError(int notificationID, String receiptNumber, Image image, ReceiptUploadRequest request) {
        System.out.println("Upload error for receipt " + receiptNumber);
        // Stored before the notification is built because the retry intent reads this field; after
        // several failures it holds the latest one.
        this.failedImage = image;

        showNotification(notificationID, getString(R.string.receipt_upload_failed),
                String.format("%s: %s", getString(R.string.receipt_number), receiptNumber),
                0, 0, android.R.drawable.stat_sys_warning,
                android.R.drawable.stat_sys_warning, false, 1, request);
    }

    @Override
    public final void onFinish(int notificationID, String receiptNumber, ReceiptUploadRequest request) {
        System.out.println("Upload complete for receipt " + receiptNumber);

        // Flag 0 makes tapping the finished notice open MainActivity with the receipt-upload
        // extras.
        showNotification(notificationID, getString(R.string.upload_complete),
                String.format("%s: %s", getString(R.string.receipt_number), receiptNumber),
                0, 0, android.R.drawable.stat_sys_upload_done,
                android.R.drawable.stat_sys_upload_done, false, 0, request);

        // Tied to the receipt at the last index succeeding. Example: with 3 receipts only the one
        // with ID 2 posts the event, whatever the outcome of the others.
        if (notificationID == receiptRequests.size() - 1) {
            // Notify listeners that the receipt upload is done.

            EventBus.getDefault().post("ReceiptUploadDone");
        }
    }

    /**
     * Upload results reach the user through each receipt's own REST callback in onHandleIntent,
     * which calls onFinish or onError above; these REST callbacks do nothing.
     */
    @Override
    public void onFailure(Call call, Throwable t, RequestType requestType) {

    }

    @Override
    public void onSuccess(Response response, RequestType requestType) {

    }
}
