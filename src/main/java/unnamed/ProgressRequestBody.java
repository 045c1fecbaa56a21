package unnamed;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A receipt image as a request body that reports its upload: the percentage sent each time it
 * grows, tagged with the receipt's notification id. Whether the upload succeeded is the server's
 * answer, which the uploader reports through onFinish, or onError with the receipt's image so it
 * can be picked again.
 */
public final class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;

    private final File file;
    private final UploadCallbacks callbacks;
    private final int notificationId;
    private final String title;
    private final String receiptNumber;
    private final ReceiptUploadRequest request;

    public ProgressRequestBody(File file, UploadCallbacks callbacks, int notificationId, String title, String receiptNumber, ReceiptUploadRequest request) {
        this.file = file;
        this.callbacks = callbacks;
        this.notificationId = notificationId;
        this.title = title;
        this.receiptNumber = receiptNumber;
        this.request = request;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        int reported = -1;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                int percentage = total > 0 ? (int) (100 * sent / total) : 100;
                if (percentage != reported) {
                    reported = percentage;
                    callbacks.onProgressUpdate(percentage, notificationId, title, receiptNumber, request);
                }
            }
        } finally {
            in.close();
        }
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, int notificationId, String title, String text, ReceiptUploadRequest request);

        void onError(int notificationId, String receiptNumber, Image image, ReceiptUploadRequest request);

        void onFinish(int notificationId, String receiptNumber, ReceiptUploadRequest request);
    }
}
