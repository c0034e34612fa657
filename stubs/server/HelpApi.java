// Stands in for the app's backend server, which can't be had: help. The support contacts, the help subjects and the
// driver's help requests.
package server;

import static server.BackendServer.error;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import java.util.*;

final class HelpApi {
    /** Help subjects: id, subject, status (1 = offered). */
    private static final List<Object[]> REASONS = List.of(new Object[]{1, "Fare or payment problem", 1},
            new Object[]{2, "Rider behaviour", 1}, new Object[]{3, "Lost and found", 1},
            new Object[]{4, "App or account problem", 1}, new Object[]{5, "Vehicle documents", 0});

    private final Store store;
    private final String contactNumber = "+8809610000000", contactEmail = "support@company.example";

    private HelpApi(Store store) {
        this.store = store;
    }

    static void register(BackendServer s) {
        HelpApi api = new HelpApi(s.store);
        s.route("GET", "/api/provider/help", true, api::contacts);
        s.route("GET", "/api/provider/help/reason/list", true, api::reasons);
        s.route("POST", "/api/provider/help/me", true, api::helpMe);
    }

    /** GET help: whom a driver can reach. */
    private BackendServer.Reply contacts(Request req) {
        return ok(json("code", 200, "contact_number", contactNumber, "contact_email", contactEmail));
    }

    /** GET help/reason/list: the subjects offered. */
    private BackendServer.Reply reasons(Request req) {
        JsonArray data = new JsonArray();
        for (Object[] r : REASONS) if ((int) r[2] == 1) data.add(json("id", r[0], "reasons", r[1], "status", r[2]));
        return ok(json("code", 200, "message", data.size() + " subjects", "data", data));
    }

    /**
     * POST help/me {call_back_number, subject, msg, request_id}: opens a support ticket with the driver's message,
     * which the support inbox then lists.
     */
    private BackendServer.Reply helpMe(Request req) {
        String subject = req.param("subject"), msg = req.param("msg"), requestId = req.param("request_id");
        Integer rideId = req.intParam("request_id");
        if (subject == null || REASONS.stream().noneMatch(r -> (int) r[2] == 1 && r[1].equals(subject))) {
            return error(422, "Please choose a subject");
        }
        if (msg == null || msg.isBlank()) return error(422, "Please type a message");
        if (requestId != null && !requestId.isEmpty()) {
            Store.Ride ride = rideId == null ? null : store.rides.get(rideId);
            if (ride == null || ride.driverId() != req.driverId) return error(422, "The trip is not yours");
        }
        Store.Driver d = store.drivers.get(req.driverId);
        int ticket = SupportApi.open(store, d.id, subject, d.firstName, msg.trim());
        return ok(json("code", 200, "message", "Thanks, we got your request. Support will answer in your support inbox.",
                "id", ticket));
    }
}
