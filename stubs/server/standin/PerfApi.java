// Part of the stand-in server: leaderboards, department performance and the HOD views, computed from users and points.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static standin.State.b;
import static standin.State.i;
import static standin.State.ints;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;
import static standin.StandInServer.notFound;

final class PerfApi {
    private PerfApi() { }

    static final String[] KPIS = {"points", "appreciations", "redemptions", "steps"};

    static void register(StandInServer srv) {
        final State st = srv.state();

        srv.get("leaderboard/api/point_categories/", r -> State.arr(st.t("point_categories")));

        // One answer for both tabs: users ranked by points (in ?category=pk) and departments by their members' sum.
        srv.get("leaderboard/api/leaderboard/", r -> {
            String category = null;
            if (r.q("category") != null) {
                JsonObject c = st.byPk("point_categories", r.q("category"));
                if (c == null) throw err(400, "Unknown point category.");
                category = s(c, "slug");
            }
            List<JsonObject> ranked = st.ranking(category);
            int me = ranked.indexOf(r.user);
            JsonArray all = new JsonArray(), top = new JsonArray(), near = new JsonArray();
            for (int k = 0; k < ranked.size(); k++) {
                JsonObject u = ranked.get(k);
                JsonObject row = obj("pk", i(u, "pk"), "rank", k + 1, "first_name", s(u, "first_name"), "last_name", s(u, "last_name"),
                        "total_points", String.valueOf(st.earned(u, category, null)), "departments", st.departmentNames(u),
                        "thumbnail_image_url", s(u, "profile_pic_url", ""), "is_profile_public", !b(u, "private_profile"));
                all.add(row);
                if (k < 10) top.add(row);
                if (Math.abs(k - me) <= 2) near.add(row);
            }
            List<JsonObject> depts = new ArrayList<>(st.t("departments"));
            final String cat = category;
            depts.sort((a, c) -> Integer.compare(deptPoints(st, c, cat), deptPoints(st, a, cat)));
            JsonArray teams = new JsonArray();
            int myDeptRank = 0;
            List<Integer> mine = ints(r.user, "departments");
            for (int k = 0; k < depts.size(); k++) {
                JsonObject dp = depts.get(k);
                int members = st.members(i(dp, "pk")).size(), total = deptPoints(st, dp, cat);
                if (myDeptRank == 0 && mine.contains(i(dp, "pk"))) myDeptRank = k + 1;
                teams.add(obj("pk", String.valueOf(i(dp, "pk")), "name", s(dp, "name"), "rank", k + 1, "total_points", String.valueOf(total),
                        "members_count", String.valueOf(members), "average_points", String.valueOf(members == 0 ? 0 : total / members)));
            }
            return obj("user_rank", me + 1, "relative_ranked_users", near, "ranked_users", category == null ? top : all,
                    "department_rank", String.valueOf(myDeptRank), "ranked_departments", teams);
        });

        // A department's measures this week, month and quarter (?kpi=department pk): members and HODs may look.
        srv.get("performance/api/department_details/", r -> {
            JsonObject dp = st.byPk("departments", r.q("kpi"));
            if (dp == null) throw notFound();
            if (!ints(r.user, "departments").contains(i(dp, "pk")) && !ints(r.user, "hod").contains(i(dp, "pk")))
                throw err(403, "detail", new JsonPrimitive("You can only see your own departments."));
            LocalDate today = LocalDate.now();
            LocalDate[] starts = {today.with(DayOfWeek.MONDAY), today.withDayOfMonth(1), today.with(IsoFields.DAY_OF_QUARTER, 1)};
            JsonArray data = new JsonArray();
            for (String kpi : new String[]{"points", "appreciations", "redemptions", "steps", "members"}) {
                String[] v = new String[3];
                for (int k = 0; k < 3; k++) v[k] = String.valueOf(kpi.equals("members") ? st.members(i(dp, "pk")).size() : measure(st, dp, kpi, starts[k], today));
                data.add(obj("name", label(kpi), "w", v[0], "m", v[1], "q", v[2]));
            }
            return obj("department", s(dp, "name"), "pk", i(dp, "pk"), "period", State.periodInfo(today), "data", data);
        });

        srv.get("performance/api/hod/departments/", r -> {
            JsonArray out = new JsonArray();
            for (int pk : hodOf(r.user)) {
                JsonObject dp = st.byPk("departments", pk);
                out.add(obj("name", s(dp, "name"), "pk", pk, "color_code", s(dp, "color_code", "#888888")));
            }
            return obj("title", "My departments", "departments", out);
        });
        // One bar series a department: the KPI month by month over the last 6 months.
        srv.get("performance/api/hod/kpi/{kpi}/", r -> {
            String kpi = r.v("kpi");
            if (!java.util.Arrays.asList(KPIS).contains(kpi)) throw notFound();
            JsonArray out = new JsonArray();
            LocalDate month = LocalDate.now().withDayOfMonth(1).minusMonths(5);
            for (int pk : hodOf(r.user)) {
                JsonObject dp = st.byPk("departments", pk);
                JsonArray data = new JsonArray();
                int max = 0;
                for (LocalDate m = month; !m.isAfter(LocalDate.now()); m = m.plusMonths(1)) {
                    int v = measure(st, dp, kpi, m, m.plusMonths(1).minusDays(1));
                    max = Math.max(max, v);
                    JsonArray point = new JsonArray();
                    point.add(m.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
                    point.add(String.valueOf(v));
                    data.add(point);
                }
                out.add(obj("name", s(dp, "name"), "color", s(dp, "color_code", "#888888"), "data", data,
                        "footer", label(kpi) + " per month", "xDelta", 1, "yDelta", Math.max(1, (max + 4) / 5)));
            }
            return out;
        });
    }

    /** The dashboard's ATSN card: the user's department this week, and the HOD tab URLs from the settings. */
    static JsonObject atsn(State st, JsonObject u) {
        List<Integer> mine = ints(u, "departments");
        if (mine.isEmpty()) return null;
        JsonObject dp = st.byPk("departments", mine.get(0));
        LocalDate today = LocalDate.now();
        JsonArray data = new JsonArray();
        for (String kpi : KPIS) data.add(obj("name", label(kpi), "value", String.valueOf(measure(st, dp, kpi, today.with(DayOfWeek.MONDAY), today))));
        return obj("pk", i(dp, "pk"), "period", State.periodInfo(today), "data", data, "hod_api_urls", st.org.get("hod_api_urls"));
    }

    static List<Integer> hodOf(JsonObject u) {
        List<Integer> pks = ints(u, "hod");
        if (pks.isEmpty()) throw err(403, "detail", new JsonPrimitive("Only heads of department can see this."));
        return pks;
    }

    static String label(String kpi) {
        switch (kpi) {
            case "points": return "Points earned";
            case "appreciations": return "Appreciations received";
            case "redemptions": return "Points redeemed";
            case "steps": return "Steps";
            default: return "Members";
        }
    }

    static int deptPoints(State st, JsonObject dp, String category) {
        int sum = 0;
        for (JsonObject u : st.members(i(dp, "pk"))) sum += st.earned(u, category, null);
        return sum;
    }

    /** A department's KPI summed over its members between two days (inclusive). */
    static int measure(State st, JsonObject dp, String kpi, LocalDate from, LocalDate to) {
        int sum = 0;
        for (JsonObject u : st.members(i(dp, "pk"))) {
            if (kpi.equals("steps")) {
                for (java.util.Map.Entry<String, JsonElement> e : u.getAsJsonObject("steps").entrySet()) {
                    LocalDate day = LocalDate.parse(e.getKey());
                    if (!day.isBefore(from) && !day.isAfter(to)) sum += e.getValue().getAsInt();
                }
                continue;
            }
            for (JsonObject tx : st.transactionsOf(i(u, "pk"))) {
                LocalDate day = LocalDateTime.parse(s(tx, "created")).toLocalDate();
                if (day.isBefore(from) || day.isAfter(to)) continue;
                int p = i(tx, "points");
                if (kpi.equals("points") && p > 0) sum += p;
                else if (kpi.equals("redemptions") && p < 0) sum -= p;
                else if (kpi.equals("appreciations") && "appreciation".equals(s(tx, "category"))) sum++;
            }
        }
        return sum;
    }
}
