/*
 * Returns the device's Android ID from secure settings, read through the constructor's context.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public
final class DeviceIdProvider {

    Context context;

    public DeviceIdProvider(Context applicationContext) {
        context = applicationContext;
    }

    // function to get AndroidID of the Mobile Device
    public final String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
