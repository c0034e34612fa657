// Stands in for the app's backend server, which can't be had: app start and sign-in. The welcome slides, the OTP
// texted for sign-in and the sign-in with it, accounts found by their recovery number and signed in with an OTP
// texted to it, and the terms. (The profile checked at start is ProfileApi's, with the push token kept here.)
package server;

import static server.BackendServer.invalid;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import java.security.SecureRandom;
import java.util.*;

public final class SignInApi {
    private record Slide(int type, String image, String title, String detail) {}  // type 2 = the driver app

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final List<Slide> slides = List.of(
            new Slide(2, "welcome/1.png", "Drive when you want", "Go online whenever it suits you and take the trips near you."),
            new Slide(2, "welcome/2.png", "Know every fare", "See the fare, the rider and the route of each trip before you start."),
            new Slide(2, "welcome/3.png", "Get paid your way", "Your earnings go to your bKash, Rocket, Nagad or bank account."),
            new Slide(1, "welcome/rider.png", "Ride in minutes", "Book a car or a bike from wherever you are."));
    private final List<String> terms = List.of(
            "Drivers must hold a valid driving licence and keep their vehicle papers up to date.",
            "The fare of a trip is computed from the base fare, its time and its distance; the service charge or "
                    + "commission chosen at sign-up is taken from it.",
            "A driver who cancels too many accepted trips may be suspended.",
            "Your name, photo, vehicle and location are shared with your riders during a trip.");

    private SignInApi(Store store) { this.store = store; }

    static void register(BackendServer s) {
        SignInApi api = new SignInApi(s.store);
        s.store.drivers.get(1).deviceToken = "fcm-token-of-driver-1";
        // a driver whose recovery number is set, who signed up on a device that had no push token yet
        Store.Driver d = new Store.Driver(s.store.drivers.keySet().stream().max(Integer::compare).orElse(0) + 1);
        d.firstName = "Jamal"; d.lastName = "Ahmed"; d.mobile = "01711111111"; d.email = "jamal.ahmed@example.com";
        d.avatar = "provider/" + d.id + ".png"; d.rating = "4.2"; d.passcode = "4321"; d.status = "approved";
        d.recoveryMobile = "01911111111"; d.deviceToken = "";
        s.store.drivers.put(d.id, d);
        s.route("POST", "/api/user/welcome", false, api::welcome);
        s.route("POST", "/api/user/provider/otp", false, api::sendOtp);
        s.route("POST", "/api/user/provider/login", false, api::login);
        s.route("POST", "/api/provider/recovery_phone", false, api::recoveryAccounts);
        s.route("POST", "/api/provider/otp_to_recovery_user", false, api::recoveryOtp);
        s.route("GET", "/api/provider/terms", false, api::terms);
    }

    /** POST /api/user/welcome {type}: the slides of that app. */
    private BackendServer.Reply welcome(Request req) {
        Integer type = req.intParam("type");
        if (type == null) return invalid("type", "The type field is required.");
        JsonArray data = new JsonArray();
        for (Slide s : slides) {
            if (s.type() == type) data.add(json("image", storage(req, s.image()), "title", s.title(), "detail", s.detail()));
        }
        return ok(json("code", 200, "message", data.size() + " slides", "data", data));
    }

    /** POST /api/user/provider/otp {mobile}: texts a sign-in OTP to the number, whether it has an account or not. */
    private BackendServer.Reply sendOtp(Request req) {
        String mobile = param(req, "mobile");
        if (!mobile.matches("\\d{10,}")) return invalid("mobile", "The mobile must be at least 10 digits.");
        return ok(json("code", 200, "message", "OTP sent to " + mobile, "data", json("otp", Integer.valueOf(text(mobile)))));
    }

    /**
     * POST /api/user/provider/login {mobile, otp, device_id, device_type, device_token}: the OTP texted to the
     * number signs its driver in (screen ""); a number without an account is only verified (screen "signup").
     */
    private BackendServer.Reply login(Request req) {
        String mobile = param(req, "mobile"), otp = param(req, "otp");
        if (otp.isEmpty() || !otp.equals(store.otps.get(mobile))) {
            return ok(json("result", false, "message", "The OTP does not match"));
        }
        store.otps.remove(mobile);
        Store.Driver d = store.driverByMobile(mobile);
        if (d == null) {
            store.verifiedMobiles.add(SignupApi.fullMobile(mobile));
            return ok(json("result", true, "message", "Number verified. Please sign up.",
                    "data", json("mobile", mobile, "screen", "signup")));
        }
        if (!param(req, "device_token").isEmpty()) d.deviceToken = param(req, "device_token");
        return ok(json("result", true, "message", "Welcome back, " + d.firstName, "data", json("id", d.id,
                "access_token", store.issueToken(d.id), "token_type", "Bearer", "first_name", d.firstName,
                "last_name", d.lastName, "mobile", d.mobile, "email", d.email, "avatar", storage(req, d.avatar),
                "rating", d.rating, "passcode", d.passcode, "device_token", str(d.deviceToken),
                "alert_notification", String.valueOf(d.alertNotification), "provider_code", "DRV" + (1000 + d.id),
                "screen", "")));
    }

    /** POST /api/provider/recovery_phone {recovery_mobile}: the accounts that gave this number for recovery. */
    private BackendServer.Reply recoveryAccounts(Request req) {
        String number = param(req, "recovery_mobile");
        if (!number.matches("\\d{10,}")) return invalid("recovery_mobile", "The mobile must be at least 10 digits.");
        JsonArray data = new JsonArray();
        for (Store.Driver d : store.drivers.values()) {
            if (number.equals(d.recoveryMobile)) data.add(json("id", d.id, "mobile", d.mobile));
        }
        return ok(json("code", 200, "message", data.size() + " accounts", "data", data));
    }

    /** POST /api/provider/otp_to_recovery_user {mobile, recovered_user_id}: texts the account's sign-in OTP to its
     *  recovery number. */
    private BackendServer.Reply recoveryOtp(Request req) {
        Integer id = req.intParam("recovered_user_id");
        Store.Driver d = id == null ? null : store.drivers.get(id);
        if (d == null || !d.mobile.equals(param(req, "mobile")) || str(d.recoveryMobile).isEmpty()) {
            return ok(json("code", 404, "message", "No account to recover"));
        }
        String otp = text(d.mobile);
        return ok(json("code", 200, "message", "OTP sent to " + d.recoveryMobile, "data", json("otp", Integer.valueOf(otp))));
    }

    /** GET /api/provider/terms: the terms, numbered. */
    private BackendServer.Reply terms(Request req) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < terms.size(); i++) html.append("<p>").append(i + 1).append(". ").append(terms.get(i)).append("</p>");
        return ok(json("code", 200, "message", "Terms and Conditions", "data", json("terms", html.toString())));
    }

    /** Texts a fresh 4-digit OTP to the number, replacing any pending one. */
    private String text(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        store.otps.put(mobile, otp);
        return otp;
    }

    private static String storage(Request req, String path) {
        return "http://" + req.headers.getOrDefault("host", "127.0.0.1") + "/storage/" + path;
    }

    private static String param(Request req, String name) {
        return str(req.param(name)).trim();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
