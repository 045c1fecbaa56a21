/*
 * When Firebase reports a new FCM token, reads it and posts it to the server with the device id,
 * using the access token held by AppController; nothing is sent unless AppSettings already holds a
 * non-empty token.
 */
package gcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

import retrofit.RestService;

import unnamed.AppSettings;
import unnamed.DeviceIdProvider;

import utils.AppController;

public class MyFirebaseInstanceIDService  extends FirebaseInstanceIdService
{

    @Override
    public final void onTokenRefresh() {
        // The fresh token is read here, not stored locally, so each refresh sends the current
        // value.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        AppSettings appSettings = AppSettings.getInstance(this);
        if (!TextUtils.isEmpty(appSettings.getToken())) {
            // Registering fcm token to server
            HashMap<String, String> gcmData = new HashMap<>();
            gcmData.put("registration_id", fcmToken);
            gcmData.put("device_id", new DeviceIdProvider(getApplicationContext()).getDeviceId());

            RestService.getInstance(this).registerGCMByFCMService(AppController.getInstance().getAccessToken(),
                    gcmData);
        }

    }
}
