// Part of the stand-in server: rewards endpoints (categories, lists, search, nearby, detail, redemption).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static standin.State.b;
import static standin.State.d;
import static standin.State.i;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;

final class RewardsApi {
    private RewardsApi() { }

    static void register(StandInServer srv) {
        final State st = srv.state();

        srv.get("rewards/api/categories/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.t("reward_categories")) {
                if (r.q("type") != null && !r.q("type").equalsIgnoreCase(s(c, "type"))) continue;
                out.add(obj("pk", i(c, "pk"), "name", s(c, "name"), "slug", s(c, "slug"), "type", s(c, "type"), "icon", s(c, "icon"),
                        "display_img_url", s(c, "icon"), "sub_categories", c.get("sub_categories")));
            }
            return out;
        });

        // ?q= text search, ?category=&sub_category= slugs, or ?lat=&lng= (within nearby_km, nearest first).
        srv.get("rewards/api/rewards/", r -> {
            String q = r.q("q") == null ? null : r.q("q").trim().toLowerCase();
            if (q != null && q.isEmpty()) throw err(400, "Please enter some text to search for.");
            Double lat = r.q("lat") == null ? null : State.num(r.q("lat"), "latitude"), lng = r.q("lng") == null ? null : State.num(r.q("lng"), "longitude");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rw : st.t("rewards")) {
                JsonObject m = st.byPk("merchants", i(rw, "merchant"));
                String cat = r.q("category"), sub = r.q("sub_category");
                if (cat != null && !cat.isEmpty() && !cat.equalsIgnoreCase("all") && !cat.equalsIgnoreCase(s(rw, "category"))) continue;
                if (sub != null && !sub.isEmpty() && !sub.equalsIgnoreCase("all") && !sub.equalsIgnoreCase(s(rw, "sub_category"))) continue;
                if (q != null && !(s(rw, "name") + " " + s(m, "name") + " " + s(m, "description")).toLowerCase().contains(q)) continue;
                JsonObject row = item(st, rw, r.user);
                if (lat != null && lng != null) {
                    double dist = nearest(m, lat, lng);
                    if (dist > d(st.org, "nearby_km") * 1000) continue;
                    row.addProperty("distance", Math.round(dist));
                }
                rows.add(row);
            }
            if (lat != null) rows.sort((a, c) -> Long.compare(a.get("distance").getAsLong(), c.get("distance").getAsLong()));
            return obj("count", rows.size(), "next", null, "previous", null, "results", State.arr(rows));
        });

        srv.get("rewards/api/rewards/{pk}/", r -> {
            JsonObject rw = st.byPk("rewards", r.v("pk"));
            if (rw == null) throw err(404, "detail", new JsonPrimitive("This reward is no longer available."));
            Double lat = r.q("lat") == null ? null : State.num(r.q("lat"), "latitude"), lng = r.q("lng") == null ? null : State.num(r.q("lng"), "longitude");
            return detail(st, rw, r.user, lat, lng);
        });

        // Redeem: checks what the redemption type needs and the balance, deducts the points and records a transaction.
        srv.post("rewards/api/redemptions/", r -> {
            JsonObject in = r.json(), data = in.has("user_data") && in.get("user_data").isJsonObject() ? in.getAsJsonObject("user_data") : new JsonObject();
            JsonObject rw = st.byPk("rewards", s(in, "reward"));
            if (rw == null) throw err(400, "This reward is no longer available.");
            JsonObject m = st.byPk("merchants", i(rw, "merchant"));
            String type = s(rw, "redemption_type");
            int qty = s(in, "quantity", "").trim().isEmpty() ? 1 : (int) State.num(s(in, "quantity"), "quantity");
            if (qty < 1) throw err(400, "The quantity must be at least 1.");
            if (qty > 1 && !b(rw, "allow_bulk")) throw err(400, "This reward can be redeemed one at a time.");
            JsonObject location = null;
            if (s(in, "reward_location") != null) {
                for (com.google.gson.JsonElement l : m.getAsJsonArray("locations"))
                    if (s(l.getAsJsonObject(), "pk").equals(s(in, "reward_location"))) location = l.getAsJsonObject();
                if (location == null) throw err(400, "Unknown merchant location.");
            }
            if (type.equals("flash_password") && m.has("passcode") && !s(m, "passcode").equals(s(data, "password", "").trim())) throw err(400, "Wrong vendor passcode.");
            if (type.equals("mobile_topup") && s(data, "mobile", s(data, "phone_number", "")).trim().isEmpty()) throw err(400, "A mobile number is required.");
            if (type.equals("electricity_topup") && s(data, "pln_number", "").trim().isEmpty()) throw err(400, "A PLN number is required.");
            if (type.equals("data_topup") && s(data, "customer_id", "").trim().isEmpty()) throw err(400, "A customer id is required.");
            if (type.equals("cash") && i(data, "amount") <= 0) throw err(400, "Choose an amount.");
            boolean courier = type.equals("physical_delivery") && s(data, "address") != null && !"organization".equals(s(data, "address"));
            // In longs: a huge amount or quantity can't wrap around into a negative total that passes the balance check.
            long total = (long) i(rw, "points") * (type.equals("cash") ? i(data, "amount") : qty) + (courier ? i(rw, "delivery_fees") : 0);
            if (total > st.remaining(r.user)) throw err(400, "You don't have enough points to redeem this reward (" + total + " needed, " + st.remaining(r.user) + " left).");
            String code = Long.toString(Math.abs((long) st.nextPk() * 7919L + System.nanoTime() % 100000), 36).toUpperCase();
            boolean voucher = type.endsWith("voucher") || type.equals("qwikcilver");
            String barcode = voucher ? st.base + "media/barcodes/" + code + ".png" : ""; // a full URL: the app loads it as given
            String where = location != null ? s(location, "address") : courier ? s(data, "address") : "your office";
            String description = type.startsWith("flash") ? "Flash this screen at " + s(m, "name") + "." :
                    voucher ? "Your voucher code is " + code + "." : type.equals("mobile_topup") ? "Top-up sent to " + s(data, "mobile", s(data, "phone_number")) + "." :
                    type.equals("physical_delivery") ? "Will be delivered to " + where + "." : "Redeemed " + s(rw, "name") + ".";
            JsonObject ctx = obj("redemption_type", type, "reward_name", s(rw, "name"), "reward", i(rw, "pk"), "redemption_code", code, "quantity", qty);
            if (type.equals("qwikcilver")) ctx.addProperty("cardnumber", code);
            // With cerra_rewards on, the history lists only rows of this reason; the reward's name stays in the context.
            JsonObject tx = st.addTransaction(r.user, (int) -total, null, b(st.org, "cerra_rewards") ? "Reward Redemption" : s(rw, "name"), ctx);
            tx.addProperty("barcode", barcode);
            return obj("pk", i(tx, "pk"), "reward", i(rw, "pk"), "quantity", qty, "points", total, "remaining_points", st.remaining(r.user),
                    "description", description, "reference", code, "code", code, "barcode", barcode);
        });
    }

    static double nearest(JsonObject merchant, double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (com.google.gson.JsonElement l : merchant.getAsJsonArray("locations"))
            best = Math.min(best, State.distance(lat, lng, d(l.getAsJsonObject(), "lat"), d(l.getAsJsonObject(), "lng")));
        return best;
    }

    static JsonObject item(State st, JsonObject rw, JsonObject user) {
        JsonObject m = st.byPk("merchants", i(rw, "merchant"));
        return obj("pk", i(rw, "pk"), "name", s(rw, "name"), "description", s(m, "description", ""), "points", i(rw, "points"),
                "redeemable", i(rw, "points") <= st.remaining(user), "is_featured", b(rw, "featured"),
                "thumbnail_img_url", "media/rewards/" + i(rw, "pk") + ".png", "display_img_url", "media/rewards/" + i(rw, "pk") + ".png",
                "category", s(rw, "category"), "sub_category", s(rw, "sub_category"), "merchant_name", s(m, "name"), "redemption_type", s(rw, "redemption_type"));
    }

    /** The reward as the detail screen reads it; locations nearest first when a position is given. */
    static JsonObject detail(State st, JsonObject rw, JsonObject user, Double lat, Double lng) {
        JsonObject m = st.byPk("merchants", i(rw, "merchant")), d = item(st, rw, user);
        List<JsonObject> locs = new ArrayList<>();
        for (com.google.gson.JsonElement e : m.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject row = obj("pk", s(l, "pk"), "address", s(l, "address"), "coordinates", new double[]{d(l, "lng"), d(l, "lat")},
                    "contact_details", obj("email", s(l, "email", " "), "phone", s(l, "phone", "")));
            if (lat != null && lng != null) row.addProperty("distance", Math.round(State.distance(lat, lng, d(l, "lat"), d(l, "lng"))));
            locs.add(row);
        }
        if (lat != null && lng != null) locs.sort((a, c) -> Long.compare(a.get("distance").getAsLong(), c.get("distance").getAsLong()));
        JsonObject first = locs.isEmpty() ? obj("contact_details", obj("email", " ", "phone", "")) : locs.get(0);
        d.addProperty("points", String.valueOf(i(rw, "points")));
        d.addProperty("description", s(rw, "description", s(m, "description", "")));
        d.addProperty("reward_description", s(rw, "name"));
        d.addProperty("delivery_fees", i(rw, "delivery_fees"));
        d.addProperty("qr_enabled", b(rw, "qr_enabled"));
        d.addProperty("delivery_supported", b(rw, "delivery_supported"));
        d.addProperty("allow_bulk", b(rw, "allow_bulk"));
        d.addProperty("website", s(m, "website", ""));
        d.add("brochure", State.tree(s(rw, "brochure")));
        d.addProperty("terms_and_conditions", s(rw, "terms", ""));
        d.add("valid_until", State.tree(s(rw, "valid_until")));
        d.add("locations", State.arr(locs));
        d.add("merchant", obj("name", s(m, "name"), "description", s(m, "description", " "), "website", s(m, "website", "")));
        d.add("contact_details", first.get("contact_details"));
        return d;
    }
}
