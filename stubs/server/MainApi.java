// Stands in for the app's backend server, which can't be had: the main screen's calls. Going online/offline, the
// driver's status (ride requests, today's counters, rates), accepting, cancelling with a reason and starting a ride
// with the rider's OTP, the weekly cashback goal, and sign-out. Ride requests and goals are made by the stand-in's
// own calls (requestRide, addGoal), which also return the push the app would get. The requests and the online
// sessions are kept in the Store, where the rates and trips read them.
package server;

import static server.BackendServer.error;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.*;
import server.BackendServer.Reply;
import server.Store.Trip;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;

public final class MainApi {
    /** A step of the weekly goal: this many rides in the week earn this cashback percentage. */
    private record Goal(int rides, int percentage) {}

    /** Cancel reasons by type: 1 for riders, 2 for drivers. */
    private static final List<String[]> REASONS = List.of(new String[]{"1", "1", "Driver is too far away"},
            new String[]{"2", "2", "Rider is not reachable"}, new String[]{"3", "2", "Pickup is too far away"},
            new String[]{"4", "2", "Vehicle problem"}, new String[]{"5", "1", "Changed my plans"});
    /** Pickup and drop-off of the requests made here, in turn: address, latitude, longitude. */
    private static final String[][][] PLACES = {
            {{"Farmgate, Dhaka", "23.7561", "90.3872"}, {"New Market, Dhaka", "23.7335", "90.3850"}},
            {{"Uttara Sector 7, Dhaka", "23.8687", "90.3958"}, {"Bashundhara City, Dhaka", "23.7509", "90.3906"}},
            {{"Mohakhali DOHS, Dhaka", "23.7832", "90.3957"}, {"Shahbagh, Dhaka", "23.7382", "90.3958"}}};
    /** The main screen's state of each running stand-in. */
    private static final Map<BackendServer, MainApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Store store;
    private int made;   // the requests made here
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, List<Goal>> goals = new HashMap<>();

    private MainApi(Store store) {
        this.store = store;
        goals.put(1, new ArrayList<>(List.of(new Goal(2, 5), new Goal(10, 10), new Goal(20, 15))));
    }

    static void register(BackendServer s) {
        MainApi api = new MainApi(s.store);
        APIS.put(s, api);
        s.route("POST", "/api/provider/profile/available", true, api::available);
        s.route("GET", "/api/provider/check-running-ride", true, api::status);
        s.route("POST", "/api/provider/check-running-ride", true, api::status);  // the splash sends it as a POST
        s.route("POST", "/api/provider/trip/*", true, api::trip);
        s.route("GET", "/api/provider/cancle/reasons", true, api::reasons);
        s.route("POST", "/api/provider/cancel", true, api::cancel);
        s.route("GET", "/api/provider/get-goal", true, api::goal);
        s.route("POST", "/api/provider/logout", true, api::logout);
    }

    // ---- the stand-in's own calls (a test's, the start's seed) ----

    /**
     * A rider asks for a ride and it is offered to the driver with this mobile; the push the app would get, or null
     * when that driver is offline or already has a ride.
     */
    public static Map<String, String> requestRide(BackendServer s, String mobile) {
        synchronized (s.store) {
            MainApi api = APIS.get(s);
            Store.Driver d = s.store.driverByMobile(mobile);
            if (s.store.online(d.id) == null || api.current(d.id) != null) return null;
            Store.Rider rider = s.store.riders.values().iterator().next();
            String[][] place = PLACES[api.made % PLACES.length];
            Trip t = new Trip(1001 + api.made++, d.id, rider.id(), 1000 + api.random.nextInt(9000), place[0], place[1],
                    LocalDateTime.now());
            s.store.trips.put(t.id, t);
            return Map.of("type", "incoming_request", "message", "New ride request from " + rider.firstName() + " "
                    + rider.lastName() + ": " + t.from[0] + " to " + t.to[0]);
        }
    }

    /** A ride of the driver with this mobile ended at this time, paid in this mode (the app has no end-of-ride step). */
    public static void rideFinished(BackendServer s, String mobile, LocalDateTime at, String paymentMode) {
        synchronized (s.store) {
            int id = 101 + s.store.rides.size();
            s.store.rides.put(id, new Store.Ride(id, s.store.driverByMobile(mobile).id, 1, "BK" + id, paymentMode, "Car",
                    "Dhaka", "Sedan", "DHA-GA-11-2345", PLACES[0][0][0], PLACES[0][1][0], at.minusMinutes(20), at, 50, 2,
                    4.5, 15, 0, 0, "5", ""));
        }
    }

