/*
 * Robolectric tests of the event detail screen against a local test server. An event is opened
 * either directly by id or from the Events list under the calendar. Image downloads run the
 * started IntentService in-process and are checked through the saved file and the posted
 * notifications. The RSVP radio buttons are checked to keep their answer and to lock once the
 * event has started. Base URLs and event data changed during a test are set back where the later
 * steps rely on them.
 */
package activity.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;
import unnamed.AppSettings;
import unnamed.CalendarPagerFragmentTest;
import unnamed.EventsFragment;

public class EventDetailActivityTest extends ServerTest {

    @Test
    public void eventRowOpensTheEventFromTheServer() {
        // The id is passed as the string "1"; the name is awaited because the detail loads from
        // the server after launch.
        logIn("anna@acme.test", "Anna#2024");
        // As EventAdapter's row (and the notification popup) start it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class).putExtra("id", "1");
        EventDetailActivity detail = launch(EventDetailActivity.class, intent);
        TextView name = detail.findViewById(R.id.tv_event_name);
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("Town hall", name.getText().toString());
        assertEquals("Auditorium, 1 Orchard Rd", ((TextView) detail.findViewById(R.id.tv_event_address)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_event_date)).getText().toString().endsWith(", 10:00 - 12:00"));
    }

    /** Taps the event's row in the Event tab's list and waits for its detail. */
    static EventDetailActivity openEvent(MainActivity main, ListView list, String name) {
        // Each row is built from the adapter with a null convertView, so rows outside the visible
        // area are found too; when no title matches, an AssertionError naming the event is thrown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.tv_row_title);
            if (title != null && title.getText().toString().equals(name)) {
                row.performClick();
                EventDetailActivity detail = launch(EventDetailActivity.class, nextStarted(main));
                idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_event_name)).getText().length() > 0);
                return detail;
            }
        }
        throw new AssertionError(name);
    }

    /** Downloads the image at the position as its button does, the system running the service it starts. */
    static void download(EventDetailActivity detail, int position) {
        ((LinearLayout) detail.findViewById(R.id.ll_event_images)).getChildAt(position).findViewById(R.id.btn_download).performClick();
        // Robolectric only records started services, so the test takes the next started intent and
        // runs the service's handleIntent synchronously; the download has finished when this
        // returns.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(DownloadEventImageIntentService.class, started).create().handleIntent();
    }

    @Test
    public void eventFromTheCalendarDownloadsItsImagesAndKeepsTheRsvp() throws Exception {
        MainActivity main = CalendarPagerFragmentTest.openCalendar();
        EventsFragment events = child(shown(main), EventsFragment.class);
        // Awards night is in 25 days: this month (the strip's position 2) or the next.
        int position = LocalDate.now().plusDays(25).getMonth() == LocalDate.now().getMonth() ? 2 : 3;
        ListView list = events.getView().findViewById(R.id.list);
        // Cleared so that the wait below ends only once the tapped month's list is set, not on the
        // old adapter.
        list.setAdapter(null);
        ((RecyclerView) events.getView().findViewById(R.id.rv_months)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idleUntil(() -> list.getAdapter() != null);
        EventDetailActivity detail = openEvent(main, list, "Awards night");
        LinearLayout images = detail.findViewById(R.id.ll_event_images);
        assertEquals(2, images.getChildCount());

        // The first of the two images is saved under the event's name and reported.
        download(detail, 0);
        // The image is saved in external storage under the event's name with a .jpeg extension.
        File saved = new File(Environment.getExternalStorageDirectory(), "Awards night.jpeg");
        awaitDialog(saved.getAbsolutePath());
        // The saved bytes must equal the server's image exactly.
        try (InputStream in = new URL(server.baseUrl() + "media/events/4-1.png").openStream()) {
            assertTrue(Arrays.equals(in.readAllBytes(), Files.readAllBytes(saved.toPath())));
        }
        NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first image's notification uses id 41 and the second's 42.
        assertEquals("Download Complete", shadowOf(nm).getNotification(41).extras.getString(Notification.EXTRA_TITLE));
        // Tapped, it opens the image by a content URI that the viewer is let read.
        Intent view = shadowOf(shadowOf(nm).getNotification(41).contentIntent).getSavedIntent();
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A server that can't be reached: the failure is reported.
        int closedPort;
        // Port 0 binds a free port that is closed again at once, so nothing listens there and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) { closedPort = socket.getLocalPort(); }
        AppSettings.getInstance(detail).setBaseUrl("http://localhost:" + closedPort + "/");
        download(detail, 1);
        awaitDialog(text(R.string.main_event_image_failed));
        assertEquals("Download Failed", shadowOf(nm).getNotification(42).extras.getString(Notification.EXTRA_TITLE));
        // A server that sends the image in chunks, without its length: the download still completes.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A length of 0 in sendResponseHeaders makes the server use chunked transfer with no
        // Content-Length; 5000 zero bytes are sent.
        chunked.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write(new byte[5000]); ex.close(); });
        chunked.start();
        AppSettings.getInstance(detail).setBaseUrl("http://localhost:" + chunked.getAddress().getPort() + "/");
        download(detail, 1);
        // Safe to stop here because download ran the service synchronously.
        chunked.stop(0);
        awaitDialog(saved.getAbsolutePath());
        assertEquals("Download Complete", shadowOf(nm).getNotification(42).extras.getString(Notification.EXTRA_TITLE));
        // Back to the test server so that later loads work.
        AppSettings.getInstance(detail).setBaseUrl(server.baseUrl());

        // The RSVP: first "Not going", then changed to "Going"; reopened, the event shows it.
        RadioButton going = detail.findViewById(R.id.rb_going), notGoing = detail.findViewById(R.id.rb_not_going);
        // A new event starts with neither answer chosen.
        assertFalse(going.isChecked() || notGoing.isChecked());
        notGoing.performClick();
        going.performClick();
        // Finished and reopened from the list, so the answer shown comes from the server.
        detail.finish();
        EventDetailActivity again = openEvent(main, list, "Awards night");
        assertTrue(((RadioButton) again.findViewById(R.id.rb_going)).isChecked());
        assertTrue(again.findViewById(R.id.rb_going).isEnabled());

        // Once its deadline (the event's start) has passed, the answer is shown but can't be changed.
        for (JsonObject e : server.state().t("events")) if (e.get("id").getAsInt() == 4) e.addProperty("start", LocalDate.now().minusDays(1) + "T19:00:00");
        EventDetailActivity closed = openEvent(main, list, "Awards night");
        assertTrue(((RadioButton) closed.findViewById(R.id.rb_going)).isChecked());
        assertFalse(closed.findViewById(R.id.rb_going).isEnabled() || closed.findViewById(R.id.rb_not_going).isEnabled());
    }
}
