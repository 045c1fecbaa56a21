/*
 * Tests that the P2P colleague list filters by a department chosen on the filter screen. It checks
 * the department list against the server's departments, with All first, then picks Marketing and
 * applies the filter. It then waits for the filtered list and its header.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rewardz.knrewards.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import activity.userprofile.MainActivity;
import testsupport.ServerTest;

public class DepartmentListFragmentTest extends ServerTest {

    @Test
    public void aPickedDepartmentFiltersTheColleagueList() {
        MainActivity main = launch(MainActivity.class, logIn("anna@acme.test", "Anna#2024"));
        main.findViewById(R.id.llP2P).performClick();
        idleUntil(() -> main.findViewById(R.id.linear_filter) != null);
        main.findViewById(R.id.linear_filter).performClick();
        // A one-element array lets the lambda store the list it finds, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> (list[0] = main.findViewById(R.id.rv_dept)) != null && list[0].getChildCount() > 0);

        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        expected.add("All");
        for (JsonObject d : server.state().t("departments")) expected.add(d.get("name").getAsString());
        for (int k = 0; k < list[0].getChildCount(); k++)
            shown.add(((TextView) list[0].getChildAt(k).findViewById(R.id.tv_department_name)).getText().toString());
        assertEquals(expected, shown);

        // All takes position 0 in both lists, so Marketing's index in expected is also its child
        // position.
        list[0].getChildAt(expected.indexOf("Marketing")).performClick();
        main.findViewById(R.id.tv_appy).performClick();
        int members = 0;
        for (JsonObject u : server.state().t("users")) if (u.getAsJsonArray("departments").contains(new JsonPrimitive(2))) members++;
        // A final copy of the count, so the lambda below can use it.
        final int count = members;
        // Waits until the department screen is gone and the colleague list holds exactly the
        // members of department pk 2.
        idleUntil(() -> main.findViewById(R.id.rv_dept) == null && main.findViewById(R.id.rvP2PUsersList) != null
                && ((RecyclerView) main.findViewById(R.id.rvP2PUsersList)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.rvP2PUsersList)).getAdapter().getItemCount() == count);
        assertEquals("Marketing (" + count + " contacts)", ((TextView) main.findViewById(R.id.tv_dept_name)).getText().toString());
    }
}
