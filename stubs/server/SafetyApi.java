// Stands in for the app's backend server, which can't be had: each driver's trusted contacts and share
// settings (auto-share on/off and the key of the driver's live-location link), kept in memory per server.
package server;

import static server.BackendServer.error;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.*;

final class SafetyApi {
    record Contact(int id, String name, String mobile) {}

    static final class Settings {
        int autoShare;
        final String liveKey;

        Settings(String liveKey) { this.liveKey = liveKey; }
    }

    private final Map<Integer, List<Contact>> contacts = new HashMap<>();  // driver id -> trusted contacts
    private final Map<Integer, Settings> settings = new HashMap<>();       // driver id -> share settings
    private final SecureRandom random = new SecureRandom();
    private int nextContact = 1;

    static void register(BackendServer s) {
        SafetyApi api = new SafetyApi(s.store);
        s.route("GET", "/api/provider/getContact", true, api::list);
        s.route("POST", "/api/provider/createContact", true, api::create);
        s.route("POST", "/api/provider/deleteContact", true, api::delete);
        s.route("GET", "/api/provider/getShareSettings", true, api::getSettings);
        s.route("POST", "/api/provider/saveShareSettings", true, api::saveSettings);
    }

    private SafetyApi(Store store) {
        for (Store.Driver d : store.drivers.values()) {
            add(d.id, "Ayesha " + d.lastName, "01711111111");
            add(d.id, "Rafiq " + d.lastName, "01722222222");
        }
    }

    private void add(int driverId, String name, String mobile) {
        List<Contact> mine = contactsOf(driverId);
        mine.removeIf(c -> c.mobile().equals(mobile));
        mine.add(new Contact(nextContact++, name, mobile));
    }

    private List<Contact> contactsOf(int driverId) {
        return contacts.computeIfAbsent(driverId, k -> new ArrayList<>());
    }

    private Settings settingsOf(int driverId) {
        return settings.computeIfAbsent(driverId, k -> {
            byte[] bytes = new byte[8];
            random.nextBytes(bytes);
            return new Settings(HexFormat.of().formatHex(bytes));
        });
    }

    /** GET getContact: the driver's trusted contacts, in the order saved. */
    private BackendServer.Reply list(Request req) {
        JsonArray data = new JsonArray();
        for (Contact c : contactsOf(req.driverId)) data.add(json("id", c.id(), "name", c.name(), "mobile", c.mobile()));
        return ok(json("code", 200, "data", data));
    }

    /** POST createContact {contact: [{name, mobile}]}: saves each one; a number already saved is replaced. */
    private BackendServer.Reply create(Request req) {
        JsonElement list = req.json == null ? null : req.json.get("contact");
        if (list == null || !list.isJsonArray()) return error(422, "The contact field is required.");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            String mobile = c.has("mobile") ? c.get("mobile").getAsString() : "";
            if (mobile.isBlank()) return error(422, "The contact mobile field is required.");
            add(req.driverId, c.has("name") ? c.get("name").getAsString() : "", mobile);
        }
        return ok(json("code", 200, "message", "Contacts saved"));
    }

    /** POST deleteContact {id}: removes one of the driver's trusted contacts. */
    private BackendServer.Reply delete(Request req) {
        Integer id = req.intParam("id");
        if (id == null || !contactsOf(req.driverId).removeIf(c -> c.id() == id)) return error(404, "Contact not found");
        return ok(json("code", 200, "message", "Contact deleted"));
    }

    /** GET getShareSettings: auto-share (0/1) and the key of the driver's live-location link. */
    private BackendServer.Reply getSettings(Request req) {
        return ok(json("code", 200, "data", settingsJson(settingsOf(req.driverId))));
    }

    /** POST saveShareSettings {auto_share: 0|1}. */
    private BackendServer.Reply saveSettings(Request req) {
        Integer autoShare = req.intParam("auto_share");
        if (autoShare == null || autoShare < 0 || autoShare > 1) return error(422, "The auto share field must be 0 or 1.");
        Settings s = settingsOf(req.driverId);
        s.autoShare = autoShare;
        return ok(json("code", 200, "message", "Share settings saved", "data", settingsJson(s)));
    }

    private static JsonObject settingsJson(Settings s) {
        return json("auto_share", s.autoShare, "live_key", s.liveKey);
    }
}
