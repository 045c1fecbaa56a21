/*
 * Checks the profile screen for the signed-in user and for a colleague, and then the appreciation
 * list for one strength together with its strength filter. myProfile reaches the profile the way a
 * user does, from the main screen's header, and waits until the name has loaded. The filter test
 * carries a started-for-result intent across two activities by hand, using the Robolectric
 * shadows.
 */
package activity.userprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import activity.appreciate.ShowAppreciateMessageActivity;
import activity.appreciate.StrengthFilterActivity;
import testsupport.ServerTest;
import unnamed.AppSettings;

public class MyProfileTest extends ServerTest {

    private static String text(Activity screen, int id) {
        // Reads a TextView's text as a String; it throws if the id belongs to some other kind of
        // view.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static MyProfile myProfile() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        main.findViewById(R.id.linearProfile).performClick();
        // The profile is launched from the intent the header tap started, so it gets the same
        // extras the real navigation passes.
        MyProfile profile = launch(MyProfile.class, nextStarted(main));
        // The profile loads from the server asynchronously, so the test polls until the full name
        // appears before reading any other field.
        idleUntil(() -> text(profile, R.id.tv_username).equals("Anna Lee"));
        return profile;
    }

    @Test
    public void myProfileThenAColleagues() {
        MyProfile mine = myProfile();
        assertEquals("Sales", text(mine, R.id.tv_dept_name));
        assertEquals("Get in touch anna@acme.test", text(mine, R.id.tv_email));
        assertEquals("1 Orchard Rd,#05-01", text(mine, R.id.tv_address));
        assertEquals("\"Sales Lead\"", text(mine, R.id.tv_real_title));
        assertEquals("My role is Manager But known as", text(mine, R.id.tv_official_sentence));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btnAppreciate).getVisibility());
        // The signed-in user has two strengths listed.
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.rvProfileStrengths)).getAdapter().getItemCount());

        // Ben's profile, as a directory row opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyProfile.class).putExtra("_show_other_user_profile_", true)
                .putExtra("pk_user", 2).putExtra("is_coming_from_user_list", true);
        MyProfile bens = launch(MyProfile.class, intent);
        idleUntil(() -> text(bens, R.id.tv_username).equals("Ben Tan"));
        assertEquals("Appreciate BEN", text(bens, R.id.btnAppreciate));
        assertEquals(View.GONE, bens.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, bens.findViewById(R.id.tv_birthdate).getVisibility());
        // Viewing a colleague must leave the stored last name as the signed-in user's.
        assertEquals("Lee", AppSettings.getInstance(RuntimeEnvironment.getApplication()).getLastName());

        bens.findViewById(R.id.back).performClick();
        // Coming from the user list, back sends the main screen the open_p2p action.
        assertEquals("open_p2p", shadowOf(bens).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void appreciationsOfOneStrengthAndTheFilter() {
        MyProfile mine = myProfile();
        // Tapping the first strength opens the appreciations for that strength.
        row((RecyclerView) mine.findViewById(R.id.rvProfileStrengths), 0).performClick();
        ShowAppreciateMessageActivity list = launch(ShowAppreciateMessageActivity.class, nextStarted(mine));
        RecyclerView rows = list.findViewById(R.id.rv_appreciations);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Teamwork", text(list, R.id.tv_strength_title));
        assertEquals("Great teamwork", ((TextView) row(rows, 0).findViewById(R.id.tv_appreciation_subject)).getText().toString());

        list.findViewById(R.id.iv_filter).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        StrengthFilterActivity filter = launch(StrengthFilterActivity.class, started.intent);
        RecyclerView strengths = filter.findViewById(R.id.rv_strength);
        idleUntil(() -> strengths.getAdapter().getItemCount() == 3);
        row(strengths, 1).performClick();
        // Picking a strength sets RESULT_OK on the filter screen at once, before the result is
        // passed back.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Passes the filter's result intent to the list screen as its activity result; the list
        // then reloads for the chosen strength, Innovation.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        idleUntil(() -> "Innovation".equals(text(list, R.id.tv_strength_title)) && rows.getAdapter().getItemCount() == 1
                && "Fresh idea".equals(((TextView) row(rows, 0).findViewById(R.id.tv_appreciation_subject)).getText().toString()));
    }
}
