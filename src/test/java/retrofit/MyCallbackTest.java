/*
 * Tests the callback wrapper around app requests. It covers the progress HUD shown while a login
 * call runs, server error texts that reach the screen as dialogs, and how HTTP status codes are
 * split between failures and silence. Two tests go through the real login screen. The third builds
 * the callback directly, with a service as its context, and feeds it fabricated error responses.
 */
package retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Service;
import android.widget.TextView;

import com.rewardz.knrewards.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import gcm.MyfireBaseIntentService;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import testsupport.ServerTest;
import unnamed.AppSettings;
import unnamed.Constants.RequestType;

public class MyCallbackTest extends ServerTest {

    /**
     * True when any dialog shown so far, showing or not, has this text in the standard message
     * view. Checking only the latest dialog would miss one that an error dialog covers.
     */
    private static boolean shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && text.equals(m.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void theHudShowsWhileACallRunsAndTheErrorTextReachesTheScreen() {
        // Wrong password. Right after the click, before the looper runs, the latest dialog is the
        // HUD.
        submitLogin("anna@acme.test", "nope");
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud instanceof ProgressHUD && hud.isShowing());
        assertEquals(text(R.string.loggin_in), ((TextView) hud.findViewById(R.id.message)).getText().toString());
        awaitDialog("Unable to log in with provided credentials.");
        // By the time the error dialog is up, the HUD has been dismissed.
        assertFalse(hud.isShowing());
    }

    @Test
    public void a429Or500ShowsItsDialogAndStillReachesTheScreen() throws Exception {
        // Binds to loopback on port 0 so the system picks a free port.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One-element arrays let the handler lambda move through the codes: the first request gets
        // 429, the second 500.
        int[] next = {429, 500};
        int[] count = {0};
        busy.createContext("/", ex -> {
            // The body is a JSON array holding one string, for example ["Answer 429"], and that
            // text is expected in a dialog.
            byte[] body = ("[\"Answer " + next[count[0]] + "\"]").getBytes("UTF-8");
            ex.sendResponseHeaders(next[count[0]++], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        try {
            // Points the app at this server instead of the shared one. The base class's @Before
            // points it back before the next test.
            AppSettings.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl("http://localhost:" + busy.getAddress().getPort() + "/");
            submitLogin("anna@acme.test", "Anna#2024");
            awaitDialog("Answer 429");
            // The status-specific dialog shows alongside the server's own text, which is why shown
            // checks every dialog.
            assertTrue(shown(text(R.string.server_facing_heavy_load)));
            submitLogin("anna@acme.test", "Anna#2024");
            awaitDialog("Answer 500");
            assertTrue(shown(text(R.string.server_technical_error)));
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void aServiceCallerGets429And500AsFailuresAnd401Quietly() {
        Service service = Robolectric.setupService(MyfireBaseIntentService.class);
        List<Integer> failures = new ArrayList<>();
        RestCallback<Object> callback = new RestCallback<Object>() {
            @Override
            public void onSuccess(Response<Object> response, RequestType mode) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t, RequestType mode) {
                failures.add(mode.ordinal());
            }
        };
        // Three error responses with mode LOGIN. Only 429 and 500 are expected to reach onFailure,
        // giving two entries, while 401 passes without one.
        for (int code : new int[]{429, 500, 401}) {
            new MyCallback<Object>(service, callback, false, null, RequestType.LOGIN)
                    .onResponse(null, Response.error(code, ResponseBody.create(MediaType.parse("application/json"), "[\"busy\"]")));
        }
        assertEquals(2, failures.size());
    }
}
