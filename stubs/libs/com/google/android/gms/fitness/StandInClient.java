// Stand-in for play-services-fitness (Google Fit): the client a GoogleApiClient builds for each
// Fitness API. It needs neither Play services nor sign-in: binding and then fetching the service
// both succeed on the client's handler thread, as GoogleApiClient requires.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Connects each Fitness API of a GoogleApiClient without Google Play services, an account or
 * sign-in, unlike the real Fit clients. connect posts a successful binding report to the client's
 * handler thread, and getRemoteService then posts onConnected there if the client is still
 * connected.
 */
final class StandInClient implements Api.Client {
    private final Handler handler;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private boolean connecting;
    private boolean connected;

    private StandInClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
    }

    static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<>(name, new Builder(), new Api.ClientKey<StandInClient>());
    }

    private static final class Builder extends Api.AbstractClientBuilder<StandInClient, Api.ApiOptions.NoOptions> {
        @Override
        public StandInClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                         GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new StandInClient(looper, callbacks);
        }
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect that comes before the posted task runs cancels the success report.
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return "com.google.android.gms";
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }
}
