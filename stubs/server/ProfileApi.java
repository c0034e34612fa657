// Stands in for the app's backend server, which can't be had: the driver's own profile (read, and saved with or
// without a new photo), the OTPs texted to confirm a changed number or a new passcode, and the recovery number.
package server;

import static server.BackendServer.invalid;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.*;
import java.util.zip.CRC32;

public final class ProfileApi {
    private final Store store;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, String> otpMobile = new HashMap<>();      // driver -> number its last profile OTP went to
    private final Map<Integer, String> verifiedMobile = new HashMap<>(); // driver -> new mobile confirmed by OTP
    private final Map<Integer, String> recoveryMobile = new HashMap<>(); // driver -> recovery number awaiting its OTP

    private ProfileApi(Store store) { this.store = store; }

    static void register(BackendServer s) {
        ProfileApi api = new ProfileApi(s.store);
        Store.Driver d = s.store.drivers.get(1);
        d.gender = "0"; d.dateOfBirth = "1988-04-12"; d.emergencyContact = "01900000000"; d.recoveryMobile = "01811111111";
        s.route("GET", "/api/provider/profile", true, req -> ok(api.profile(req, s.store.drivers.get(req.driverId))));
        s.route("POST", "/api/provider/profile", true, api::save);
        s.route("POST", "/api/provider/otp/before/update_profile", true, api::sendUpdateOtp);
        s.route("POST", "/api/provider/match_otp", true, api::matchOtp);
        s.route("POST", "/api/provider/profile/passcode", true, api::passcode);
        s.route("POST", "/api/provider/send/otp_for_recover_phone_add", true, api::sendRecoveryOtp);
        s.route("POST", "/api/provider/add/recovery/mobile", true, api::addRecoveryMobile);
    }

    /** The OTP last texted to this number (what its phone shows); null if none is pending. */
    public static String textedOtp(BackendServer s, String mobile) {
        synchronized (s.store) {
            return s.store.otps.get(mobile);
        }
    }

    /** The profile as the app reads it; image URLs are on the host the request came to. */
    private JsonObject profile(Request req, Store.Driver d) {
        String avatar = "http://" + req.headers.getOrDefault("host", "127.0.0.1") + "/storage/"
                + (d.avatar == null ? "provider/default.png" : d.avatar);
        long rides = store.rides.values().stream().filter(r -> r.driverId() == d.id).count();
        return json("id", d.id, "first_name", str(d.firstName), "last_name", str(d.lastName),
                "email", str(d.email), "mobile", d.mobile, "picture", avatar, "avatar", avatar, "gender", str(d.gender),
                "date_of_birth", str(d.dateOfBirth), "emergency_contact", str(d.emergencyContact),
                "recovery_mobile", str(d.recoveryMobile), "passcode", str(d.passcode), "status", str(d.status),
                "rides", rides, "rating", d.rating == null ? 0 : Double.valueOf(d.rating),
                "device_token", str(d.deviceToken));  // the push token the app last registered (SignInApi)
    }

    /** POST /api/provider/profile, multipart: name, mobile (changed only once confirmed by OTP), gender, date of
     *  birth, emergency and recovery numbers, and the photo as the "avatar" file. */
    private BackendServer.Reply save(Request req) {
        Store.Driver d = store.drivers.get(req.driverId);
        String name = param(req, "name"), mobile = param(req, "mobile"), dob = param(req, "date_of_birth");
        if (name.isEmpty()) return invalid("name", "The name field is required.");
        if (!mobile.equals(d.mobile) && !mobile.equals(verifiedMobile.get(d.id)))
            return invalid("mobile", "Please verify the new mobile number first.");
        if (!dob.isEmpty() && !dob.matches("\\d{4}-\\d{2}-\\d{2}")) return invalid("date_of_birth", "Not a date.");
        String[] names = name.split("\\s+", 2);
        d.firstName = names[0];
        d.lastName = names.length > 1 ? names[1] : "";
        d.mobile = mobile;
        verifiedMobile.remove(d.id);
        if (Set.of("0", "1").contains(param(req, "gender"))) d.gender = param(req, "gender");
        if (!dob.isEmpty()) d.dateOfBirth = dob;
        if (req.param("emergency_contact") != null) d.emergencyContact = param(req, "emergency_contact");
        if (req.param("recovery_mobile") != null) d.recoveryMobile = param(req, "recovery_mobile");
        byte[] photo = req.files.get("avatar");
        if (photo != null) {
            CRC32 crc = new CRC32();
            crc.update(photo);
            d.avatar = "provider/" + d.id + "-" + Long.toHexString(crc.getValue()) + ".jpg";
        }
        return ok(profile(req, d));
    }

