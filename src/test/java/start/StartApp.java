package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import activity.userprofile.SplashPage;
import standin.StandInServer;
import unnamed.AppSettings;

/**
 * The program's start (not one of the tests: its name matches none of surefire's test patterns). Starts the stand-in
 * server in-process (port: system property "port", 8080 by default, any free one when that is taken), points the app
 * at it, launches the launcher activity SplashPage under Robolectric, runs the main looper past the splash to the
 * first screen and prints what that screen shows: its class and the texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        StandInServer server;
        try {
            server = StandInServer.start(port, null);
        } catch (IllegalStateException busy) {
            server = StandInServer.start(0, null);
        }
        try {
            System.out.println("stand-in server: " + server.baseUrl());
            AppSettings.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(server.baseUrl());
            SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity first = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("first screen: " + type.getName());
            print(first.findViewById(android.R.id.content));
        } finally {
            server.stop();
        }
    }

    /** Prints the text of every visible view that shows one, with the view's type and id. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
