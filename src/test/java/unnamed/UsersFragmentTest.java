/*
 * Tests of the colleague directory opened from the llP2P drawer row while logged in as anna: its
 * first page and paging, search, and the organisation and department pickers. openDirectory
 * launches the activity and stores it in main, which list, count and header then read, so it runs
 * first in each test. Each step changes server data or a filter, then polls count until the list
 * settles on the expected size before the header text is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rewardz.knrewards.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class UsersFragmentTest extends ServerTest {

    /**
     * Null until openDirectory runs.
     */
    private MainActivity main;

    private MainActivity openDirectory() {
        main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        main.findViewById(R.id.llP2P).performClick();
        // Waits until the first rows have arrived.
        idleUntil(() -> count() > 0);
        return main;
    }

    private RecyclerView list() {
        return main.findViewById(R.id.rvP2PUsersList);
    }

    private int count() {
        RecyclerView rv = list();
        // A list not yet inflated, or one without an adapter, counts as 0, so idleUntil can poll
        // before the screen is built.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private String header() {
        return ((TextView) main.findViewById(R.id.tv_dept_name)).getText().toString();
    }

    private void search(String text) {
        EditText box = main.findViewById(R.id.etSearchView);
        // Typing in the box gives it the focus (Robolectric's activity reports the focus it is told).
        box.requestFocus();
        shadowOf(main).setCurrentFocus(box);
        box.setText(text);
        // The keyboard's search key sends the query, which onEditorAction with IME_ACTION_SEARCH
        // fakes here.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void browseSearchAndPageTheDirectory() {
        // 120 extra users, pks 500 to 619, all with last name Worker in company 2; with the four
        // colleagues already on the server that makes 124, of which the first page shows 100.
        for (int k = 0; k < 120; k++) {
            JsonObject u = new JsonObject();
            u.addProperty("pk", 500 + k);
            u.addProperty("email", "temp" + k + "@acme.test");
            u.addProperty("first_name", "Temp" + k);
            u.addProperty("last_name", "Worker");
            u.addProperty("company", 2);
            u.add("departments", new JsonArray());
            server.state().t("users").add(u);
        }
        openDirectory();
        assertEquals(100, count());
        assertEquals("124 contacts", header());

        // Reaching row 99, the last of the first page, loads the remaining 24.
        row(list(), 99);
        idleUntil(() -> count() == 124);

        search("chloe");
        // Only Chloe Ng matches "chloe", and a single hit gives the singular header.
        idleUntil(() -> count() == 1);
        assertEquals("1 contact", header());
        assertEquals("Chloe Ng", ((TextView) row(list(), 0).findViewById(R.id.tv_user_name)).getText().toString());

        // The search is sent without a page size: every hit comes in one page.
        search("worker");
        idleUntil(() -> count() == 120);
        assertEquals("120 contacts", header());

        ((EditText) main.findViewById(R.id.etSearchView)).setText("");
        idleUntil(() -> count() == 100);
        // The added users are removed from server state again, leaving the users table as the test
        // found it.
        server.state().t("users").removeIf(u -> u.get("pk").getAsInt() >= 500);
    }

    @Test
    public void organisationAndDepartmentPickers() {
        openDirectory();
        // The label names the user's organisation (stored at login), and the picker preselects it: OK lists its colleagues.
        assertEquals("(Acme Retail)", ((TextView) main.findViewById(R.id.tv_org_name)).getText().toString());
        main.findViewById(R.id.fab_filter).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is preselected: anna's own organisation, Acme Retail.
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> count() == 3);

        main.findViewById(R.id.fab_filter).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is Acme Logistics, whose single colleague is Eva Lim.
        picker.getListView().setItemChecked(1, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> count() == 1);
        assertEquals("(Acme Logistics)", ((TextView) main.findViewById(R.id.tv_org_name)).getText().toString());
        assertEquals("Eva Lim", ((TextView) row(list(), 0).findViewById(R.id.tv_user_name)).getText().toString());

        // The department picker (All, Sales, Marketing of Acme Retail): Marketing, then another organisation drops the department.
        main.findViewById(R.id.fab_filter).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back to position 0, Acme Retail, with its 3 colleagues, so the department filter has
        // entries to offer.
        picker.getListView().setItemChecked(0, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> count() == 3);
        main.findViewById(R.id.linear_filter).performClick();
        // The department list is awaited until all three entries are there.
        idleUntil(() -> main.findViewById(R.id.rv_dept) != null && ((RecyclerView) main.findViewById(R.id.rv_dept)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.rv_dept)).getAdapter().getItemCount() == 3);
        // Entry 2 is Marketing; tv_appy applies it, and the header then names the department with
        // its count.
        row(main.findViewById(R.id.rv_dept), 2).performClick();
        main.findViewById(R.id.tv_appy).performClick();
        idleUntil(() -> header().equals("Marketing (2 contacts)"));

        main.findViewById(R.id.fab_filter).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().setItemChecked(1, true);
        // Choosing another organisation drops the department, so the header shows only the count.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> count() == 1);
        assertEquals("1 contact", header());
    }
}