    /** POST otp/before/update_profile {mobile, match_field}: texts an OTP to a new mobile or emergency number, or to
     *  the driver's own number before a passcode change. */
    private BackendServer.Reply sendUpdateOtp(Request req) {
        String mobile = param(req, "mobile"), field = param(req, "match_field");
        if (mobile.length() < 10) return invalid("mobile", "The mobile must be at least 10 digits.");
        if (!field.equals("mobile") && !field.equals("emergency_contact")) return invalid("match_field", "Unknown field.");
        Store.Driver owner = store.driverByMobile(mobile);
        if (field.equals("mobile") && owner != null && owner.id != req.driverId)
            return invalid("mobile", "The mobile has already been taken.");
        otpMobile.put(req.driverId, mobile);
        return otpSent(mobile);
    }

    /** POST match_otp {mobile, otp, match_field}: a confirmed new mobile may then be saved. */
    private BackendServer.Reply matchOtp(Request req) {
        String mobile = param(req, "mobile");
        if (!mobile.equals(otpMobile.get(req.driverId)) || !used(mobile, param(req, "otp"))) return wrongOtp();
        if (param(req, "match_field").equals("mobile")) verifiedMobile.put(req.driverId, mobile);
        return ok(json("code", 200, "message", "Number verified"));
    }

    /** POST profile/passcode {passcode, otp}: the OTP last texted for a profile change confirms the new passcode. */
    private BackendServer.Reply passcode(Request req) {
        String passcode = param(req, "passcode");
        if (!passcode.matches("\\d{4}")) return invalid("passcode", "The passcode must be 4 digits.");
        String mobile = otpMobile.get(req.driverId);
        if (mobile == null || !used(mobile, param(req, "otp"))) return wrongOtp();
        store.drivers.get(req.driverId).passcode = passcode;
        return ok(json("code", 200, "message", "Passcode updated"));
    }

    /** POST send/otp_for_recover_phone_add {mobile}: texts an OTP to the would-be recovery number. */
    private BackendServer.Reply sendRecoveryOtp(Request req) {
        String mobile = param(req, "mobile");
        if (mobile.length() < 10) return invalid("mobile", "The mobile must be at least 10 digits.");
        if (store.driverByMobile(mobile) != null) return invalid("mobile", "Phone number is already taken.");
        recoveryMobile.put(req.driverId, mobile);
        return otpSent(mobile);
    }

    /** POST add/recovery/mobile {mobile, otp}: the confirmed number becomes the recovery number. */
    private BackendServer.Reply addRecoveryMobile(Request req) {
        String mobile = param(req, "mobile");
        if (!mobile.equals(recoveryMobile.get(req.driverId)) || !used(mobile, param(req, "otp"))) return wrongOtp();
        recoveryMobile.remove(req.driverId);
        store.drivers.get(req.driverId).recoveryMobile = mobile;
        return ok(json("code", 200, "message", "Recovery number saved"));
    }

    /** Texts a fresh 4-digit OTP to the number; the answer carries it as the app expects. */
    private BackendServer.Reply otpSent(String mobile) {
        int otp = 1000 + random.nextInt(9000);
        store.otps.put(mobile, String.valueOf(otp));
        return ok(json("code", 200, "message", "OTP sent to " + mobile, "data", json("otp", otp)));
    }

    /** Whether the OTP is the one texted to the number; a matching OTP is used up. */
    private boolean used(String mobile, String otp) {
        boolean match = otp.equals(store.otps.get(mobile));
        if (match) store.otps.remove(mobile);
        return match;
    }

    private static BackendServer.Reply wrongOtp() {
        return ok(json("code", 400, "message", "The OTP does not match"));
    }

    private static String param(Request req, String name) {
        return str(req.param(name)).trim();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
