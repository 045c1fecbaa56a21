// Part of the stand-in server: calendar endpoints (events, announcements, greetings, points history and summary).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static standin.State.d;
import static standin.State.i;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;
import static standin.StandInServer.notFound;

final class CalendarApi {
    private CalendarApi() { }

    static void register(StandInServer srv) {
        final State st = srv.state();

        // Lists by the month or the week (Monday to Sunday) of ?date=yyyy-MM-dd. A month holds the rows that start in it
        // (the app groups them by their start day in the month), a week those that overlap it.
        srv.get("events/api/events/{period}/", r -> {
            if (r.v("period").matches("\\d+")) {
                JsonObject e = st.byPk("events", r.v("period"));
                if (e == null) throw notFound();
                return event(e);
            }
            LocalDate[] range = State.period(r.v("period"), r.q("date"));
            JsonArray out = new JsonArray();
            // Newest first: the app groups a month's events into weeks walking from the last week back.
            List<JsonObject> rows = sorted(st.t("events"));
            Collections.reverse(rows);
            for (JsonObject e : rows) if (State.overlaps(s(e, "start"), monthly(r) ? null : s(e, "end"), range)) out.add(event(e));
            return out;
        });
        srv.get("events/api/announcements/{period}/", r -> announcements(st, State.period(r.v("period"), r.q("date")), monthly(r)));
        srv.get("events/api/greetings/{period}/", r -> {
            JsonObject g = greetingsByType(st, State.period(r.v("period"), r.q("date")));
            JsonArray out = new JsonArray();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : g.getAsJsonArray("event_birthday")) rows.add(e.getAsJsonObject());
            for (JsonElement e : g.getAsJsonArray("event_anniversary")) rows.add(e.getAsJsonObject());
            // One list by day, oldest first (the app reverses it before grouping it into weeks).
            for (JsonObject e : sorted(rows, "date")) out.add(e);
            return out;
        });