    /** The OTP the rider of the driver's current ride would tell the driver; null if no ride waits. */
    public static Integer riderOtp(BackendServer s, String mobile) {
        synchronized (s.store) {
            Trip t = APIS.get(s).current(s.store.driverByMobile(mobile).id);
            return t == null ? null : t.otp;
        }
    }

    /** Adds a step to the driver's weekly goal; the push the app would get. */
    public static Map<String, String> addGoal(BackendServer s, String mobile, int rides, int percentage) {
        synchronized (s.store) {
            MainApi api = APIS.get(s);
            api.goals.computeIfAbsent(s.store.driverByMobile(mobile).id, k -> new ArrayList<>()).add(new Goal(rides, percentage));
            return Map.of("type", "new_goal", "message", "New weekly goal: " + rides + " rides for " + percentage + "% cashback");
        }
    }

    // ---- endpoints ----

    /** POST {"service_status": "active"|"offline"}: approved drivers go online; nobody goes offline during a ride. */
    private Reply available(Request req) {
        String wanted = req.param("service_status");
        Store.Driver d = store.drivers.get(req.driverId);
        if (!"active".equals(wanted) && !"offline".equals(wanted)) return error(400, "Please choose active or offline");
        if (wanted.equals("active") && !d.status.equals("approved")) {
            return error(400, d.status.equals("banned") ? "Your account is banned" : "Your account is waiting for approval");
        }
        Trip t = current(d.id);
        if (wanted.equals("offline") && t != null && !t.status.equals("SEARCHING")) return error(400, "Please finish the ride first");
        if (wanted.equals("active") && store.online(d.id) == null) store.sessions.add(new Store.Session(d.id, LocalDateTime.now()));
        if (wanted.equals("offline")) goOffline(d.id);
        return ok(json("service_status", serviceStatus(d.id), "message", wanted.equals("active") ? "You are online" : "You are offline"));
    }

    /**
     * GET: the driver's status, as NewRequestResponse reads it: account and service status, the waiting or current
     * request, today's rides and fares, this week's rides, and the acceptance, completion and online-hours rates.
     */
    private Reply status(Request req) {
        Store.Driver d = store.drivers.get(req.driverId);
        JsonArray requests = new JsonArray();
        Trip t = current(d.id);
        if (t != null) {
            Store.Rider u = store.riders.get(t.riderId);
            requests.add(json("id", t.id, "status", t.status, "s_address", t.from[0], "s_latitude", t.from[1],
                    "s_longitude", t.from[2], "d_address", t.to[0], "d_latitude", t.to[1], "d_longitude", t.to[2],
                    "user", json("mobile", u.mobile(), "first_name", u.firstName(), "last_name", u.lastName(),
                            "picture", "http://" + req.headers.getOrDefault("host", "127.0.0.1") + "/storage/" + u.picture(),
                            "rating", u.rating())));
        }
        LocalDate today = LocalDate.now();
        LocalDateTime weekStart = today.with(DayOfWeek.MONDAY).atStartOfDay();
        int todayRides = 0, weekRides = 0;
        double fare = 0, cash = 0;
        for (Store.Ride r : store.rides.values()) {
            if (r.driverId() != d.id || r.finishedAt().isBefore(weekStart)) continue;
            weekRides++;
            if (!r.finishedAt().toLocalDate().equals(today)) continue;
            todayRides++;
            fare += r.total();
            if (r.paymentMode().equals("CASH")) cash += r.total();
        }
        Store.Tally tally = store.weekTally(d.id);
        return ok(json("account_status", d.status, "service_status", serviceStatus(d.id), "requests", requests,
                "total_ride", weekRides, "current_day_total_ride", todayRides, "total_fair", (int) Math.round(fare),
                "cash_collected", (int) Math.round(cash), "digtal_amt_collected", (int) Math.round(fare - cash),
                "acceptance", percent(tally.accepted(), tally.sent()),
                "completion", percent(tally.completed(), tally.completed() + tally.cancelled()),
                "hours", String.format(Locale.ROOT, "%.1f", Arrays.stream(store.weekMinutes(d.id)).sum() / 60.0),
                "provider_stars", d.rating));
    }

