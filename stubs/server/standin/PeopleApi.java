// Part of the stand-in server: people endpoints (profiles, directory, organisations, strengths, appreciations, referrals).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.State.b;
import static standin.State.i;
import static standin.State.ints;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;
import static standin.StandInServer.notFound;

final class PeopleApi {
    private PeopleApi() { }

    static void register(StandInServer srv) {
        final State st = srv.state();

        srv.get("profiles/api/users/{user}/", r -> {
            JsonObject u = "current".equals(r.v("user")) ? r.user : st.byPk("users", r.v("user"));
            if (u == null) throw notFound();
            return profile(st, u, u == r.user);
        });

        // Edit profile: a JSON body of the fields to change, or a multipart body with the photo "profile_pic".
        srv.route("PATCH", "profiles/api/users/current/", false, r -> {
            JsonObject u = r.user;
            if (r.contentType != null && r.contentType.startsWith("multipart/")) {
                StandInServer.Part pic = r.parts().get("profile_pic");
                if (pic == null || pic.data.length == 0) throw err(400, "profile_pic is required.");
                String name = pic.filename == null ? "photo.jpg" : pic.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                String path = "media/profiles/" + i(u, "pk") + "-" + st.nextPk() + "-" + name;
                st.files.put(path, pic.data);
                u.addProperty("profile_pic_url", path);
                return profile(st, u, true);
            }
            JsonObject in = r.json();
            String email = s(in, "email");
            if (email != null) {
                email = email.trim().toLowerCase();
                if (!email.matches(State.EMAIL_PATTERN)) throw err(400, "email", jsonList("Enter a valid email address."));
                JsonObject other = st.user(email);
                if (other != null && other != u) throw err(400, "email", jsonList("A user with this email already exists."));
                u.addProperty("email", email);
            }
            String dob = s(in, "date_of_birth");
            if (dob != null && !dob.trim().isEmpty()) {
                String[] p = dob.trim().split("-");
                try {
                    LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
                    if (d.isAfter(LocalDate.now())) throw err(400, "The date of birth can't be in the future.");
                    u.addProperty("date_of_birth", d.atStartOfDay().format(State.ISO));
                } catch (RuntimeException e) {
                    if (e instanceof StandInServer.ApiError) throw e;
                    throw err(400, "date_of_birth", jsonList("Enter a date as yyyy-m-d."));
                }
            }
            for (String k : new String[]{"first_name", "last_name", "real_title", "official_title", "address", "address2", "phone_number"}) {
                if (s(in, k) != null) u.addProperty(k, s(in, k).trim());
            }
            if (s(in, "is_dob_public") != null) u.addProperty("is_dob_public", b(in, "is_dob_public"));
            if (in.has("departments") && in.get("departments").isJsonArray()) {
                JsonArray pks = new JsonArray();
                for (JsonElement e : in.getAsJsonArray("departments")) {
                    JsonObject d = st.byPk("departments", e.getAsString());
                    if (d == null) d = st.find("departments", "name", e.getAsString());
                    if (d == null) throw err(400, "Unknown department " + e.getAsString() + ".");
                    pks.add(i(d, "pk"));
                }
                u.add("departments", pks);
            }
            return profile(st, u, true);
        });

        srv.get("profiles/api/organizations/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.t("companies")) out.add(obj("pk", i(c, "pk"), "name", s(c, "name"), "slug", s(c, "slug")));
            return obj("count", out.size(), "next", null, "previous", null, "results", out);
        });
        srv.get("profiles/api/organizations/{pk}/departments/", r -> {
            JsonObject c = st.byPk("companies", r.v("pk"));
            if (c == null) throw notFound();
            return obj("pk", i(c, "pk"), "name", s(c, "name"), "departments", departments(st, i(c, "pk")));
        });
        srv.get("profiles/api/departments/", r -> {
            JsonArray out = departments(st, 0);
            return obj("count", out.size(), "next", null, "previous", null, "results", out);
        });

