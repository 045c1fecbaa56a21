// Part of the stand-in server: sign-in endpoints (companies, branches, register, login, OTP, password, logout, devices).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.Map;

import static standin.State.b;
import static standin.State.i;
import static standin.State.obj;
import static standin.State.s;
import static standin.StandInServer.err;
import static standin.StandInServer.notFound;

final class StartApi {
    private StartApi() { }

    static void register(StandInServer srv) {
        final State st = srv.state();

        // Companies the app can sign up to, for one app name; branches are a company's departments.
        srv.route("GET", "profiles/api/companies/", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : st.t("companies")) {
                String app = r.q("app");
                if (app == null || app.isEmpty() || !c.has("apps") || c.getAsJsonArray("apps").contains(new JsonPrimitive(app)))
                    out.add(obj("pk", i(c, "pk"), "name", s(c, "name"), "slug", s(c, "slug")));
            }
            return obj("count", out.size(), "next", null, "previous", null, "results", out);
        });
        srv.route("GET", "profiles/api/companies/{pk}/branches/", true, r -> {
            JsonObject c = st.byPk("companies", r.v("pk"));
            if (c == null) throw notFound();
            return obj("pk", i(c, "pk"), "name", s(c, "name"), "departments", PeopleApi.departments(st, i(c, "pk")));
        });

        srv.route("POST", "profiles/api/register/", true, r -> {
            JsonObject in = r.json();
            for (String k : new String[]{"first_name", "email", "password", "organization", "department"}) // the last name may be empty
                if (s(in, k, "").trim().isEmpty()) throw err(400, "The field " + k + " is required.");
            String email = s(in, "email").trim().toLowerCase();
            if (!email.matches(State.EMAIL_PATTERN)) throw err(400, "Enter a valid email address.");
            if (st.user(email) != null) throw err(400, "A user with this email already exists.");
            if (s(in, "password").length() < 8) throw err(400, "The password must have at least 8 characters.");
            JsonObject company = st.find("companies", "slug", s(in, "organization"));
            if (company == null) throw err(400, "Unknown company.");
            JsonObject dept = st.find("departments", "slug", s(in, "department"));
            if (dept == null || i(dept, "company") != i(company, "pk")) throw err(400, "Unknown branch for this company.");
            String code = s(company, "registration_code");
            if (code != null && !code.equalsIgnoreCase(s(in, "registration_code", "").trim())) throw err(400, "Invalid registration code.");
            JsonObject u = obj("pk", st.nextPk(), "email", email, "password", s(in, "password"), "first_name", s(in, "first_name").trim(),
                    "last_name", s(in, "last_name", "").trim(), "company", i(company, "pk"), "departments", new int[]{i(dept, "pk")},
                    "phone_number", "", "is_dob_public", false, "allowance", 100, "trackers", new JsonArray(), "steps", new JsonObject(),
                    "password_changed", LocalDate.now().toString(), "joined", LocalDate.now().atStartOfDay().format(State.ISO));
            st.t("users").add(u);
            JsonObject out = obj("pk", i(u, "pk"), "email", email, "first_name", s(u, "first_name"), "last_name", s(u, "last_name"));
            return StandInServer.Res.json(201, out);
        });

        // Login: the user, a new token and the organisation settings that the app stores.
        srv.route("POST", "profiles/api/login/", true, r -> {
            JsonObject in = r.json();
            JsonObject u = st.user(s(in, "username", s(in, "email")));
            if (u == null || !s(u, "password").equals(s(in, "password"))) throw err(400, "Unable to log in with provided credentials.");
            String twofa = s(u, "twofa");
            boolean pending = twofa != null;
            if (pending) st.issueOtp(u);
            JsonObject o = st.org;
            boolean hasPoint = false, hasDiscount = false;
            for (JsonObject c : st.t("reward_categories")) { hasPoint |= "point".equals(s(c, "type")); hasDiscount |= "discount".equals(s(c, "type")); }
            return obj("token", st.newToken(u, pending), "require_twofa", "mobile".equals(twofa), "require_email_twofa", "email".equals(twofa),
                    "connected_tracker", s(u, "tracker"), "cerra_rewards", b(o, "cerra_rewards"),
                    "has_point_categories", hasPoint, "has_discount_categories", hasDiscount,
                    "organization_settings", o.get("settings"),
                    "organization_details", obj("name", s(o, "name"), "logo", s(o, "logo"), "background_color", s(o, "background_color"),
                            "emergency_services_available", b(o, "emergency_services_available")),
                    "user_details", userDetails(st, u));
        });

        // OTP: the code must be the last one issued to that user (and not older than otp_minutes).
        srv.route("POST", "profiles/api/otp/verify/", true, r -> {
            JsonObject in = r.json();
            JsonObject u = checkCredentials(st, in, false);
            String code = st.otp(s(u, "email")), given = s(in, "token", "").trim();
            LocalDateTime at = st.otpTimes.get(s(u, "email").toLowerCase());
            if (code == null || !code.equals(given)) throw err(400, "Invalid OTP.");
            if (at.plusMinutes(i(st.org, "otp_minutes")).isBefore(LocalDateTime.now())) throw err(400, "The OTP has expired, please request a new one.");
            st.otps.remove(s(u, "email").toLowerCase());
            int activated = 0;
            for (String[] t : st.tokens.values()) if (t[0].equals(s(u, "pk")) && t[1].equals("pending")) { t[1] = "active"; activated++; }
            return obj("verified", true, "activated_tokens", activated);
        });
        srv.route("POST", "profiles/api/otp/resend/", true, r -> {
            JsonObject u = checkCredentials(st, r.json(), true);
            if (s(u, "twofa") == null) throw err(400, "details", new JsonPrimitive("Two-factor sign-in is not enabled for this account."));
            LocalDateTime at = st.otpTimes.get(s(u, "email").toLowerCase());
            if (at != null && at.plusSeconds(2).isAfter(LocalDateTime.now())) throw err(400, "details", new JsonPrimitive("Please wait a few seconds before asking again."));
            st.issueOtp(u);
            boolean byMail = "email".equals(s(u, "twofa"));
            return obj("details", "A new code was sent to your " + (byMail ? "e-mail " + s(u, "email") : "phone " + s(u, "phone_number")) + ".");
        });

        srv.post("profiles/api/change_password/", r -> {
            JsonObject in = r.json();
            String old = s(in, "old_password", ""), neu = s(in, "new_password", "");
            if (!s(r.user, "password").equals(old)) throw err(400, "Your old password was entered incorrectly.");
            if (neu.length() < 8) throw err(400, "The new password must have at least 8 characters.");
            if (neu.equals(old)) throw err(400, "The new password must differ from the old one.");
            r.user.addProperty("password", neu);
            r.user.addProperty("default_password", false);
            r.user.addProperty("password_changed", LocalDate.now().toString());
            // Every other session of the user ends; this one stays until the app logs out.
            for (Iterator<Map.Entry<String, String[]>> it = st.tokens.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String[]> e = it.next();
                if (e.getValue()[0].equals(s(r.user, "pk")) && !e.getKey().equals(r.token)) it.remove();
            }
            return obj("detail", "Password changed.");
        });

        // Logout: every request is kept in the table "logouts" (the Authorization header it came with); an unknown token gets 401.
        srv.route("POST", "profiles/api/logout/", true, r -> {
            st.tables.computeIfAbsent("logouts", k -> new java.util.ArrayList<>()).add(obj("authorization", r.header("Authorization")));
            if (r.user == null) throw err(401, "detail", new JsonPrimitive("Invalid token."));
            st.tokens.remove(r.token);
            return obj("detail", "Logged out.");
        });

        // Push registration: one row per device id, moved to the signed-in user.
        srv.post("push_notifications/api/devices/", r -> {
            JsonObject in = r.json();
            String reg = s(in, "registration_id", "").trim(), device = s(in, "device_id", "").trim();
            if (reg.isEmpty()) throw err(400, "registration_id is required.");
            JsonObject row = device.isEmpty() ? null : st.find("devices", "device_id", device);
            if (row == null) { row = obj("pk", st.nextPk(), "device_id", device); st.t("devices").add(row); }
            row.addProperty("registration_id", reg);
            row.addProperty("user", i(r.user, "pk"));
            row.addProperty("active", true);
            return row;
        });
    }

    /** The OTP calls name the user by e-mail and password, as the login did. */
    private static JsonObject checkCredentials(State st, JsonObject in, boolean detailsKey) {
        JsonObject u = st.user(s(in, "email"));
        if (u == null || !s(u, "password").equals(s(in, "password"))) {
            String text = "Unable to log in with provided credentials.";
            throw detailsKey ? err(400, "details", new JsonPrimitive(text)) : err(400, text);
        }
        return u;
    }

    static JsonObject userDetails(State st, JsonObject u) {
        java.util.List<String> depts = st.departmentNames(u);
        return obj("pk", i(u, "pk"), "first_name", s(u, "first_name"), "last_name", s(u, "last_name"), "email", s(u, "email"),
                "organization_name", s(st.byPk("companies", i(u, "company")), "name"),
                "profile_pic_url", s(u, "profile_pic_url", ""), "phone_number", s(u, "phone_number", ""),
                "department_name", depts.isEmpty() ? "" : depts.get(0),
                // An expired password must be changed as a default one is: the app then opens the change-password prompt.
                "using_default_password", b(u, "default_password") || st.passwordDaysLeft(u) <= 0);
    }
}
