// Stands in for the app's backend server, which can't be had: the driver's trips (My trips) and the offers and
// news list. Past trips are the stored finished rides, cancelled ones the Store's requests cancelled after they were
// accepted; scheduled trips are kept here, seeded at start.
package server;

import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import java.time.*;
import java.util.*;

final class TripsApi {
    /** A trip that is not a finished ride: status SCHEDULED (upcoming) or CANCELLED. */
    private record Trip(int id, int driverId, String status, String sAddress, String dAddress, String serviceType,
                        LocalDateTime at, String cancelReason) {}

    /** An offer of the offers and news list; listed while it is valid. */
    private record Offer(int id, int discount, String promoCode, LocalDate validUntil, String webLink) {}

    private final Store store;
    private final List<Trip> trips = new ArrayList<>();
    private final List<Offer> offers = new ArrayList<>();

    private TripsApi(Store store) {
        this.store = store;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDate today = now.toLocalDate();
        for (Store.Driver d : store.drivers.values()) {
            trips.add(new Trip(201, d.id, "SCHEDULED", "Dhanmondi 27, Dhaka", "Hazrat Shahjalal International Airport, Dhaka",
                    "Car", now.plusDays(1).withHour(6).withMinute(30).withSecond(0), null));
        }
        offers.add(new Offer(1, 20, "EID20", today.plusDays(10), "https://www.app-host.example/offers/eid20"));
        offers.add(new Offer(2, 10, "NIGHT10", today.plusDays(3), ""));
        offers.add(new Offer(3, 15, "WINTER15", today.minusDays(1), ""));  // expired, not listed
    }

    static void register(BackendServer s) {
        TripsApi api = new TripsApi(s.store);
        s.route("GET", "/api/provider/requests/history", true, api::history);
        s.route("GET", "/api/provider/requests/upcoming", true, req -> api.trips(req, "SCHEDULED", "schedule_at"));
        s.route("GET", "/api/provider/trips/cancelled", true, req -> api.trips(req, "CANCELLED", "cancelled_at"));
        s.route("GET", "/api/provider/promocode/list", true, api::offers);
    }

    /** GET requests/history: the driver's finished rides, newest first. */
    private BackendServer.Reply history(Request req) {
        List<Store.Ride> rides = new ArrayList<>();
        for (Store.Ride r : store.rides.values()) if (r.driverId() == req.driverId) rides.add(r);
        rides.sort(Comparator.comparing(Store.Ride::finishedAt).reversed());
        JsonArray data = new JsonArray();
        for (Store.Ride r : rides) {
            data.add(json("id", r.id(), "booking_id", r.bookingId(), "status", "COMPLETED", "s_address", r.sAddress(),
                    "d_address", r.dAddress(), "finished_at", Store.TIME.format(r.finishedAt()),
                    "payment_mode", r.paymentMode(),
                    "payment", json("request_id", r.id(), "total", Store.num(r.total()))));
        }
        return ok(json("code", 200, "data", data));
    }

    /** GET requests/upcoming, trips/cancelled: the driver's trips of that status, soonest/latest first. */
    private BackendServer.Reply trips(Request req, String status, String timeKey) {
        List<Trip> mine = new ArrayList<>();
        for (Trip t : trips) if (t.driverId() == req.driverId && t.status().equals(status)) mine.add(t);
        for (Store.Trip t : store.trips.values()) {
            if (t.driverId == req.driverId && t.status.equals(status)) {
                mine.add(new Trip(t.id, t.driverId, t.status, t.from[0], t.to[0], "Car", t.cancelledAt, t.cancelReason));
            }
        }
        Comparator<Trip> byTime = Comparator.comparing(Trip::at);
        mine.sort(status.equals("SCHEDULED") ? byTime : byTime.reversed());
        JsonArray data = new JsonArray();
        for (Trip t : mine) {
            data.add(json("id", t.id(), "booking_id", "BK" + t.id(), "status", t.status(), "s_address", t.sAddress(),
                    "d_address", t.dAddress(), "service_type", t.serviceType(), timeKey, Store.TIME.format(t.at()),
                    "cancel_reason", t.cancelReason()));
        }
        return ok(json("code", 200, "data", data));
    }

    /** GET promocode/list: the offers valid today, with their images. */
    private BackendServer.Reply offers(Request req) {
        JsonArray data = new JsonArray();
        for (Offer o : offers) {
            if (o.validUntil().isBefore(LocalDate.now())) continue;
            data.add(json("id", o.id(), "discount", o.discount(), "promo_code", o.promoCode(),
                    "promo_code_img", "http://203.0.113.24/storage/promo/" + o.promoCode() + ".png",
                    "web_link", o.webLink()));
        }
        return ok(json("code", 200, "data", data));
    }
}