        // The directory: users_light (by department or organisation) and users (search), paged by page/page_size;
        // without a page size, one page holds every hit (the search shows one page and pages nothing).
        StandInServer.Handler users = r -> {
            List<JsonObject> found = new ArrayList<>();
            String search = r.q("search") == null ? null : r.q("search").trim().toLowerCase();
            for (JsonObject u : st.t("users")) {
                if (u == r.user) continue;
                if (r.q("department") != null && !ints(u, "departments").contains(Integer.parseInt(r.q("department")))) continue;
                if (r.q("organization") != null && i(u, "company") != Integer.parseInt(r.q("organization"))) continue;
                if (search != null && !(st.fullName(u) + " " + s(u, "email")).toLowerCase().contains(search)) continue;
                found.add(u);
            }
            int page = r.page();
            int size = Math.max(1, r.q("page_size") == null ? found.size() : Integer.parseInt(r.q("page_size")));
            JsonArray out = new JsonArray();
            for (int k = (page - 1) * size; k < Math.min(found.size(), page * size); k++) {
                JsonObject u = found.get(k);
                out.add(obj("pk", i(u, "pk"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "email", s(u, "email"),
                        "profile_pic_url", s(u, "profile_pic_url", ""), "departments", st.departmentNames(u)));
            }
            return obj("count", found.size(), "next", page * size < found.size() ? r.pageUrl(page + 1) : null,
                    "previous", page > 1 ? r.pageUrl(page - 1) : null, "results", out);
        };
        srv.get("profiles/api/users_light/", users);
        srv.get("profiles/api/users/", users);

        srv.get("p2p/api/strengths/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject sg : st.t("strengths")) out.add(obj("id", i(sg, "id"), "name", s(sg, "name"), "icon", s(sg, "icon")));
            return obj("strengths", out);
        });
        srv.get("p2p/api/appreciation_summary/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject sg : st.t("strengths")) {
                JsonObject row = sg.deepCopy();
                row.addProperty("organization", 1);
                out.add(row);
            }
            return obj("remaining_points", i(r.user, "allowance"), "appreciation_left", String.valueOf(appreciationsLeft(st, r.user)),
                    "appreciation_value", i(st.org, "appreciation_value"), "strengths", out);
        });
        srv.get("p2p/api/appreciations/received/", r -> {
            JsonObject u = r.q("user") == null ? r.user : st.byPk("users", r.q("user"));
            if (u == null) throw notFound();
            JsonArray out = new JsonArray();
            if (u == r.user || !b(u, "hide_appreciation")) {
                for (JsonObject a : st.t("appreciations")) {
                    if (i(a, "to") != i(u, "pk") || (r.q("strength") != null && !r.q("strength").equals(s(a, "strength")))) continue;
                    JsonObject from = st.userByPk(i(a, "from")), sg = st.byPk("strengths", i(a, "strength"));
                    out.add(obj("pk", i(a, "pk"), "sender_name", st.fullName(from), "sender_pic_url", s(from, "profile_pic_url", ""),
                            "strength_name", s(sg, "name"), "subject", s(a, "subject"), "message", s(a, "message"),
                            "points", i(a, "points"), "created", s(a, "created")));
                }
            }
            return obj("count", out.size(), "next", null, "previous", null, "results", out);
        });

        // Appreciate (endorse) a colleague: the points move from the giver's allowance to the receiver.
        srv.post("p2p/api/endorsements/", r -> {
            JsonObject in = r.json();
            JsonObject to = st.byPk("users", s(in, "user"));
            if (to == null) throw err(400, "Please choose a colleague to appreciate.");
            if (to == r.user) throw err(400, "You can't appreciate yourself.");
            if (st.byPk("strengths", s(in, "strength")) == null) throw err(400, "Please choose a strength.");
            int points = i(in, "points"), limit = i(st.org.getAsJsonObject("settings"), "p2p_points_limit"), fixed = i(st.org, "appreciation_value");
            if (points < 0) throw err(400, "Points can't be negative.");
            if (fixed > 0 && points != fixed) throw err(400, "Every appreciation is worth " + fixed + " points.");
            if (limit > 0 && points > limit) throw err(400, "You can give at most " + limit + " points in one appreciation.");
            if (points > i(r.user, "allowance")) throw err(400, "You have only " + i(r.user, "allowance") + " points left to give.");
            if (appreciationsLeft(st, r.user) <= 0) throw err(400, "You have no appreciations left this month.");
            JsonObject a = obj("from", i(r.user, "pk"), "to", i(to, "pk"), "strength", i(in, "strength"), "points", points,
                    "subject", s(in, "subject", ""), "message", s(in, "message", ""), "notify_department", b(in, "notify_department"),
                    "created", State.now());
            appreciate(st, a, true);
            return StandInServer.Res.json(201, obj("pk", i(a, "pk"), "points", points,
                    "allowance_left", i(r.user, "allowance"), "receiver_points", st.remaining(to)));
        });

        // Referrals: stored with the referrer; the e-mail is checked and must be new.
        srv.post("referrals/api/referrals/", r -> {
            JsonObject in = r.json();
            String email = s(in, "email", "").trim().toLowerCase();
            if (!email.matches(State.EMAIL_PATTERN)) throw err(400, "email", jsonList("Enter a valid email address."));
            if (st.find("referrals", "email", email) != null || st.user(email) != null) throw err(400, "email", jsonList("This person was already referred."));
            if (s(in, "full_name", "").trim().isEmpty()) throw err(400, "full_name", jsonList("This field may not be blank."));
            JsonObject row = in.deepCopy();
            row.addProperty("email", email);
            row.addProperty("pk", st.nextPk());
            row.addProperty("referrer", i(r.user, "pk"));
            row.addProperty("created", State.now());
            st.t("referrals").add(row);
            return StandInServer.Res.json(201, row);
        });
        srv.get("referrals/api/referrals/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject row : st.t("referrals")) if (i(row, "referrer") == i(r.user, "pk")) out.add(row);
            return obj("count", out.size(), "results", out);
        });
    }

    /** Records an appreciation: the receiver's transaction, the allowance (when charged) and a notification. */
    static void appreciate(State st, JsonObject a, boolean charge) {
        JsonObject from = st.userByPk(i(a, "from")), to = st.userByPk(i(a, "to"));
        JsonObject strength = st.byPk("strengths", i(a, "strength"));
        a.addProperty("pk", st.nextPk());
        if (charge) from.addProperty("allowance", i(from, "allowance") - i(a, "points"));
        st.t("appreciations").add(a);
        JsonObject tx = st.addTransaction(to, i(a, "points"), "appreciation", "Appreciation from " + st.fullName(from),
                obj("value", s(strength, "name"), "appreciation", i(a, "pk")));
        tx.addProperty("created", s(a, "created"));
        if (charge) st.notify(i(to, "pk"), st.fullName(from), st.fullName(from) + " appreciated you for " + s(strength, "name")
                + " with " + i(a, "points") + " points", "Point allocation", i(a, "pk"), null);
    }

    static int appreciationsLeft(State st, JsonObject u) {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        int given = 0;
        for (JsonObject a : st.t("appreciations"))
            if (i(a, "from") == i(u, "pk") && !LocalDateTime.parse(s(a, "created")).toLocalDate().isBefore(first)) given++;
        return Math.max(0, i(st.org, "monthly_appreciations") - given);
    }

    /** The profile as the app's UserProfile reads it; another user's birthday only when public. */
    static JsonObject profile(State st, JsonObject u, boolean own) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JsonObject a : st.t("appreciations")) if (i(a, "to") == i(u, "pk")) counts.merge(i(a, "strength"), 1, Integer::sum);
        JsonArray strengths = new JsonArray();
        if (own || !b(u, "hide_appreciation")) {
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                JsonObject sg = st.byPk("strengths", e.getKey());
                strengths.add(obj("pk", e.getKey(), "name", s(sg, "name"), "icon", s(sg, "icon"), "count", e.getValue()));
            }
        }
        List<String> depts = st.departmentNames(u);
        String dob = s(u, "date_of_birth");
        JsonObject p = StartApi.userDetails(st, u);
        p.add("date_of_birth", State.tree(dob != null && (own || b(u, "is_dob_public")) ? dob.substring(0, 10) : null));
        for (String k : new String[]{"address", "address2", "real_title", "official_title"}) p.addProperty(k, s(u, k, ""));
        p.addProperty("is_dob_public", b(u, "is_dob_public"));
        p.add("departments", State.tree(depts));
        p.addProperty("rank", st.rankOf(u, null));
        p.add("current_tier", State.tree(MainApi.tierName(st, u)));
        p.addProperty("hide_appreciation", b(u, "hide_appreciation"));
        p.add("strengths", strengths);
        p.addProperty("total_points", st.earned(u));
        return p;
    }

    static JsonArray departments(State st, int company) {
        JsonArray out = new JsonArray();
        for (JsonObject d : st.t("departments"))
            if (company == 0 || i(d, "company") == company) out.add(obj("pk", i(d, "pk"), "name", s(d, "name"), "slug", s(d, "slug")));
        return out;
    }

    static JsonArray jsonList(String text) { JsonArray a = new JsonArray(); a.add(text); return a; }
}
