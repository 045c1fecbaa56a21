// Part of the stand-in server: the HTTP core (routing, token auth, JSON and multipart bodies, start and stop).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's REST server. State lives in {@link #state}, seeded from one data file;
 * every request runs under the state's lock. Auth is the header {@code Authorization: Token <token>}.
 */
public final class StandInServer {
    /** An endpoint: returns a JsonElement (answered 200), a {@link Res}, or throws {@link ApiError}. */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A raw answer: status, content type, bytes and an optional redirect. */
    public static final class Res {
        public final int status; public final String type; public final byte[] bytes; public String location;
        public Res(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
        public static Res json(int status, JsonElement e) { return new Res(status, "application/json", e.toString().getBytes(StandardCharsets.UTF_8)); }
        public static Res html(int status, String html) { return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
        public static Res redirect(String to) { Res r = html(302, "<a href=\"" + to + "\">continue</a>"); r.location = to; return r; }
    }

    /** An error answer: the status and the body the app reads (mostly a JSON list of texts). */
    public static final class ApiError extends RuntimeException {
        final int status; final JsonElement body;
        ApiError(int status, JsonElement body) { super(body.toString()); this.status = status; this.body = body; }
    }

    /** A list body {@code ["text"]}: the app strips the brackets and quotes and shows the text. */
    public static ApiError err(int status, String text) { JsonArray a = new JsonArray(); a.add(text); return new ApiError(status, a); }

    /** An object body {@code {"key": value}} (e.g. OTP resend reads "details", referral reads "email"). */
    public static ApiError err(int status, String key, JsonElement value) { JsonObject o = new JsonObject(); o.add(key, value); return new ApiError(status, o); }

    /** The 404 answer {@code {"detail": "Not found."}}. */
    public static ApiError notFound() { return err(404, "detail", new JsonPrimitive("Not found.")); }

    /** One file part of a multipart body. */
    public static final class Part { public String name, filename; public byte[] data; public String text() { return new String(data, StandardCharsets.UTF_8); } }

    /** The request as the handlers see it. */
    public static final class Req {
        public String method, path, token; public JsonObject user;
        public final Map<String, String> query = new LinkedHashMap<>(), vars = new LinkedHashMap<>();
        public byte[] body; String contentType; HttpExchange ex; StandInServer server;
        public String q(String k) { return query.get(k); }
        public String v(String k) { return vars.get(k); }
        public String header(String k) { return ex == null ? null : ex.getRequestHeaders().getFirst(k); }
        public JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) { }
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> e : parseQuery(new String(body, StandardCharsets.UTF_8)).entrySet()) o.addProperty(e.getKey(), e.getValue());
                return o;
            }
            throw err(400, "A JSON body is expected.");
        }
        /** The parts of a multipart/form-data body, by name. */
        public Map<String, Part> parts() { return multipart(contentType, body); }
        /** The URL of this request with other query values (for "next" links). */
        public String url(Map<String, String> q) {
            StringBuilder b = new StringBuilder(server.baseUrl()).append(path.substring(1));
            char sep = '?';
            for (Map.Entry<String, String> e : q.entrySet()) { b.append(sep).append(e.getKey()).append('=').append(e.getValue()); sep = '&'; }
            return b.toString();
        }
        /** The ?page= number, at least 1. */
        public int page() { return Math.max(1, q("page") == null ? 1 : Integer.parseInt(q("page"))); }
        /** The URL of this request on another page (the "next" and "previous" links). */
        public String pageUrl(int page) {
            Map<String, String> q = new LinkedHashMap<>(query);
            q.put("page", String.valueOf(page));
            return url(q);
        }
    }

    private static final class Route { String method; String[] parts; Handler h; boolean open; }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    private State state;

    public static StandInServer start(int port, String dataFile) {
        StandInServer s = new StandInServer();
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); // the media images are drawn
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.state = new State(s.baseUrl(), dataFile == null ? "stubs/server/data.json" : dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e.getMessage(), e);
        }
        StartApi.register(s); PeopleApi.register(s); MainApi.register(s); RewardsApi.register(s);
        CalendarApi.register(s); PerfApi.register(s); MiscApi.register(s);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://localhost:" + port() + "/"; }
    public State state() { return state; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        String data = args.length > 1 ? args[1] : System.getProperty("data", null);
        StandInServer s = start(port, data);
        System.out.println(s.baseUrl());
    }

    void get(String path, Handler h) { route("GET", path, false, h); }
    void post(String path, Handler h) { route("POST", path, false, h); }
    /** A route reachable without a token (pre-login calls, OAuth pages, media). */
    void route(String method, String path, boolean open, Handler h) {
        Route r = new Route(); r.method = method; r.parts = split(path); r.h = h; r.open = open; routes.add(r);
    }

    private static String[] split(String path) {
        String p = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            res = dispatch(ex);
        } catch (ApiError e) {
            res = Res.json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, new JsonPrimitive("Server error: " + e));
        }
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.bytes.length == 0 ? -1 : res.bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(res.bytes); }
        lastServed = System.currentTimeMillis();
    }

    private volatile long lastServed;
    /** When the last answer was sent (ms), so a test can let the answers still on their way land. */
    public long lastServed() { return lastServed; }

    private Res dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ex = ex; r.server = this; r.method = ex.getRequestMethod();
        java.net.URI uri = ex.getRequestURI(); // "//x/y" (a doubled slash after the base URL) parses as authority "x"
        String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + (uri.getRawPath() == null ? "" : uri.getRawPath());
        String[] parts = split(raw);
        r.path = "/" + String.join("/", parts) + "/";
        if (uri.getRawQuery() != null) r.query.putAll(parseQuery(uri.getRawQuery()));
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!match(route.parts, parts, r.vars)) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            synchronized (state) {
                if (!route.open) authenticate(r);
                else softAuthenticate(r);
                Object out = route.h.handle(r);
                return out instanceof Res ? (Res) out : Res.json(200, (JsonElement) out);
            }
        }
        throw pathKnown ? err(405, "Method " + r.method + " not allowed.") : notFound();
    }

    private static boolean match(String[] pattern, String[] parts, Map<String, String> vars) {
        if (pattern.length != parts.length) return false;
        Map<String, String> found = new LinkedHashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (pattern[i].startsWith("{")) found.put(pattern[i].substring(1, pattern[i].length() - 1), decode(parts[i]));
            else if (!pattern[i].equals(parts[i])) return false;
        }
        vars.clear(); vars.putAll(found);
        return true;
    }

    private void softAuthenticate(Req r) {
        try { authenticate(r); } catch (ApiError ignored) { r.user = null; r.token = null; }
    }

    /** Finds the user of the {@code Token} header; a missing, unknown, logged-out or OTP-pending token gets 401. */
    private void authenticate(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.startsWith("Token ") ? h.substring(6).trim() : null;
        JsonObject user = token == null ? null : state.userOfToken(token);
        if (user == null) throw err(401, "detail", new JsonPrimitive(token == null ? "Authentication credentials were not provided." : "Invalid token."));
        r.token = token; r.user = user;
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into its parts, by part name. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (bi < 0) throw err(400, "A multipart body is expected.");
        String boundary = contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) { p.name = attr(line, "name"); p.filename = attr(line, "filename"); }
            }
            int dataEnd = next - 2; // CRLF before the next boundary
            p.data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, p.data, 0, p.data.length);
            if (p.name != null) parts.put(p.name, p);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|[; ])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
