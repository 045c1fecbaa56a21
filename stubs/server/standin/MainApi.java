// Part of the stand-in server: the main screen's endpoints (dashboard, What's Happening, notifications, steps, media).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static standin.State.b;
import static standin.State.i;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;
import static standin.StandInServer.notFound;

final class MainApi {
    private MainApi() { }

    static void register(StandInServer srv) {
        final State st = srv.state();

        srv.get("dashboard/api/dashboard/", r -> {
            JsonObject u = r.user, o = st.org;
            LocalDate today = LocalDate.now();
            JsonObject d = steps(st, u);
            d.addProperty("total_points", st.earned(u));
            d.addProperty("redeemed_points", st.redeemed(u));
            d.addProperty("remaining_points", st.remaining(u));
            d.addProperty("badge_counter", st.unread(u));
            for (String k : new String[]{"show_greetings", "show_events", "hide_leaderboard", "hide_team_leaderboard", "e_cash_multiplier", "is_prod_user"})
                d.add(k, o.get(k));
            d.addProperty("rewards_points_multiplier", 1.0);
            d.addProperty("enable_referral_page", Integer.parseInt(s(o.getAsJsonObject("settings"), "enable_referral_page", "0")));
            d.addProperty("referral_count", countOf(st, "referrals", "referrer", i(u, "pk")));
            d.addProperty("is_p2p_staff", b(u, "staff"));
            d.addProperty("is_user_hod", u.has("hod") && u.getAsJsonArray("hod").size() > 0);
            int left = st.passwordDaysLeft(u);
            d.addProperty("days_till_password_expire", left);
            d.addProperty("prompt_password_expire", left <= 7);
            // Tiers: points since the reset date, against the tiers' maximums.
            LocalDateTime reset = LocalDate.parse(s(o, "tier_reset_date")).atStartOfDay();
            d.add("tier_infos", o.get("tiers"));
            d.addProperty("current_tier", tierLevel(st, u));
            d.addProperty("points_since_tier_reset", st.earned(u, null, reset));
            d.addProperty("reward_tier_reset_date", s(o, "tier_reset_date"));
            d.add("atsn_data", PerfApi.atsn(st, u));
            d.add("announcements", CalendarApi.announcements(st, new LocalDate[]{today, today}));
            d.add("events", CalendarApi.upcoming(st));
            JsonArray featured = new JsonArray();
            for (JsonObject rw : st.t("rewards")) if (b(rw, "featured")) featured.add(RewardsApi.detail(st, rw, u, null, null));
            d.add("featured_rewards", featured);
            d.add("greetings", CalendarApi.greetingsByType(st, new LocalDate[]{today, today})); // the card says "... Birthday Today"
            JsonArray campaigns = new JsonArray();
            for (JsonObject c : st.t("campaigns")) {
                int sold = 0;
                for (JsonObject rc : st.t("receipts"))
                    if (i(rc, "user") == i(u, "pk") && i(rc, "status") != 2 && s(c, "brand_name").equalsIgnoreCase(categoryName(st, rc))) sold += i(rc, "units");
                JsonObject row = c.deepCopy();
                row.addProperty("sold_quantity", sold);
                row.addProperty("organization_name", s(st.byPk("companies", i(u, "company")), "name"));
                campaigns.add(row);
            }
            d.add("campaigns", campaigns);
            return d;
        });

        // What's Happening: besides the few named keys, every key must hold an array (the app caches them as lists).
        srv.get("dashboard/api/whats_on/", r -> {
            LocalDate today = LocalDate.now();
            JsonObject d = steps(st, r.user);
            for (String k : new String[]{"average_steps", "daily_steps"}) d.addProperty(k, s(d, k));
            d.add("show_greetings", st.org.get("show_greetings"));
            d.addProperty("badge_counter", st.unread(r.user));
            d.add("organization_details", obj("logo", s(st.org, "logo")));
            d.add("greetings", CalendarApi.greetingsByType(st, new LocalDate[]{today, today}));
            d.add("events", CalendarApi.upcoming(st));
            d.add("announcements", CalendarApi.announcements(st, new LocalDate[]{today, today.plusDays(30)}));
            return d;
        });

        // Notifications: newest first, 10 a page, "next" is an absolute URL or null.
        srv.get("push_notifications/api/notifications/", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : CalendarApi.sorted(st.t("notifications"), "created")) if (i(n, "user") == i(r.user, "pk")) mine.add(0, n);
            int page = r.page(), size = 10;
            JsonArray out = new JsonArray();
            for (int k = (page - 1) * size; k < Math.min(mine.size(), page * size); k++) {
                JsonObject n = mine.get(k);
                JsonObject target = "Reward".equals(s(n, "object_type")) ? st.byPk("rewards", s(n, "object_id")) : null;
                String img = target == null ? "" : "media/rewards/" + i(target, "pk") + ".png";
                out.add(obj("pk", s(n, "pk"), "sender", s(n, "sender"), "message", s(n, "message"), "image", img,
                        "thumbnail_img_url", img, "display_img_url", img, "object_id", s(n, "object_id", ""), "object_type", s(n, "object_type", "None"),
                        "state", b(n, "read") ? "1" : "0", "created", s(n, "created"), "url", s(n, "url", "")));
            }
            return obj("count", mine.size(), "next", page * size < mine.size() ? r.pageUrl(page + 1) : null,
                    "badge_counter", String.valueOf(st.unread(r.user)), "notifications", out);
        });
        srv.get("push_notifications/api/notifications/count/", r -> obj("badge_counter", st.unread(r.user)));
        srv.post("push_notifications/api/notifications/{pk}/read/", r -> {
            JsonObject n = mine(st, r);
            n.addProperty("read", true);
            return obj("pk", i(n, "pk"), "state", "1", "badge_counter", st.unread(r.user));
        });
        srv.route("DELETE", "push_notifications/api/notifications/{pk}/", false, r -> {
            st.t("notifications").remove(mine(st, r));
            return obj("deleted", Integer.parseInt(r.v("pk")), "badge_counter", st.unread(r.user));
        });

        // Steps from the phone (Google Fit, Samsung Health): one value a day, the newest post wins.
        srv.post("trackers/api/steps/", r -> {
            JsonObject in = r.json();
            if (!in.has("steps") || !in.get("steps").isJsonArray()) throw err(400, "steps is required.");
            JsonObject days = r.user.getAsJsonObject("steps");
            int saved = 0;
            for (JsonElement e : in.getAsJsonArray("steps")) {
                JsonObject row = e.getAsJsonObject();
                String day = s(row, "date_time", "");
                if (day.length() < 10 || i(row, "value") < 0) throw err(400, "Each entry needs a date_time and a value.");
                days.addProperty(LocalDate.parse(day.substring(0, 10)).toString(), i(row, "value"));
                saved++;
            }
            r.user.addProperty("step_source", "Mobile");
            return obj("saved", saved, "daily_steps", i(steps(st, r.user), "daily_steps"));
        });

        // The Workplace id lookup the main screen names (an @Url call): a user's work id by Facebook id.
        srv.route("GET", "v2.11/{fbid}/", true, r -> {
            JsonObject u = st.find("users", "facebook_id", r.v("fbid"));
            if (u == null) throw err(404, "error", obj("message", "Unknown object " + r.v("fbid")));
            return obj("id", s(u, "work_id", s(u, "pk")), "name", st.fullName(u));
        });

        // Images: uploaded files as stored, anything else drawn (a barcode for media/barcodes/, else a tile).
        srv.route("GET", "media/{a}/", true, r -> image(st, "media/" + r.v("a")));
        srv.route("GET", "media/{a}/{b}/", true, r -> image(st, "media/" + r.v("a") + "/" + r.v("b")));
        srv.route("GET", "media/{a}/{b}/{c}/", true, r -> image(st, "media/" + r.v("a") + "/" + r.v("b") + "/" + r.v("c")));
    }

    private static JsonObject mine(State st, StandInServer.Req r) {
        JsonObject n = st.byPk("notifications", r.v("pk"));
        if (n == null || i(n, "user") != i(r.user, "pk")) throw notFound();
        return n;
    }

    static int countOf(State st, String table, String key, int pk) {
        int n = 0;
        for (JsonObject row : st.t(table)) if (i(row, key) == pk) n++;
        return n;
    }

    /** daily_steps (today), average_steps (the last 7 days with steps), step_tracker and the limit. */
    static JsonObject steps(State st, JsonObject u) {
        JsonObject days = u.getAsJsonObject("steps");
        LocalDate today = LocalDate.now();
        int sum = 0, n = 0;
        for (int k = 0; k < 7; k++) {
            String day = today.minusDays(k).toString();
            if (days.has(day)) { sum += days.get(day).getAsInt(); n++; }
        }
        String tracker = s(u, "tracker") != null ? s(u, "tracker") : s(u, "step_source", "");
        return obj("daily_steps", days.has(today.toString()) ? days.get(today.toString()).getAsInt() : 0, "average_steps", n == 0 ? 0 : sum / n,
                "step_tracker", tracker, "step_activity_limit", Integer.parseInt(s(st.org.getAsJsonObject("settings"), "step_activity_limit", "0")));
    }

    static int tierLevel(State st, JsonObject u) {
        int pts = st.earned(u, null, LocalDate.parse(s(st.org, "tier_reset_date")).atStartOfDay()), level = 1;
        for (JsonElement t : st.org.getAsJsonArray("tiers"))
            if (pts > i(t.getAsJsonObject(), "max_points")) level = Math.min(st.org.getAsJsonArray("tiers").size(), i(t.getAsJsonObject(), "tier_level") + 1);
        return level;
    }

    static String tierName(State st, JsonObject u) {
        JsonArray tiers = st.org.getAsJsonArray("tiers");
        return tiers == null || tiers.size() == 0 ? null : s(tiers.get(tierLevel(st, u) - 1).getAsJsonObject(), "name");
    }

    static String categoryName(State st, JsonObject receipt) {
        for (JsonElement c : st.org.getAsJsonArray("receipt_categories"))
            if (i(c.getAsJsonObject(), "pk") == i(receipt, "brand_category")) return s(c.getAsJsonObject(), "name");
        return "";
    }

    static StandInServer.Res image(State st, String path) throws Exception {
        byte[] stored = st.files.get(path);
        if (stored != null) {
            String lower = path.toLowerCase();
            return new StandInServer.Res(200, lower.endsWith(".png") ? "image/png" : lower.endsWith(".pdf") ? "application/pdf" : "image/jpeg", stored);
        }
        boolean barcode = path.startsWith("media/barcodes/");
        BufferedImage img = new BufferedImage(barcode ? 240 : 64, barcode ? 80 : 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(barcode ? Color.WHITE : new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        if (barcode) {
            int x = 10;
            for (char c : path.substring(15).toCharArray()) for (int bit = 0; bit < 4 && x < 230; bit++, x += 3) if (((c >> bit) & 1) == 1) g.fillRect(x, 8, 2, 64);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StandInServer.Res(200, "image/png", out.toByteArray());
    }
}