    /** POST trip/{id} {"status": "ACCEPTED"} or {"status": "STARTED", "otp": the rider's OTP}. */
    private Reply trip(Request req) {
        Trip t = tripOf(req, req.path.substring(req.path.lastIndexOf('/') + 1));
        if (t == null) return error(404, "Ride request not found");
        String wanted = String.valueOf(req.param("status"));
        if (wanted.equals("ACCEPTED") && t.status.equals("SEARCHING")) {
            t.status = "ACCEPTED";
            return ok(json("message", "Ride accepted", "status", t.status));
        }
        if (wanted.equals("STARTED") && t.status.equals("ACCEPTED")) {
            if (!Objects.equals(req.intParam("otp"), t.otp)) return error(400, "The OTP is not correct");
            t.status = "STARTED";
            return ok(json("message", "Ride started", "status", t.status));
        }
        return error(400, "The ride is " + t.status.toLowerCase(Locale.ROOT));
    }

    /** GET ?type=1|2: the cancel reasons for riders (1) or drivers (2). */
    private Reply reasons(Request req) {
        JsonArray data = new JsonArray();
        for (String[] r : REASONS) if (r[1].equals(req.param("type"))) data.add(json("id", Integer.parseInt(r[0]), "reasons", r[2], "status", 1));
        if (data.size() == 0) return ok(json("code", 404, "message", "No cancel reasons for this type"));
        return ok(json("code", 200, "message", data.size() + " reasons", "data", data));
    }

    /** POST {"id": request id, "cancel_reason": one of the driver reasons}: refuses a waiting or cancels an accepted ride. */
    private Reply cancel(Request req) {
        Trip t = tripOf(req, req.param("id"));
        String reason = req.param("cancel_reason");
        if (t == null) return error(404, "Ride request not found");
        if (REASONS.stream().noneMatch(r -> r[1].equals("2") && r[2].equals(reason))) return error(400, "Please choose a reason");
        if (!t.status.equals("SEARCHING") && !t.status.equals("ACCEPTED")) return error(400, "The ride is " + t.status.toLowerCase(Locale.ROOT));
        t.status = t.status.equals("SEARCHING") ? "REFUSED" : "CANCELLED";
        t.cancelReason = reason;
        t.cancelledAt = LocalDateTime.now().withNano(0);
        return ok(json("message", "Ride cancelled"));
    }

    /** GET: the weekly goal's steps; a step's status is whether this week's finished rides reached it. */
    private Reply goal(Request req) {
        LocalDateTime weekStart = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay();
        long rides = store.rides.values().stream().filter(r -> r.driverId() == req.driverId && !r.finishedAt().isBefore(weekStart)).count();
        JsonArray data = new JsonArray();
        List<Goal> steps = new ArrayList<>(goals.getOrDefault(req.driverId, List.of()));
        steps.sort(Comparator.comparingInt(Goal::rides));
        for (Goal g : steps) data.add(json("number", String.valueOf(g.rides()), "percentage", String.valueOf(g.percentage()), "status", rides >= g.rides()));
        return ok(json("result", true, "message", rides + " rides this week", "data", data));
    }

    /**
     * POST {"id": the driver's id}: ends the session (the token stops working) and takes the driver offline, as going
     * offline does.
     */
    private Reply logout(Request req) {
        if (!String.valueOf(req.driverId).equals(req.param("id")) && req.param("id") != null && !req.param("id").isEmpty()) {
            return error(400, "You can only sign yourself out");
        }
        goOffline(req.driverId);
        store.tokens.remove(req.bearer());
        return ok(json("message", "Signed out"));
    }

    // ---- helpers ----

    /** Ends the driver's online session; a request still waiting is refused, to be offered to someone else. */
    private void goOffline(int driverId) {
        Trip t = current(driverId);
        if (t != null && t.status.equals("SEARCHING")) {
            t.status = "REFUSED";
            t.cancelReason = "Driver went offline";
        }
        Store.Session session = store.online(driverId);
        if (session != null) session.to = LocalDateTime.now();
    }

    /** The driver's waiting, accepted or started request; null if none. */
    private Trip current(int driverId) {
        for (Trip t : store.trips.values()) {
            if (t.driverId == driverId && !t.status.equals("CANCELLED") && !t.status.equals("REFUSED")) return t;
        }
        return null;
    }

    private Trip tripOf(Request req, String id) {
        try {
            Trip t = store.trips.get(Integer.valueOf(String.valueOf(id).trim()));
            return t != null && t.driverId == req.driverId ? t : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String serviceStatus(int driverId) {
        Trip t = current(driverId);
        return t != null && !t.status.equals("SEARCHING") ? "riding" : store.online(driverId) != null ? "active" : "offline";
    }

    private static String percent(long part, long whole) {
        return whole == 0 ? "0%" : Math.round(100.0 * part / whole) + "%";
    }
}
