// Stands in for the app's backend server, which can't be had: the driver's rates and settings. This week's
// acceptance (trip requests accepted of those sent), completion (trips completed and cancelled) and hours per day,
// all from the Store's record of the requests, rides and online time; the location-sharing and app-notification
// settings; deleting the account.
package server;

import static server.BackendServer.invalid;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import server.BackendServer.Reply;
import java.time.*;
import java.time.format.TextStyle;
import java.util.*;

public final class RatesApi {
    private final Store store;

    private RatesApi(Store store) { this.store = store; }

    static void register(BackendServer s) {
        RatesApi api = new RatesApi(s.store);
        // a driver who joined this week and has had no trips yet
        Store.Driver d = new Store.Driver(s.store.drivers.keySet().stream().max(Integer::compare).orElse(0) + 1);
        d.firstName = "Sumon"; d.lastName = "Das"; d.mobile = "01733333333"; d.email = "sumon.das@example.com";
        d.avatar = "provider/" + d.id + ".png"; d.rating = "5"; d.passcode = "2468"; d.status = "approved"; d.deviceToken = "";
        s.store.drivers.put(d.id, d);
        s.route("GET", "/api/provider/acceptance", true, api::acceptance);
        s.route("GET", "/api/provider/completion", true, api::completion);
        s.route("GET", "/api/provider/get_current_week_hours", true, api::weekHours);
        s.route("POST", "/api/provider/location/settings", true, req -> api.setting(req, "location_setting", "Location sharing is"));
        s.route("POST", "/api/provider/notification/settings", true, req -> api.setting(req, "alert_notification", "App notifications are"));
        s.route("GET", "/api/provider/deleteaccount", true, api::deleteAccount);
    }

    /** GET: this week's trip requests sent to the driver and accepted by them. */
    private Reply acceptance(Request req) {
        Store.Tally tally = store.weekTally(req.driverId);
        int sent = tally.sent(), accepted = tally.accepted();
        if (sent == 0) return ok(json("code", 404, "message", "No trip requests have been sent to you this week"));
        return ok(json("code", 200, "message", accepted + " of " + sent + " trip requests accepted",
                "total_acceptance_count", accepted, "data", json("total_ride_sent", sent)));
    }

    /** GET: this week's accepted trips that were completed, and those cancelled. */
    private Reply completion(Request req) {
        Store.Tally tally = store.weekTally(req.driverId);
        int completed = tally.completed(), cancelled = tally.cancelled();
        return ok(json("code", 200, "message", completed + " trips completed, " + cancelled + " cancelled",
                "data", json("total_completion_count", completed, "total_cancelled", cancelled)));
    }

    /** GET: the hours on trips and online of each day of this week, Monday to Sunday, as "H:MM". */
    private Reply weekHours(Request req) {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        long[] minutes = store.weekMinutes(req.driverId);
        JsonArray data = new JsonArray();
        long total = 0;
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            data.add(json("day", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), "date", day.toString(), "hours", hours(minutes[i])));
            total += minutes[i];
        }
        return ok(json("code", 200, "message", hours(total) + " hours this week", "data", data));
    }

    /** POST {name: 0|1}: turns the driver's setting off or on. */
    private Reply setting(Request req, String name, String state) {
        Integer value = req.intParam(name);
        if (value == null || value < 0 || value > 1) return invalid(name, "The " + name.replace('_', ' ') + " must be 0 or 1.");
        Store.Driver d = store.drivers.get(req.driverId);
        if (name.equals("location_setting")) d.locationSetting = value;
        else d.alertNotification = value;
        return ok(json("code", 200, "message", state + (value == 1 ? " on" : " off"), name, value));
    }

    /** GET: deletes the driver's account, trips and notifications; every token of theirs stops working. */
    private Reply deleteAccount(Request req) {
        int id = req.driverId;
        store.drivers.remove(id);
        store.tokens.values().removeIf(driver -> driver == id);
        store.rides.values().removeIf(r -> r.driverId() == id);
        store.trips.values().removeIf(t -> t.driverId == id);
        store.notices.removeIf(n -> n.driverId() == id);
        return ok(json("code", 200, "message", "Your account has been deleted"));
    }

    private static String hours(long minutes) {
        return minutes / 60 + ":" + String.format(Locale.ROOT, "%02d", minutes % 60);
    }
}
