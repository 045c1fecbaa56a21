// Part of the stand-in server: trackers and their OAuth pages, receipts, facilities and check-ins, customer support.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.State.d;
import static standin.State.i;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;
import static standin.StandInServer.notFound;

final class MiscApi {
    private MiscApi() { }

    static final String[] RECEIPT_STATES = {"Processing", "Approved", "Rejected"};

    static void register(StandInServer srv) {
        final State st = srv.state();

        // Trackers: url "false" when linked, else the page that links it (with a redirect_uri back to this server).
        srv.get("trackers/api/connected_services/", r -> {
            JsonObject urls = new JsonObject();
            JsonObject kinds = st.org.getAsJsonObject("trackers");
            for (Map.Entry<String, JsonElement> kind : kinds.entrySet()) {
                JsonArray rows = new JsonArray();
                for (JsonElement name : kind.getValue().getAsJsonArray()) {
                    String svc = name.getAsString();
                    boolean linked = r.user.getAsJsonArray("trackers").contains(new JsonPrimitive(svc));
                    rows.add(obj("service_name", svc, "logo", st.base + "media/trackers/" + svc + ".png",
                            "url", linked ? "false" : authorizeUrl(st, svc, r.user)));
                }
                urls.add(kind.getKey(), rows);
            }
            return obj("urls", urls, "connected", r.user.get("trackers"), "step_tracker", MainApi.steps(st, r.user).get("step_tracker"));
        });
        srv.post("trackers/api/services/{service}/disconnect/", r -> {
            String svc = r.v("service").toLowerCase();
            boolean phone = svc.equals("google") || svc.equals("googlefit") || svc.equals("shealth") || svc.equals("samsung") || svc.equals("mobile");
            if (!phone && !known(st, svc)) throw err(400, "Unknown service " + r.v("service") + ".");
            JsonArray linked = r.user.getAsJsonArray("trackers");
            boolean was = linked.remove(new JsonPrimitive(svc));
            if (phone) { was = r.user.has("step_source"); r.user.remove("step_source"); }
            if (svc.equals(s(r.user, "tracker")) || (phone && s(r.user, "tracker") == null)) r.user.remove("tracker");
            return obj("service", svc, "disconnected", was, "connected", linked);
        });

        // The provider's consent page (on host 127.0.0.1, so not under the app's base URL, as a real provider's page);
        // "approve=yes" redirects to redirect_uri with a new code, "approve=no" with an URL ending in "code=null".
        srv.route("GET", "trackers/oauth/{service}/authorize/", true, r -> {
            String svc = r.v("service"), back = r.q("redirect_uri");
            if (!known(st, svc) || back == null) return StandInServer.Res.html(400, "<p>Invalid request</p>");
            String to = back + (back.contains("?") ? "&" : "?") + (r.q("state") == null ? "" : "state=" + r.q("state") + "&");
            if ("no".equals(r.q("approve"))) return StandInServer.Res.redirect(to + "error=access_denied&code=null");
            if (!"yes".equals(r.q("approve"))) {
                String self = provider(st) + r.path.substring(1) + "?" + query(r.query);
                return StandInServer.Res.html(200, "<html><body><h3>" + svc + "</h3><p>Stand-in wants to read your steps.</p>"
                        + "<a id=\"allow\" href=\"" + self + "&approve=yes\">Allow</a> <a id=\"deny\" href=\"" + self + "&approve=no\">Deny</a></body></html>");
            }
            String code = Long.toHexString(Double.doubleToLongBits(Math.random())) + st.nextPk();
            st.oauthCodes.put(code, svc);
            return StandInServer.Res.redirect(to + "code=" + code);
        });
        // The redirect target: the app sends the whole URL (sendAuthCode; the Garmin flow reloads it with the token);
        // the user is the token's or the one the state was issued to; the code must be one a provider page issued.
        srv.route("GET", "trackers/api/services/{service}/callback/", true, r -> {
            String svc = r.v("service"), code = r.q("code");
            JsonObject u = r.user != null ? r.user : r.q("state") != null && st.oauthStates.containsKey(r.q("state")) ? st.userByPk(st.oauthStates.get(r.q("state"))) : null;
            if (u == null) throw err(401, "detail", new JsonPrimitive("Authentication credentials were not provided."));
            if (code == null || code.equals("null")) throw err(400, "The link to " + svc + " was not allowed.");
            boolean linked = u.getAsJsonArray("trackers").contains(new JsonPrimitive(svc));
            if (!svc.equals(st.oauthCodes.get(code)) && !(linked && code.equals(s(u, "oauth_code_" + svc)))) throw err(400, "Invalid or used code for " + svc + ".");
            st.oauthCodes.remove(code);
            if (!linked) u.getAsJsonArray("trackers").add(svc);
            u.addProperty("oauth_code_" + svc, code);
            if (st.org.getAsJsonObject("trackers").getAsJsonArray("step_counter").contains(new JsonPrimitive(svc))) u.addProperty("tracker", svc);
            return obj("service", svc, "connected", true);
        });

        srv.get("receipts/api/receipts/", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rc : CalendarApi.sorted(st.t("receipts"), "updated")) if (i(rc, "user") == i(r.user, "pk")) out.add(0, receipt(st, rc));
            return obj("count", out.size(), "receipts", State.arr(out));
        });
        srv.post("receipts/api/receipts/", r -> {
            Map<String, StandInServer.Part> parts = r.parts();
            JsonObject rc = obj("pk", st.nextPk(), "user", i(r.user, "pk"), "status", 0);
            for (String k : new String[]{"receipt_number", "brand", "amount", "units", "date_of_receipt"}) {
                if (!parts.containsKey(k) || parts.get(k).text().trim().isEmpty()) throw err(400, "The field " + k + " is required.");
                rc.addProperty(k, parts.get(k).text().trim());
            }
            rc.addProperty("amount", State.num(s(rc, "amount"), "amount"));
            rc.addProperty("units", (int) State.num(s(rc, "units"), "number of units"));
            rc.addProperty("date_of_receipt", State.date(s(rc, "date_of_receipt").substring(0, Math.min(10, s(rc, "date_of_receipt").length()))).format(State.ISO));
            for (String k : new String[]{"brand_model", "brand_category"}) if (parts.containsKey(k)) rc.addProperty(k, parts.get(k).text().trim());
            if (st.find("receipts", "receipt_number", s(rc, "receipt_number")) != null) throw err(400, "This receipt number was already uploaded.");
            StandInServer.Part img = parts.get("img");
            if (img == null || img.data.length == 0) throw err(400, "The receipt image is required.");
            String path = "media/receipts/" + i(rc, "pk") + "-" + (img.filename == null ? "receipt.jpg" : img.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
            st.files.put(path, img.data);
            rc.addProperty("img", path);
            rc.addProperty("updated", State.now());
            st.t("receipts").add(rc);
            return StandInServer.Res.json(201, receipt(st, rc));
        });

        srv.get("facilities/api/categories/", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.t("facility_categories")) out.add(obj("pk", i(c, "pk"), "name", s(c, "name"), "icon", "media/facilities/c" + i(c, "pk") + ".png"));
            return out;
        });
        srv.get("facilities/api/categories/{pk}/", r -> {
            JsonArray out = new JsonArray();
            String q = r.q("search") == null ? "" : r.q("search").toLowerCase();
            for (JsonObject f : st.t("facilities"))
                if (r.v("pk").equals(s(f, "category")) && s(f, "name").toLowerCase().contains(q)) out.add(facility(st, f));
            return obj("count", out.size(), "facilities", out);
        });
        // The locations within nearby_km of ?lat=&lng=, nearest first, each with its facility's fields.
        srv.get("facilities/api/locations/", r -> {
            double lat = State.num(r.q("lat"), "latitude"), lng = State.num(r.q("lng"), "longitude");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : st.t("facilities")) {
                JsonObject full = facility(st, f);
                for (JsonElement e : f.getAsJsonArray("locations")) {
                    JsonObject l = e.getAsJsonObject();
                    double dist = State.distance(lat, lng, d(l, "lat"), d(l, "lng"));
                    if (dist > d(st.org, "nearby_km") * 1000) continue;
                    JsonObject row = obj("pk", i(l, "pk"), "name", s(l, "name"), "address", s(l, "address"), "coordinates", new double[]{d(l, "lng"), d(l, "lat")},
                            "distance", Math.round(dist), "facility_id", i(f, "pk"));
                    for (String k : new String[]{"name", "category", "description", "website", "terms_and_conditions"}) row.add("facility_" + k, full.get(k));
                    row.add("facility_thumbnail", full.get("thumbnail_img_url"));
                    row.add("facility_display_img", full.get("display_img_url"));
                    rows.add(row);
                }
            }
            rows.sort((a, c) -> Long.compare(a.get("distance").getAsLong(), c.get("distance").getAsLong()));
            return obj("count", rows.size(), "results", State.arr(rows));
        });
        srv.get("facilities/api/facilities/{pk}/", r -> {
            JsonObject f = st.byPk("facilities", r.v("pk"));
            if (f == null) throw notFound();
            return facility(st, f);
        });
        // Check in: the position ("lng,lat") must be within the location's reach, once a day; the facility's points are earned.
        srv.post("facilities/api/checkins/", r -> {
            JsonObject in = r.json(), loc = null, fac = null;
            for (JsonObject f : st.t("facilities"))
                for (JsonElement e : f.getAsJsonArray("locations")) if (s(e.getAsJsonObject(), "pk").equals(s(in, "location", "").trim())) { loc = e.getAsJsonObject(); fac = f; }
            if (loc == null) throw err(400, "Unknown facility location.");
            String[] c = s(in, "coordinates", "").split(",");
            if (c.length != 2) throw err(400, "Your position is required to check in.");
            double dist = State.distance(State.num(c[1], "latitude"), State.num(c[0], "longitude"), d(loc, "lat"), d(loc, "lng"));
            if (dist > d(loc, "reach")) throw err(400, "You are too far from " + s(loc, "name") + " to check in (" + Math.round(dist) + " m).");
            String today = LocalDate.now().toString();
            for (JsonObject ck : st.t("checkins"))
                if (i(ck, "user") == i(r.user, "pk") && i(ck, "location") == i(loc, "pk") && s(ck, "created").startsWith(today)) throw err(400, "Already checked in");
            JsonObject ck = obj("pk", st.nextPk(), "user", i(r.user, "pk"), "location", i(loc, "pk"), "facility", i(fac, "pk"),
                    "distance", Math.round(dist), "created", State.now(), "points", i(fac, "points"));
            st.t("checkins").add(ck);
            if (i(fac, "points") > 0)
                st.addTransaction(r.user, i(fac, "points"), s(fac, "point_category"), "Check-in at " + s(loc, "name"), obj("facility_location_name", s(loc, "name")));
            return StandInServer.Res.json(201, ck);
        });

        srv.get("profiles/api/customer_support/", r -> {
            JsonArray mine = new JsonArray();
            for (JsonObject m : st.t("support_messages")) if (i(m, "user") == i(r.user, "pk")) mine.add(m);
            JsonArray results = new JsonArray();
            results.add(st.org.getAsJsonObject("support"));
            return obj("count", 1, "results", results, "messages", mine);
        });
        srv.post("profiles/api/customer_support/", r -> {
            JsonObject in = r.json();
            if (s(in, "message", "").trim().isEmpty()) throw err(400, "Please write a message.");
            JsonObject m = obj("pk", st.nextPk(), "user", i(r.user, "pk"), "subject", s(in, "subject", "Support"), "message", s(in, "message").trim(),
                    "created", State.now());
            st.t("support_messages").add(m);
            return StandInServer.Res.json(201, m);
        });
        srv.route("GET", "support/faq/", true, r -> {
            StringBuilder b = new StringBuilder("<html><body><h2>FAQ</h2>");
            for (JsonElement qa : st.org.getAsJsonArray("faq"))
                b.append("<h4>").append(qa.getAsJsonArray().get(0).getAsString()).append("</h4><p>").append(qa.getAsJsonArray().get(1).getAsString()).append("</p>");
            return StandInServer.Res.html(200, b.append("</body></html>").toString());
        });
    }

    static boolean known(State st, String svc) {
        for (Map.Entry<String, JsonElement> kind : st.org.getAsJsonObject("trackers").entrySet())
            if (kind.getValue().getAsJsonArray().contains(new JsonPrimitive(svc))) return true;
        return false;
    }

    /** The provider page URL, with a state bound to the user and the callback on this server as redirect_uri. */
    static String authorizeUrl(State st, String svc, JsonObject user) throws Exception {
        String state = Long.toHexString(Double.doubleToLongBits(Math.random()));
        st.oauthStates.put(state, i(user, "pk"));
        return provider(st) + "trackers/oauth/" + svc + "/authorize/?client_id=standin&response_type=code&state=" + state
                + "&redirect_uri=" + URLEncoder.encode(st.base + "trackers/api/services/" + svc + "/callback/", "UTF-8");
    }

    static String provider(State st) { return st.base.replace("//localhost:", "//127.0.0.1:"); }

    static String query(Map<String, String> q) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        return b.toString();
    }

    static JsonObject receipt(State st, JsonObject rc) {
        JsonObject out = rc.deepCopy();
        JsonObject u = st.userByPk(i(rc, "user"));
        out.addProperty("display", RECEIPT_STATES[Math.max(0, Math.min(2, i(rc, "status")))]);
        out.addProperty("brand_category_name", MainApi.categoryName(st, rc));
        // The app loads the receipt image from this URL as it is, so it is absolute.
        out.addProperty("img", st.base + (rc.has("img") ? s(rc, "img") : "media/receipts/" + i(rc, "pk") + ".png"));
        out.addProperty("thumbnail", s(out, "img"));
        out.addProperty("user_name", st.fullName(u));
        if (rc.has("brand_category")) out.addProperty("brand_category", i(rc, "brand_category"));
        return out;
    }

    static JsonObject facility(State st, JsonObject f) {
        JsonObject cat = st.byPk("facility_categories", i(f, "category"));
        JsonArray locs = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("locations")) {
            JsonObject l = e.getAsJsonObject();
            locs.add(obj("pk", i(l, "pk"), "name", s(l, "name"), "address", s(l, "address"), "coordinates", new double[]{d(l, "lng"), d(l, "lat")}));
        }
        return obj("pk", i(f, "pk"), "name", s(f, "name"), "category", s(cat, "name"), "description", s(f, "description", ""),
                "website", s(f, "website", ""), "terms_and_conditions", s(f, "terms", ""), "points", i(f, "points"),
                "thumbnail_img_url", "media/facilities/" + i(f, "pk") + ".png", "display_img_url", "media/facilities/" + i(f, "pk") + ".png", "locations", locs);
    }
}
