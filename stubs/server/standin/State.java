// Part of the stand-in server: the in-memory state seeded from data.json, and the figures computed from it.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All the server's data. The data file's top-level arrays become tables of JsonObjects (users, rewards, events...);
 * what the app posts is added to tables too. Tests may read and change the state directly (e.g. {@link #otp}).
 */
public final class State {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** What the sign-up, profile and referral calls accept as an e-mail address. */
    static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)([yd])");
    private static final String[] TABLES = {"transactions", "appreciations", "notifications", "referrals", "receipts",
            "checkins", "devices", "support_messages"};

    public final String base;
    public final JsonObject org;
    public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** token to [user pk, "active" or "pending" (waiting for the OTP)]. */
    public final Map<String, String[]> tokens = new LinkedHashMap<>();
    /** The last OTP issued to each user, by e-mail (lower case), with its time. */
    public final Map<String, String> otps = new LinkedHashMap<>();
    final Map<String, LocalDateTime> otpTimes = new LinkedHashMap<>();
    /** OAuth codes a provider page issued (code to service name), and the states bound to a user (state to user pk). */
    public final Map<String, String> oauthCodes = new LinkedHashMap<>();
    public final Map<String, Integer> oauthStates = new LinkedHashMap<>();
    /** Uploaded files by media path (e.g. "media/receipts/1001/r.jpg"). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Random random = new SecureRandom();
    private int nextPk = 1000;

    State(String base, String dataFile) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8).replace("{base}", base);
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        org = data.getAsJsonObject("organization");
        org.addProperty("tier_reset_date", date(org.get("tier_reset_date").getAsString()).toLocalDate().toString());
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(resolveDates(row.getAsJsonObject()));
            tables.put(e.getKey(), rows);
        }
        for (String t : TABLES) if (!tables.containsKey(t)) tables.put(t, new ArrayList<>());
        for (JsonObject u : t("users")) {
            u.addProperty("password_changed", LocalDate.now().toString());
            if (!u.has("trackers")) u.add("trackers", new JsonArray());
            u.add("steps", new JsonObject());
        }
        for (JsonObject tx : t("transactions")) seedRow(tx, "category_name", nameOfCategory(s(tx, "category")));
        for (JsonObject n : t("notifications")) seedRow(n, "read", n.has("read") && b(n, "read"));
        for (JsonObject r : t("receipts")) seedRow(r, "updated", s(r, "date_of_receipt"));
        List<JsonObject> seeded = new ArrayList<>(t("appreciations"));
        t("appreciations").clear();
        for (JsonObject a : seeded) PeopleApi.appreciate(this, a, false);
    }

    private void seedRow(JsonObject row, String key, Object value) {
        row.addProperty("pk", nextPk());
        if (!row.has(key)) row.add(key, GSON.toJsonTree(value));
    }

    /** Resolves the data file's relative dates ("-31y+2d", "+2dT10:00": from today) in the known date fields. */
    private static JsonObject resolveDates(JsonObject row) {
        for (String k : new String[]{"start", "end", "created", "date_of_birth", "joined", "valid_until", "start_date", "end_date", "date_of_receipt"}) {
            if (row.has(k) && row.get(k).isJsonPrimitive()) row.addProperty(k, date(row.get(k).getAsString()).format(ISO));
        }
        return row;
    }

    /** A date given as ISO ("2024-05-01", "2024-05-01T10:00") or relative to today ("-30y+3d", "+2dT10:00"). */
    public static LocalDateTime date(String text) {
        String[] dt = text.split("T");
        if (!dt[0].startsWith("+") && !dt[0].startsWith("-")) {
            return dt.length > 1 ? LocalDateTime.parse(text.length() == 16 ? text + ":00" : text.substring(0, 19)) : LocalDate.parse(dt[0]).atStartOfDay();
        }
        LocalDate d = LocalDate.now();
        Matcher m = RELATIVE.matcher(dt[0]);
        while (m.find()) d = m.group(2).equals("y") ? d.plusYears(Integer.parseInt(m.group(1))) : d.plusDays(Integer.parseInt(m.group(1)));
        return dt.length > 1 ? d.atTime(java.time.LocalTime.parse(dt[1])) : d.atStartOfDay();
    }

    // ---- small JSON helpers -------------------------------------------------------------------------------------

    public List<JsonObject> t(String table) {
        List<JsonObject> rows = tables.get(table);
        return rows == null ? new ArrayList<JsonObject>() : rows;
    }

    static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static String s(JsonObject o, String k, String dflt) { String v = s(o, k); return v == null ? dflt : v; }
    static int i(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); try { return e == null || e.isJsonNull() ? 0 : (int) e.getAsDouble(); } catch (RuntimeException x) { return 0; } }
    static double d(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); }
    static boolean b(JsonObject o, String k) { String v = s(o, k); return v != null && (v.equalsIgnoreCase("true") || v.equals("1")); }

    /** An object from key/value pairs: obj("pk", 1, "name", "x"). Null values stay as JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) o.add((String) kv[k], tree(kv[k + 1]));
        return o;
    }

    static JsonElement tree(Object v) { return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v); }

    static JsonArray arr(Collection<?> items) { JsonArray a = new JsonArray(); for (Object o : items) a.add(tree(o)); return a; }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        if (o != null && o.has(k) && o.get(k).isJsonArray()) for (JsonElement e : o.getAsJsonArray(k)) out.add(e.getAsInt());
        return out;
    }

    JsonObject find(String table, String key, Object value) {
        for (JsonObject row : t(table)) if (value != null && String.valueOf(value).equalsIgnoreCase(s(row, key))) return row;
        return null;
    }

    JsonObject byPk(String table, Object pk) { return find(table, table.equals("events") || table.equals("announcements") || table.equals("strengths") ? "id" : "pk", pk); }

    int nextPk() { return ++nextPk; }

    // ---- users, tokens, OTP ---------------------------------------------------------------------------------------

    public JsonObject user(String email) { return find("users", "email", email == null ? null : email.trim()); }

    public JsonObject userByPk(int pk) { return byPk("users", pk); }

    JsonObject userOfToken(String token) {
        String[] t = tokens.get(token);
        return t == null || !t[1].equals("active") ? null : userByPk(Integer.parseInt(t[0]));
    }

    /** Issues a token for a user: active, or pending until the OTP is verified. Tests may use it to skip the login. */
    public String newToken(JsonObject user, boolean pending) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 40; k++) b.append("0123456789abcdef".charAt(random.nextInt(16)));
        tokens.put(b.toString(), new String[]{s(user, "pk"), pending ? "pending" : "active"});
        return b.toString();
    }

    public String tokenFor(String email) { return newToken(user(email), false); }

    /** Issues a new 6-digit OTP for the user and keeps it (a run or test reads it here). */
    public String issueOtp(JsonObject user) {
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(s(user, "email").toLowerCase(), code);
        otpTimes.put(s(user, "email").toLowerCase(), LocalDateTime.now());
        System.out.println("stand-in server: OTP for " + s(user, "email") + " is " + code);
        return code;
    }

    /** The OTP last issued to this e-mail, or null. */
    public String otp(String email) { return otps.get(email.toLowerCase()); }

    /** Days left before the user's password expires (password_days after its last change); 0 or less: expired. */
    int passwordDaysLeft(JsonObject u) {
        return (int) (i(org, "password_days") - ChronoUnit.DAYS.between(LocalDate.parse(s(u, "password_changed", LocalDate.now().toString())), LocalDate.now()));
    }

    String fullName(JsonObject u) { return (s(u, "first_name", "") + " " + s(u, "last_name", "")).trim(); }

    List<String> departmentNames(JsonObject u) {
        List<String> names = new ArrayList<>();
        for (int pk : ints(u, "departments")) { JsonObject d = byPk("departments", pk); if (d != null) names.add(s(d, "name")); }
        return names;
    }

    List<JsonObject> members(int departmentPk) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : t("users")) if (ints(u, "departments").contains(departmentPk)) out.add(u);
        return out;
    }

    // ---- points ------------------------------------------------------------------------------------------------

    List<JsonObject> transactionsOf(int userPk) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject tx : t("transactions")) if (i(tx, "user") == userPk) out.add(tx);
        out.sort(Comparator.comparing((JsonObject tx) -> s(tx, "created")).reversed());
        return out;
    }

    /** Points earned (positive transactions), optionally of one point category (slug), optionally since a date. */
    int earned(JsonObject user, String category, LocalDateTime since) {
        int sum = 0;
        for (JsonObject tx : transactionsOf(i(user, "pk"))) {
            if (i(tx, "points") <= 0 || (category != null && !category.equalsIgnoreCase(s(tx, "category")))) continue;
            if (since != null && LocalDateTime.parse(s(tx, "created")).isBefore(since)) continue;
            sum += i(tx, "points");
        }
        return sum;
    }

    int earned(JsonObject user) { return earned(user, null, null); }

    int redeemed(JsonObject user) {
        int sum = 0;
        for (JsonObject tx : transactionsOf(i(user, "pk"))) if (i(tx, "points") < 0) sum -= i(tx, "points");
        return sum;
    }

    /** The points a user can still spend. */
    public int points(String email) { return remaining(user(email)); }

    int remaining(JsonObject user) { return earned(user) - redeemed(user); }

    /** The points a user can still give away in appreciations. */
    public int allowance(String email) { return i(user(email), "allowance"); }

    JsonObject addTransaction(JsonObject user, int points, String category, String reason, JsonObject context) {
        JsonObject tx = obj("pk", nextPk(), "user", i(user, "pk"), "points", points, "category", category, "reason", reason,
                "category_name", category == null ? "Redemption" : nameOfCategory(category), "created", now(),
                "context", context == null ? new JsonObject() : context);
        t("transactions").add(tx);
        return tx;
    }

    String nameOfCategory(String slug) { JsonObject c = find("point_categories", "slug", slug); return c == null ? slug : s(c, "name"); }

    JsonObject notify(int userPk, String sender, String message, String type, Object objectId, String url) {
        JsonObject n = obj("pk", nextPk(), "user", userPk, "sender", sender, "message", message, "object_type", type,
                "object_id", objectId, "url", url, "created", now(), "read", false);
        t("notifications").add(n);
        return n;
    }

    int unread(JsonObject user) {
        int n = 0;
        for (JsonObject row : t("notifications")) if (i(row, "user") == i(user, "pk") && !b(row, "read")) n++;
        return n;
    }

    /** Rank (1 = most points) of every user of the organisation, by points earned (in one category when given). */
    List<JsonObject> ranking(String category) {
        List<JsonObject> users = new ArrayList<>(t("users"));
        users.sort(Comparator.comparingInt((JsonObject u) -> -earned(u, category, null)).thenComparing(u -> i(u, "pk")));
        return users;
    }

    int rankOf(JsonObject user, String category) { return ranking(category).indexOf(user) + 1; }

    // ---- dates and places ----------------------------------------------------------------------------------------

    /** The current time as the rows' timestamps are written ("2024-05-01T10:00:00"). */
    static String now() { return LocalDateTime.now().withNano(0).format(ISO); }

    /** The first and last day of the week (Monday to Sunday) or month of a date. */
    static LocalDate[] period(String kind, String date) {
        LocalDate d;
        try { d = date == null || date.isEmpty() ? LocalDate.now() : LocalDate.parse(date.substring(0, Math.min(10, date.length()))); }
        catch (RuntimeException e) { throw StandInServer.err(400, "Enter the date as yyyy-MM-dd."); }
        if (kind.equals("weekly")) { LocalDate from = d.with(DayOfWeek.MONDAY); return new LocalDate[]{from, from.plusDays(6)}; }
        if (!kind.equals("monthly")) throw StandInServer.notFound();
        return new LocalDate[]{d.withDayOfMonth(1), d.withDayOfMonth(d.lengthOfMonth())};
    }

    static boolean overlaps(String start, String end, LocalDate[] range) {
        LocalDate s = LocalDateTime.parse(start).toLocalDate(), e = end == null ? s : LocalDateTime.parse(end).toLocalDate();
        return !e.isBefore(range[0]) && !s.isAfter(range[1]);
    }

    /** The period labels the performance screens show: y "24", w "W23", m "Jun", q "Q2". */
    static JsonObject periodInfo(LocalDate d) {
        return obj("y", String.valueOf(d.getYear() % 100), "w", "W" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                "m", d.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH), "q", "Q" + d.get(IsoFields.QUARTER_OF_YEAR));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double num(String text, String what) {
        try { return Double.parseDouble(text.trim()); } catch (RuntimeException e) { throw StandInServer.err(400, "A valid " + what + " is required."); }
    }
}