        // The user's transactions in the week or month of ?date=, optionally of one point category (?category=slug).
        srv.get("finance/api/transactions/{period}/", r -> {
            LocalDate[] range = State.period(r.v("period"), r.q("date"));
            String category = r.q("category");
            JsonArray out = new JsonArray();
            for (JsonObject tx : st.transactionsOf(i(r.user, "pk"))) {
                if (!State.overlaps(s(tx, "created"), null, range)) continue;
                if (category != null && !category.isEmpty() && !category.equalsIgnoreCase(s(tx, "category", "redemption"))) continue;
                out.add(historyRow(st, tx));
            }
            return out;
        });
        srv.get("finance/api/points_summary/", r -> {
            JsonArray cats = new JsonArray();
            for (JsonObject c : st.t("point_categories")) {
                JsonObject row = c.deepCopy();
                row.addProperty("points", st.earned(r.user, s(c, "slug"), null));
                cats.add(row);
            }
            return obj("total_points", st.earned(r.user), "redeemed_points", st.redeemed(r.user), "remaining_points", st.remaining(r.user),
                    "allowance", State.i(r.user, "allowance"), "categories", cats);
        });
    }

    static boolean monthly(StandInServer.Req r) { return r.v("period").equals("monthly"); }

    static List<JsonObject> sorted(List<JsonObject> rows) { return sorted(rows, "start"); }

    static List<JsonObject> sorted(List<JsonObject> rows, String key) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing(row -> s(row, key, "")));
        return out;
    }

    static JsonObject event(JsonObject e) {
        return obj("id", i(e, "id"), "name", s(e, "name"), "description", s(e, "description", ""), "type", s(e, "type", ""),
                "thumbnail", "/media/events/" + i(e, "id") + ".png", "address", s(e, "address", ""),
                "coordinates", new double[]{d(e, "lng"), d(e, "lat")}, "capacity", e.has("capacity") ? i(e, "capacity") : null, "start", s(e, "start"), "end", s(e, "end"),
                "rsvp_state", s(e, "rsvp_state", "none"), "rsvp_deadline", s(e, "start"), "points", e.has("points") ? s(e, "points") : null,
                "password", s(e, "password", ""), "send_push_notification", false,
                "images", e.has("images") ? e.get("images") : new JsonArray());
    }

    /** The events whose end is not past, by start (the dashboard's and What's Happening's lists). */
    static JsonArray upcoming(State st) {
        JsonArray out = new JsonArray();
        for (JsonObject e : sorted(st.t("events"))) if (!LocalDateTime.parse(s(e, "end")).isBefore(LocalDateTime.now())) out.add(event(e));
        return out;
    }

    static JsonArray announcements(State st, LocalDate[] range) { return announcements(st, range, false); }

    /** The announcements that overlap the range, or (byStart) that start in it. */
    static JsonArray announcements(State st, LocalDate[] range, boolean byStart) {
        JsonArray out = new JsonArray();
        for (JsonObject a : sorted(st.t("announcements"))) {
            if (!State.overlaps(s(a, "start"), byStart ? null : s(a, "end"), range)) continue;
            String img = "media/announcements/" + i(a, "id") + ".png";
            out.add(obj("id", i(a, "id"), "name", s(a, "name"), "description", s(a, "description", ""), "type", s(a, "type", ""),
                    "organization", 1, "thumbnail", img, "display", img, "url", s(a, "url", ""), "start", s(a, "start"), "end", s(a, "end"),
                    "departments", new JsonArray()));
        }
        return out;
    }

    /** Birthdays (date_of_birth) and work anniversaries (joined) falling in the range, from the users. */
    static JsonObject greetingsByType(State st, LocalDate[] range) {
        JsonArray birthdays = new JsonArray(), anniversaries = new JsonArray();
        for (LocalDate day = range[0]; !day.isAfter(range[1]); day = day.plusDays(1)) {
            for (JsonObject u : st.t("users")) {
                for (String key : new String[]{"date_of_birth", "joined"}) {
                    String at = s(u, key);
                    if (at == null) continue;
                    LocalDate d = LocalDateTime.parse(at).toLocalDate();
                    boolean birthday = key.equals("date_of_birth");
                    if (d.getMonthValue() != day.getMonthValue() || d.getDayOfMonth() != day.getDayOfMonth() || (!birthday && d.getYear() == day.getYear())) continue;
                    (birthday ? birthdays : anniversaries).add(obj("id", i(u, "pk") * 10 + (birthday ? 1 : 2), "day", day.getDayOfMonth(),
                            "month", day.getMonthValue(), "date", day.toString(), "type", birthday ? "Birthday" : "Anniversary",
                            "thumbnail", s(u, "profile_pic_url", ""), "user_first_name", s(u, "first_name"), "user_last_name", s(u, "last_name"),
                            "user_email", s(u, "email")));
                }
            }
        }
        return obj("event_birthday", birthdays, "event_anniversary", anniversaries);
    }

    static JsonObject historyRow(State st, JsonObject tx) {
        JsonObject ctx = tx.has("context") ? tx.getAsJsonObject("context").deepCopy() : new JsonObject();
        if (!ctx.has("value") && !ctx.has("reward_name") && !ctx.has("facility_location_name") && !ctx.has("event_type")) ctx.addProperty("value", s(tx, "reason"));
        JsonObject cat = st.find("point_categories", "slug", s(tx, "category"));
        JsonElement reward = ctx.get("reward");
        return obj("pk", i(tx, "pk"), "points", String.valueOf(i(tx, "points")), "created", s(tx, "created"),
                "icon", cat == null ? "media/pc/redemption.png" : s(cat, "image_url"), "barcode", s(tx, "barcode", ""),
                "reason", obj("name", s(tx, "reason"), "category_name", s(tx, "category_name"), "category", s(tx, "category", "redemption")),
                "context", ctx, "reward_image_url", reward == null ? "" : "media/rewards/" + reward.getAsString() + ".png");
    }
}
