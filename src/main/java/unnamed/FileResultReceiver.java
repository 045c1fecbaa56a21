/*
 * Turns results sent to this receiver into listener calls. Code 1100 means success and passes the
 * "filePath" string, and any other code means failure.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public
final class FileResultReceiver extends ResultReceiver {
    public ResultListener listener;

    public FileResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        ResultListener resultListener = this.listener;
        // Results that arrive before a listener is set are dropped.
        if (resultListener != null) {
            if (resultCode == 1100) {
                resultListener.onSuccess(resultData.getString("filePath"));
            } else {
                resultData.getSerializable("exception");
                resultListener.onFailure();
            }
        }
    }

    public interface ResultListener {
        void onFailure();

        void onSuccess(String filePath);
    }
}
