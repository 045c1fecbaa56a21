/*
 * Tests the announcement detail screen with the same row JSON the list receives from the server,
 * passed in as the "selected_announcement_json" extra. They check the title and description, that
 * read-more opens the announcement's link, and that share sends a text built from the name and
 * link. A second announcement without a link checks that read-more is hidden while share stays
 * visible.
 */
package activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import testsupport.ServerTest;

public class AnnouncementDetailActivityTest extends ServerTest {

    /** The announcement's row as the list got it from the server, as AnnouncementAdapter passes it. */
    static Intent rowIntent(String name) throws Exception {
        // Queries the weekly announcements endpoint with tomorrow's ISO date and authenticates
        // with Anna's token in the "Token" scheme.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "events/api/announcements/weekly/?date=" + LocalDate.now().plusDays(1)).openConnection();
        c.setRequestProperty("Authorization", "Token " + server.state().tokenFor("anna@acme.test"));
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8 and parses it as a JSON array. The first row with a
            // matching name is serialized back to a string for the extra.
            for (JsonElement row : new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray())
                if (row.getAsJsonObject().get("name").getAsString().equals(name))
                    return new Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailActivity.class).putExtra("selected_announcement_json", row.toString());
        }
        // Reached only when no row has that name, which fails the test with the name as its
        // message.
        throw new AssertionError(name);
    }

    @Test
    public void announcementReadsOpensItsLinkAndShares() throws Exception {
        AnnouncementDetailActivity detail = launch(AnnouncementDetailActivity.class, rowIntent("New office opening"));
        assertEquals("New office opening", ((TextView) detail.findViewById(R.id.announcement_from)).getText().toString());
        assertEquals("Our new office opens next month.", ((TextView) detail.findViewById(R.id.tv_description)).getText().toString().trim());

        detail.findViewById(R.id.readmore).performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://acme.example/office", browse.getDataString());

        detail.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share intent is wrapped in a chooser, and the real ACTION_SEND intent is carried
        // under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Announcement shared", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text quotes the name and ends with the link, with newlines and spaces exactly as
        // shown.
        assertEquals("\n Check out \"New office opening\" on Rewards\n For more details click below \n http://acme.example/office",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Without a link there is no read-more button.
        AnnouncementDetailActivity noLink = launch(AnnouncementDetailActivity.class, rowIntent("Wellness week"));
        assertEquals(View.GONE, noLink.findViewById(R.id.readmore).getVisibility());
        assertTrue(noLink.findViewById(R.id.fab_share).getVisibility() == View.VISIBLE);
    }
}
