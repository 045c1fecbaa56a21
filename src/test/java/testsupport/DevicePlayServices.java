/*
 * Serves the Google Play services calls the app makes under Robolectric. The builder shadow keeps
 * the connection callbacks and builds a DeviceClient around them. The client's connect posts
 * onConnected to the main looper, and its enqueue completes each call at once with a successful
 * location-settings result. The fused-location shadow answers last-location queries from
 * Robolectric's LocationManager. addConnectionCallbacks must run before build, because build
 * passes on whatever callbacks were stored.
 */
package testsupport;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric has no Google Play services, so the play-services calls the app makes are served as the device's
 * Play services would serve them: a client that connects, a location-settings check that passes, and the fused
 * last location taken from the device's LocationManager (Robolectric's location). Use with
 * {@code @Config(shadows = {DevicePlayServices.PlayServicesClientBuilder.class, DevicePlayServices.FusedLocation.class})}.
 */
public final class DevicePlayServices {
    /**
     * Never instantiated; it only holds the nested shadows.
     */
    private DevicePlayServices() { }

    /** Play services' client builder on the device: the client it builds connects. */
    @Implements(GoogleApiClient.Builder.class)
    public static class PlayServicesClientBuilder {
        /**
         * The builder being shadowed. It is returned from the chaining method so the app's builder
         * chain continues.
         */
        @RealObject GoogleApiClient.Builder real;
        /**
         * Stored by addConnectionCallbacks and handed to the client by build. It stays null if
         * build comes first.
         */
        GoogleApiClient.ConnectionCallbacks callbacks;

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return real;
        }

        @Implementation
        protected GoogleApiClient build() {
            // Only the stored callbacks reach the client; any other builder settings have no
            // effect on what the client does.
            return new DeviceClient(callbacks);
        }
    }

    /** The fused provider of the device: its last location is the device's (LocationManager's) last fix. */
    @Implements(className = "com.google.android.gms.internal.location.zzq")
    public static class FusedLocation {
        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            // Reads only the GPS provider, and gives null when no fix has been set for it.
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        @Implementation
        protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // The listener is not kept and the call returns null, so no location updates are ever
            // delivered.
            return null;
        }
    }

    static final class DeviceClient extends GoogleApiClient {
        final ConnectionCallbacks callbacks;
        /**
         * Set by connect, and through it by blockingConnect and reconnect, and cleared by
         * disconnect. isConnected and hasConnectedApi both report it.
         */
        boolean connected;

        DeviceClient(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override public void connect() {
            connected = true;
            // Posting, rather than calling directly, delivers onConnected later on the main
            // looper, when the test next idles it. The bundle passed is null.
            new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
        }
        @Override public boolean isConnected() { return connected; }
        @Override public void disconnect() { connected = false; }
        @Override public Looper getLooper() { return Looper.getMainLooper(); }
        /** The location-settings check: the settings are satisfied. */
        @SuppressWarnings("unchecked")
        @Override public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
            // Completes the call before returning it. The cast gives every enqueued call, whatever
            // result type it declares, a successful LocationSettingsResult.
            call.setResult((R) new LocationSettingsResult(Status.RESULT_SUCCESS));
            return call;
        }
        @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect() { connect(); return ConnectionResult.RESULT_SUCCESS; }
        /**
         * The timeout is ignored because connecting is immediate.
         */
        @Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return blockingConnect(); }
        @Override public void reconnect() { connect(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { return null; }
        @Override public void stopAutoManage(FragmentActivity activity) { }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { }
        /**
         * Only the callbacks given to the builder count as registered, since the register and
         * unregister calls change nothing.
         */
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return c == callbacks; }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
    }
}
