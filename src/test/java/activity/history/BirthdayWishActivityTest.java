/*
 * Tests the greeting card screen with rows fetched from the server's weekly greetings endpoint and
 * passed in the same way the list passes them. The wording depends on whether the day is past or
 * upcoming, on whether the greeting is the viewer's own, and on birthday versus anniversary. Send
 * wish opens a mailto chooser addressed to the colleague, and the button is hidden on the user's
 * own card.
 */
package activity.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import testsupport.ServerTest;

public class BirthdayWishActivityTest extends ServerTest {

    /** The greeting's row as the list got it from the server, as GreetingAdapter passes it. */
    static Intent rowIntent(LocalDate day, String email) throws Exception {
        // Queries with the greeting's own day as the ISO date, authenticated as Anna.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "events/api/greetings/weekly/?date=" + day).openConnection();
        c.setRequestProperty("Authorization", "Token " + server.state().tokenFor("anna@acme.test"));
        try (InputStream in = c.getInputStream()) {
            // A row is picked only when both the email and the date match, so the card shown is
            // for that particular day.
            for (JsonElement row : new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray())
                if (row.getAsJsonObject().get("user_email").getAsString().equals(email) && row.getAsJsonObject().get("date").getAsString().equals(day.toString()))
                    return new Intent(RuntimeEnvironment.getApplication(), BirthdayWishActivity.class).putExtra("selected_announcement_json", row.toString());
        }
        throw new AssertionError(email);
    }

    /**
     * Builds the date text the cards show. Days 11 to 13 are tested first, so 12 gives "12th",
     * while 22 gives "22nd" and 21 gives "21st". The English locale keeps the month abbreviation
     * the same whatever the device locale is.
     */
    static String ordinal(LocalDate d) {
        int n = d.getDayOfMonth();
        String suffix = n >= 11 && n <= 13 ? "th" : n % 10 == 1 ? "st" : n % 10 == 2 ? "nd" : n % 10 == 3 ? "rd" : "th";
        return n + suffix + " " + d.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH));
    }

    @Test
    public void colleaguesPastBirthdaySendsAWishByEmail() throws Exception {
        logIn("anna@acme.test", "Anna#2024");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        BirthdayWishActivity card = launch(BirthdayWishActivity.class, rowIntent(yesterday, "dev@acme.test"));
        // A day in the past uses "Was". The description shows the colleague's email.
        assertEquals("Was your colleague bday on " + ordinal(yesterday), ((TextView) card.findViewById(R.id.announcement_from)).getText().toString());
        assertEquals("dev@acme.test", ((TextView) card.findViewById(R.id.desc_text)).getText().toString());

        card.findViewById(R.id.sendwish_button).performClick();
        // The mail intent sits inside a chooser under EXTRA_INTENT.
        Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"dev@acme.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Happy Birthday", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Wish you a wonderful birthday!", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ownBirthdayAndColleaguesAnniversaryWordings() throws Exception {
        logIn("anna@acme.test", "Anna#2024");
        LocalDate inTwoDays = LocalDate.now().plusDays(2);
        BirthdayWishActivity own = launch(BirthdayWishActivity.class, rowIntent(inTwoDays, "anna@acme.test"));
        // An upcoming day uses "Is", and on the user's own card there is no send button.
        assertEquals("Is your bday on " + ordinal(inTwoDays), ((TextView) own.findViewById(R.id.announcement_from)).getText().toString());
        assertEquals(View.GONE, own.findViewById(R.id.sendwish_button).getVisibility());

        LocalDate chloe = LocalDate.now().plusDays(3);
        BirthdayWishActivity anniversary = launch(BirthdayWishActivity.class, rowIntent(chloe, "chloe@acme.test"));
        // The anniversary wording differs, and its wish mail gets the "Happy Anniversary" subject.
        assertEquals("Is colleague anniversary on " + ordinal(chloe), ((TextView) anniversary.findViewById(R.id.announcement_from)).getText().toString());
        anniversary.findViewById(R.id.sendwish_button).performClick();
        assertEquals("Happy Anniversary", shadowOf(anniversary).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
