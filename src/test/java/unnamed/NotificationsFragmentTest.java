/*
 * Tests the notifications inbox against the server's notification table. Seeded older
 * notifications give the server more than one page, and rows are read through view holders laid
 * out at a fixed size. Taps, popups and swipes are then checked against what the server holds. A
 * badge receiver is registered so the unread-count broadcast can be captured, and a second test
 * covers a long message whose popup has a bottom button leading to an event.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import activity.event.EventDetailActivity;
import activity.rewardz.RewardzDetailActivity;
import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class NotificationsFragmentTest extends ServerTest {

    static JsonObject notification(String message) {
        // Returns the first notification with that message, or null once it is gone from the
        // server.
        for (JsonObject n : server.state().t("notifications")) if (n.get("message").getAsString().equals(message)) return n;
        return null;
    }

    static int unread() {
        int n = 0;
        for (JsonObject row : server.state().t("notifications"))
            if (row.get("user").getAsInt() == server.state().user("anna@acme.test").get("pk").getAsInt() && !row.get("read").getAsBoolean()) n++;
        return n;
    }

    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Measures and lays out the list at a fixed 480 by 4000 size, so rows are created even
        // though no window does it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.scrollToPosition(position);
        // A second layout after scrolling binds the target row. The result is null if the position
        // is not laid out.
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void inboxPagesOpensMarksReadGoesToTargetAndSwipesAway() throws Exception {
        int anna = server.state().user("anna@acme.test").get("pk").getAsInt();
        // Ten unread notifications from 11 to 20 days back, pks 801 to 810, so the server has a
        // second page.
        for (int k = 1; k <= 10; k++) {
            JsonObject n = new JsonObject();
            n.addProperty("pk", 800 + k);
            n.addProperty("user", anna);
            n.addProperty("sender", "HR");
            n.addProperty("message", "Older news " + k);
            n.addProperty("object_type", "None");
            n.addProperty("created", LocalDateTime.now().minusDays(10 + k).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
            n.addProperty("read", false);
            server.state().t("notifications").add(n);
        }
        // A launcher that takes badge counts (ShortcutBadger's default broadcast).
        ComponentName badges = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // Registered before launch, so a receiver is already in place for the badge update.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(badges);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        NotificationsFragment inbox = openTab(main, R.id.notifications, NotificationsFragment.class);
        // Another screen and back again before the last page: the list starts again at the first page.
        idleUntil(() -> ((RecyclerView) inbox.getView().findViewById(R.id.rv_notification)).getAdapter() != null);
        // Switches to another tab and back before the second page loads.
        openTab(main, R.id.history, HistoryFragment.class);
        main.onBackPressed();
        RecyclerView list = inbox.getView().findViewById(R.id.rv_notification);
        idleUntil(() -> list.getAdapter() != null);
        // After returning, only the first page of 10 is listed.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, inbox.getView().findViewById(R.id.swipe_todelete_layout).getVisibility());
        Intent badge = null;
        // The last badge broadcast is kept, and its count must equal the server's unread total.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) badge = sent;
        assertEquals(unread(), badge.getIntExtra("badge_count", -1));

        // Reaching the last row loads the next page, appended.
        holder(list, 9);
        // 13 is the 10 rows of the first page plus 3 more on the second.
        idleUntil(() -> list.getAdapter().getItemCount() == 13);

        // The reward notification: its popup keeps the reward's image, OK marks it read and opens the reward.
        int unread = unread();
        RecyclerView.ViewHolder reward = holder(list, 1);
        assertEquals("New reward: Free pizza slice", ((TextView) reward.itemView.findViewById(R.id.tv_notification_message)).getText().toString());
        reward.itemView.findViewById(R.id.notification_foreground).performClick();
        View popup = ShadowDialog.getLatestDialog().findViewById(R.id.view_morelable_center);
        assertEquals("View detail", ((TextView) popup).getText().toString());
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.userimage);
        // The popup's image is either empty or not the greetings_new placeholder.
        assertTrue(image.getDrawable() == null || shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.greetings_new);
        popup.performClick();
        Intent target = nextStarted(main);
        assertEquals(RewardzDetailActivity.class.getName(), target.getComponent().getClassName());
        // The reward's pk travels as the String "1".
        assertEquals("1", target.getStringExtra("pk"));
        assertTrue(notification("New reward: Free pizza slice").get("read").getAsBoolean());
        // Opening the reward marks that one notification read, so the unread count drops by one.
        assertEquals(unread - 1, unread());

        // Swiping the first row left deletes it on the server and from the list.
        inbox.onItemSwiped(holder(list, 0));
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(null, notification("Wellness week starts tomorrow!"));
        // One already gone from the server (deleted elsewhere): the server's answer is shown and the row stays.
        server.state().t("notifications").remove(notification("New reward: Free pizza slice"));
        inbox.onItemSwiped(holder(list, 0));
        // The dialog shows the server's error body as sent.
        awaitDialog("{\"detail\":\"Not found.\"}");
        // The failed delete leaves the list at 12.
        assertEquals(12, list.getAdapter().getItemCount());

        // The menu button opens the drawer.
        inbox.getView().findViewById(R.id.menupanel).performClick();
        assertTrue(drawerOpens(main.findViewById(R.id.drawer_layout)));
    }

    @Test
    public void aLongMessagesBottomButtonHasItsWordAndOpensTheEvent() {
        JsonObject n = new JsonObject();
        n.addProperty("user", server.state().user("anna@acme.test").get("pk").getAsInt());
        n.addProperty("sender", "Events");
        n.addProperty("message", "The town hall moves to the main auditorium on Friday; doors open at nine and seats are limited.");
        n.addProperty("object_type", "Event");
        n.addProperty("object_id", 1);
        n.addProperty("created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        // Stored already read, so opening it changes no read state.
        n.addProperty("read", true);
        server.state().t("notifications").add(n);
        try {
            MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
            RecyclerView list = openTab(main, R.id.notifications, NotificationsFragment.class).getView().findViewById(R.id.rv_notification);
            idleUntil(() -> list.getAdapter() != null);
            holder(list, 0).itemView.findViewById(R.id.notification_foreground).performClick();
            TextView bottom = ShadowDialog.getLatestDialog().findViewById(R.id.view_morelable);
            // For a long message, the bottom button is the one shown, with the view_detail text.
            assertEquals(View.VISIBLE, bottom.getVisibility());
            assertEquals(main.getString(R.string.view_detail), bottom.getText().toString());
            bottom.performClick();
            assertEquals(EventDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        } finally {
            // Removed in finally, so later tests do not see this notification.
            server.state().t("notifications").remove(n);
        }
    }
}
