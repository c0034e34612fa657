// Stands in for the app's backend server, which can't be had: the driver's payouts and promo bonuses, listed
// between the dates the app asks for (PayOutHistory, PromoBonusHistory).
package server;

import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.*;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.*;

final class PayoutHistoryApi {
    record Payout(int id, LocalDateTime updatedAt, double amount, String status) {}

    record Bonus(String earnBy, LocalDateTime earnedAt, double amount) {}

    private static final Map<Store, PayoutHistoryApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<Integer, List<Payout>> payouts = new HashMap<>();  // driver id -> payouts
    private final Map<Integer, List<Bonus>> bonuses = new HashMap<>();   // driver id -> promo bonuses

    /**
     * Seeds the seeded driver: two payouts and two bonuses earlier this week (Sunday to now), one of each on
     * Wednesday of last week at 10:30, and nothing before.
     */
    private PayoutHistoryApi(Store store) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime sunday = now.toLocalDate().minusDays(now.getDayOfWeek().getValue() % 7).atTime(0, 1);
        Duration third = Duration.between(sunday, now).dividedBy(3);
        LocalDateTime lastWednesday = sunday.toLocalDate().minusDays(4).atTime(10, 30);
        int driver = store.drivers.keySet().iterator().next();
        payouts.put(driver, new ArrayList<>(List.of(
                new Payout(1, lastWednesday, 980.25, "COMPLETED"),
                new Payout(2, sunday.plus(third).withNano(0), 1250.5, "COMPLETED"),
                new Payout(3, sunday.plus(third.multipliedBy(2)).withNano(0), 730, "PENDING"))));
        bonuses.put(driver, new ArrayList<>(List.of(
                new Bonus("Rahim Uddin", lastWednesday, 75),
                new Bonus("Rahim Uddin", sunday.plus(third).withNano(0), 50),
                new Bonus(store.drivers.get(driver).firstName + " " + store.drivers.get(driver).lastName,
                        sunday.plus(third.multipliedBy(2)).withNano(0), 200.75))));
    }

    static void register(BackendServer s) {
        PayoutHistoryApi api = new PayoutHistoryApi(s.store);
        APIS.put(s.store, api);
        s.route("GET", "/api/provider/request/completed/list", true, api::payouts);
        s.route("GET", "/api/provider/promo/bonus", true, api::bonuses);
    }

    /** A payout the driver requested (EarningsApi): listed from now on, pending. */
    static void requested(Store store, int driverId, LocalDateTime at, double amount) {
        List<Payout> mine = APIS.get(store).payouts.computeIfAbsent(driverId, k -> new ArrayList<>());
        mine.add(new Payout(mine.size() + 1, at, amount, "PENDING"));
    }

    /** GET /api/provider/request/completed/list?fromdate=&to_date=: the driver's payouts in the range, newest first. */
    private BackendServer.Reply payouts(Request req) {
        LocalDateTime[] range = range(req);
        if (range == null) return invalidRange();
        JsonArray data = new JsonArray();
        payouts.getOrDefault(req.driverId, List.of()).stream()
                .filter(p -> within(p.updatedAt(), range))
                .sorted(Comparator.comparing(Payout::updatedAt).reversed())
                .forEach(p -> data.add(json("id", p.id(), "updated_at", Store.TIME.format(p.updatedAt()),
                        "request_payment", p.amount(), "status", p.status())));
        return ok(json("code", 200, "message", data.size() + " payouts", "data", data));
    }

    /** GET /api/provider/promo/bonus?fromdate=&to_date=: the driver's promo bonuses in the range, newest first. */
    private BackendServer.Reply bonuses(Request req) {
        LocalDateTime[] range = range(req);
        if (range == null) return invalidRange();
        JsonArray data = new JsonArray();
        bonuses.getOrDefault(req.driverId, List.of()).stream()
                .filter(b -> within(b.earnedAt(), range))
                .sorted(Comparator.comparing(Bonus::earnedAt).reversed())
                .forEach(b -> data.add(json("earnby", b.earnBy(), "earndate", Store.TIME.format(b.earnedAt()),
                        "bonus", b.amount())));
        return ok(json("code", 200, "message", data.size() + " bonuses", "data", data));
    }

    /** fromdate and to_date as "yyyy-MM-dd HH:mm:ss" (raw spaces or encoded); null if either is missing or bad. */
    private static LocalDateTime[] range(Request req) {
        try {
            return new LocalDateTime[] {LocalDateTime.parse(req.param("fromdate").trim(), Store.TIME),
                    LocalDateTime.parse(req.param("to_date").trim(), Store.TIME)};
        } catch (NullPointerException | DateTimeParseException e) {
            return null;
        }
    }

    private static boolean within(LocalDateTime t, LocalDateTime[] range) {
        return !t.isBefore(range[0]) && !t.isAfter(range[1]);
    }

    private static BackendServer.Reply invalidRange() {
        JsonElement message = new Gson().toJsonTree(List.of("The fromdate and to_date must be dates (yyyy-MM-dd HH:mm:ss)."));
        return new BackendServer.Reply(422, json("fromdate", message));
    }
}
