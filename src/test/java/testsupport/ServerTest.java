package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;


import com.rewardz.knrewards.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import activity.userprofile.LoginActivity;
import activity.userprofile.MainActivity;
import retrofit.RestService;
import standin.StandInServer;
import unnamed.AppSettings;

/**
 * Base of the tests that talk to the stand-in server: one server per test class on a free port, the app's
 * base-URL setting pointed at it, and helpers to wait for answers and to log in as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0, null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
        RestService.destructor();
    }

    /** A fresh stand-in server (its seed data again), with the app pointed at it. */
    public void restartServer() {
        server.stop();
        server = StandInServer.start(0, null);
        pointAppAtServer();
    }

    /** Answers still on their way belong to this test: they land before the next test starts. */
    @After
    public void letAnswersLand() {
        long end = System.currentTimeMillis() + 3000;
        do {
            pause(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() - server.lastServed() < 200 && System.currentTimeMillis() < end);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), for up to 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the login screen, types the credentials and taps Log in. */
    public static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Runs the main looper's clock forward by this much, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the credentials into the login screen, taps Log in and returns the screen it opens. */
    public static Intent logIn(String email, String password) {
        return nextStarted(submitLogin(email, password));
    }

    /** Waits for the activity to start its next screen and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The text of the dialog shown last (an alert's message), or null when no such dialog is showing. */
    public static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The alert dialog shown last of those still showing, or null. */
    public static AlertDialog shownAlert() {
        AlertDialog alert = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) alert = (AlertDialog) d;
        return alert;
    }

    /** Runs the main looper until the dialog shown last has this text. */
    public static void awaitDialog(String text) {
        try {
            idleUntil(() -> text.equals(dialogMessage()));
        } catch (AssertionError e) {
            throw new AssertionError("expected a dialog \"" + text + "\", showing \"" + dialogMessage() + "\"");
        }
    }

    /** The fragment the main screen's container shows. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the drawer row and waits until the container shows the tab it opens. */
    public static <T extends Fragment> T openTab(MainActivity main, int rowId, Class<T> type) {
        main.findViewById(rowId).performClick();
        idleUntil(() -> type.isInstance(shown(main)));
        return type.cast(shown(main));
    }

    /** Lays the list out at a position, which binds that row as scrolling there would; the row's view. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The host's child fragment of this type (a tab or page of it). */
    public static <T extends Fragment> T child(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the drawer's slide frame by frame (nothing draws the views here) until it rests; true when open. */
    public static boolean drawerOpens(DrawerLayout drawer) {
        for (int k = 0; k < 100 && !drawer.isDrawerOpen(Gravity.START); k++) {
            idleFor(20);
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    /** The app's string resource. */
    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the activity of the intent as the app would have. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
