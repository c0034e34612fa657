// Stands in for the app's backend server, which can't be had: the driver's earnings (Earn & Pay). Reports are
// computed from the driver's stored rides (fares, Drivill's 20% commission, cash or card, promos Drivill covers) and
// referral bonuses. What Drivill owes the driver (card fares less commission, promos, bonuses) stays available until
// the driver requests a payout; the commission the driver owes on cash rides stays due until the driver pays it.
// Also the free (referral) bonus, the wallet summary, the referral history, and the earnings, due-payment, payout
// and promo-bonus (promos and referral bonuses) histories between the dates the app asks for. Someone joining with
// the driver's referral code is the stand-in's own call (referralJoined).
package server;

import static server.BackendServer.error;
import static server.BackendServer.invalid;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.*;
import server.BackendServer.Reply;
import java.math.BigDecimal;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.ToDoubleFunction;

public final class EarningsApi {
    static final double COMMISSION = 0.2, RIDER_BONUS = 5, DRIVER_BONUS = 50, MINIMUM = 10;

    /** Someone who joined with a driver's referral code: a rider ("user") or a driver ("provider"). */
    private record Referral(int id, int driverId, String firstName, String lastName, String userType, String picture,
                            LocalDateTime joinedAt) {
        double bonus() { return userType.equals("provider") ? DRIVER_BONUS : RIDER_BONUS; }
    }

    /** A payout the driver requested, or a due (service fee) the driver paid. */
    private record Payment(int driverId, LocalDateTime at, double amount, String status) {}

    /** What a ride (kind = its payment mode) or a bonus (kind BONUS) adds to earnings, to payouts and to dues. */
    private record Item(String key, LocalDateTime at, String kind, double fare, double promo, double commission,
                        double bonus, long minutes, String by) {
        boolean cash() { return kind.equals("CASH"); }
        double earning() { return fare + promo + bonus - commission; }
        double payout() { return (cash() ? 0 : fare - commission) + promo + bonus; }
        double due() { return cash() ? commission : 0; }
    }

    private static final Map<BackendServer, EarningsApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Store store;
    private final List<Referral> referrals = new ArrayList<>();
    private final List<Payment> payouts = new ArrayList<>(), duesPaid = new ArrayList<>();
    private final Set<String> paidOut = new HashSet<>(), duesSettled = new HashSet<>();   // item keys
    private final Set<String> transactions = new HashSet<>();

    /**
     * Seeds the seeded driver's referrals: the seeded rider joined on Monday two weeks ago, a driver on Wednesday of
     * last week; both bonuses were paid out on Thursday of last week.
     */
    private EarningsApi(Store store) {
        this.store = store;
        LocalDate sunday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() % 7);
        Store.Rider rider = store.riders.values().iterator().next();
        referrals.add(new Referral(1, 1, rider.firstName(), rider.lastName(), "user", rider.picture(),
                sunday.minusDays(13).atTime(9, 0)));
        referrals.add(new Referral(2, 1, "Jamal", "Sheikh", "provider", "provider/7.png", sunday.minusDays(4).atTime(10, 30)));
        payouts.add(new Payment(1, sunday.minusDays(3).atTime(12, 0), RIDER_BONUS + DRIVER_BONUS, "COMPLETED"));
        paidOut.addAll(List.of("bonus-1", "bonus-2"));
    }

    static void register(BackendServer s) {
        EarningsApi api = new EarningsApi(s.store);
        APIS.put(s, api);
        s.route("POST", "/api/provider/earnings_report", true, api::earningsReport);
        s.route("POST", "/api/provider/payment", true, api::requestPayout);
        s.route("POST", "/api/provider/payment_by_provider", true, api::payDues);
        s.route("GET", "/api/provider/earnings", true, req -> api.history(req, null));
        s.route("GET", "/api/provider/get_payment_history", true, req -> api.history(req, api.duesPaid));
        s.route("GET", "/api/provider/request/completed/list", true, req -> api.history(req, api.payouts));
        s.route("GET", "/api/provider/promo/bonus", true, api::bonuses);
        s.route("GET", "/api/provider/freebonus", true, api::freeBonus);
        s.route("GET", "/api/provider/summary", true, api::summary);
        s.route("GET", "/api/provider/get_referal_history", true, api::referralHistory);
    }

    // ---- the stand-in's own calls (a test's) ----

    /** Someone joins with the referral code of the driver with this mobile; the driver earns the bonus now. */
    public static void referralJoined(BackendServer s, String mobile, String firstName, String lastName, String userType) {
        synchronized (s.store) {
            EarningsApi api = APIS.get(s);
            int id = api.referrals.size() + 1;
            String folder = userType.equals("provider") ? "provider/" : "user/";
            api.referrals.add(new Referral(id, s.store.driverByMobile(mobile).id, firstName, lastName, userType,
                    folder + "referral-" + id + ".png", LocalDateTime.now().withNano(0)));
        }
    }

    /** The earnings report the driver with this mobile gets for this period, as the app reads it ("data"). */
    public static JsonObject report(BackendServer s, String mobile, LocalDateTime from, LocalDateTime to) {
        synchronized (s.store) {
            return APIS.get(s).report(s.store.driverByMobile(mobile).id, from, to);
        }
    }

    // ---- endpoints ----

    /** POST {"report_type": "Daily", "date"} or {"report_type": "weekly", "from_date", "to_date"}. */
    private Reply earningsReport(Request req) {
        String type = String.valueOf(req.param("report_type"));
        LocalDateTime from, to;
        try {
            if (type.equalsIgnoreCase("daily")) {
                LocalDate day = LocalDate.parse(String.valueOf(req.param("date")).trim());
                from = day.atStartOfDay();
                to = day.atTime(23, 59, 59);
            } else if (type.equalsIgnoreCase("weekly")) {
                from = LocalDateTime.parse(String.valueOf(req.param("from_date")).trim(), Store.TIME);
                to = LocalDateTime.parse(String.valueOf(req.param("to_date")).trim(), Store.TIME);
            } else {
                return invalid("report_type", "The report type must be Daily or weekly.");
            }
        } catch (DateTimeParseException e) {
            return invalid("date", "The dates must be yyyy-MM-dd (Daily) or yyyy-MM-dd HH:mm:ss (weekly).");
        }
        return ok(json("code", 200, "message", "Earnings report", "data", report(req.driverId, from, to)));
    }

    /** POST {"request_payment", "payment_mode", "comment", "IdForPayout": [...]}: pays out what Drivill owes. */
    private Reply requestPayout(Request req) {
        String mode = req.param("payment_mode");
        if (mode == null || mode.isBlank()) return invalid("payment_mode", "The payment mode field is required.");
        Reply refused = settle(req, "IdForPayout", paidOut, Item::payout);
        if (refused != null) return refused;
        double amount = req.json.get("request_payment").getAsDouble();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        payouts.add(new Payment(req.driverId, now, amount, "PENDING"));
        return ok(json("code", 200, "message", "Your payout request of ৳ " + Store.num(amount) + " has been sent"));
    }

    /**
     * POST {"request_payment", "provider_id", "transaction_id", "payment_mode", "payment_status", "IdForDues": [...]}:
     * records the driver's payment of the service fee due, once per gateway transaction.
     */
    private Reply payDues(Request req) {
        String provider = req.param("provider_id"), transaction = req.param("transaction_id");
        if (provider != null && !provider.isBlank() && !provider.trim().equals(String.valueOf(req.driverId))) {
            return error(400, "This payment is for another driver");
        }
        if (!"SUCCESS".equals(req.param("payment_status"))) return error(400, "The payment was not successful");
        if (transaction == null || transaction.isBlank()) return invalid("transaction_id", "The transaction id field is required.");
        if (transactions.contains(transaction)) return error(400, "This transaction has already been reported");
        Reply refused = settle(req, "IdForDues", duesSettled, Item::due);
        if (refused != null) return refused;
        transactions.add(transaction);
        double amount = req.json.get("request_payment").getAsDouble();
        duesPaid.add(new Payment(req.driverId, LocalDateTime.now().withNano(0), amount, "SUCCESS"));
        return ok(json("code", 200, "message", "Thank you! Your payment of ৳ " + Store.num(amount) + " is received"));
    }

    /**
     * GET ?fromdate=&to_date=: the driver's earnings (rides and bonuses), or these payments (due payments, payouts), in
     * the range, newest first.
     */
    private Reply history(Request req, List<Payment> payments) {
        LocalDateTime[] range = range(req);
        if (range == null) return invalidRange();
        LocalDateTime from = range[0], to = range[1];
        record Row(LocalDateTime at, JsonObject json) {}
        List<Row> rows = new ArrayList<>();
        if (payments != null) {
            for (int k = 0; k < payments.size(); k++) {
                Payment p = payments.get(k);
                if (p.driverId() != req.driverId || p.at().isBefore(from) || p.at().isAfter(to)) continue;
                rows.add(new Row(p.at(), json("id", k + 1, "updated_at", Store.TIME.format(p.at()),
                        "request_payment", money(p.amount()), "status", p.status())));
            }
        } else {
            for (Item i : items(req.driverId)) {
                if (i.at().isBefore(from) || i.at().isAfter(to)) continue;
                rows.add(new Row(i.at(), json("id", i.key(), "updated_at", Store.TIME.format(i.at()),
                        "request_payment", money(i.earning()), "status", i.kind())));
            }
        }
        rows.sort(Comparator.comparing(Row::at).reversed());
        JsonArray data = new JsonArray();
        for (Row r : rows) data.add(r.json());
        return ok(json("code", 200, "message", data.size() + (payments != null ? " payments" : " earnings"), "data", data));
    }

    /** GET ?fromdate=&to_date=: the promos and referral bonuses Drivill gave the driver in the range, newest first. */
    private Reply bonuses(Request req) {
        LocalDateTime[] range = range(req);
        if (range == null) return invalidRange();
        List<Item> list = new ArrayList<>(items(req.driverId));
        Collections.reverse(list);
        JsonArray data = new JsonArray();
        for (Item i : list) {
            if (i.promo() + i.bonus() <= 0 || i.at().isBefore(range[0]) || i.at().isAfter(range[1])) continue;
            data.add(json("earnby", i.by(), "earndate", Store.TIME.format(i.at()), "bonus", money(i.promo() + i.bonus())));
        }
        return ok(json("code", 200, "message", data.size() + " bonuses", "data", data));
    }

    /** GET: the driver's referral code, the bonus for each rider and driver who joins with it, and what it earned. */
    private Reply freeBonus(Request req) {
        double total = 0;
        int count = 0;
        for (Referral r : referrals) {
            if (r.driverId() != req.driverId) continue;
            count++;
            total += r.bonus();
        }
        return ok(json("code", 200, "message", "Free bonus", "data", json("referral_code", "DRV" + (1000 + req.driverId),
                "rider_bonus", money(RIDER_BONUS), "driver_bonus", money(DRIVER_BONUS), "total_referrals", count,
                "total_bonus", money(total))));
    }

    /** GET: the driver's wallet: rides and earnings so far, the balance available to pay out and the dues. */
    private Reply summary(Request req) {
        JsonObject all = report(req.driverId, LocalDateTime.MIN, LocalDateTime.now());
        int rides = all.get("totalDigitalCompletedRide").getAsInt() + all.get("totalCashCompletedRides").getAsInt();
        return ok(json("code", 200, "message", "Wallet summary", "data", json("total_rides", rides,
                "total_earnings", all.get("myTotalEarnings"), "available_payout", all.get("totalPayout"),
                "current_dues", all.get("pendingDeposit"))));
    }

    /** GET: who joined with the driver's referral code, newest first (a bare JSON array). */
    private Reply referralHistory(Request req) {
        JsonArray data = new JsonArray();
        List<Referral> list = new ArrayList<>(referrals);
        list.sort(Comparator.comparing(Referral::joinedAt).reversed());
        for (Referral r : list) {
            if (r.driverId() != req.driverId) continue;
            boolean driver = r.userType().equals("provider");
            data.add(json("first_name", r.firstName(), "last_name", r.lastName(), "user_type", r.userType(),
                    "avatar", driver ? r.picture() : "", "picture", driver ? "" : r.picture(),
                    "created_at", Store.TIME.format(r.joinedAt())));
        }
        return ok(data);
    }

    // ---- helpers ----

    /** The driver's rides and referral bonuses, oldest first. */
    private List<Item> items(int driverId) {
        List<Item> items = new ArrayList<>();
        for (Store.Ride r : store.rides.values()) {
            if (r.driverId() != driverId) continue;
            double fare = r.total();
            Store.Rider rider = store.riders.get(r.riderId());
            items.add(new Item("ride-" + r.id(), r.finishedAt(), r.paymentMode(), fare, r.promo(),
                    Math.round(fare * COMMISSION * 100) / 100.0, 0, r.minutes(), rider.firstName() + " " + rider.lastName()));
        }
        for (Referral b : referrals) {
            if (b.driverId() == driverId) {
                items.add(new Item("bonus-" + b.id(), b.joinedAt(), "BONUS", 0, 0, 0, b.bonus(), 0, b.firstName() + " " + b.lastName()));
            }
        }
        items.sort(Comparator.comparing(Item::at));
        return items;
    }

    /**
     * The period's rides and earnings; payout and dues are what is still outstanding at the period's end, with the
     * ids of the rides and bonuses they are for (the app sends these back to pay out or pay).
     */
    private JsonObject report(int driverId, LocalDateTime from, LocalDateTime to) {
        int card = 0, cash = 0;
        long minutes = 0;
        double digital = 0, cashFares = 0, bonus = 0, commission = 0, payout = 0, due = 0, balancePaidOut = 0;
        JsonArray forPayout = new JsonArray(), forDues = new JsonArray();
        for (Item i : items(driverId)) {
            if (i.at().isAfter(to)) continue;
            if (i.payout() > 0 && !paidOut.contains(i.key())) {
                payout += i.payout();
                forPayout.add(i.key());
            }
            if (i.due() > 0 && !duesSettled.contains(i.key())) {
                due += i.due();
                forDues.add(i.key());
            }
            if (i.at().isBefore(from)) continue;
            bonus += i.promo() + i.bonus();
            commission += i.commission();
            minutes += i.minutes();
            if (i.cash()) {
                cash++;
                cashFares += i.fare();
            } else if (!i.kind().equals("BONUS")) {
                card++;
                digital += i.fare();
            }
        }
        for (Payment p : payouts) {
            if (p.driverId() == driverId && !p.at().isBefore(from) && !p.at().isAfter(to)) balancePaidOut += p.amount();
        }
        double subtotal = digital + cashFares + bonus;
        return json("totalDigitalCompletedRide", card, "totalCashCompletedRides", cash, "totalCancelledRides", 0,
                "totalHoursWorking", minutes / 60 + ":" + String.format("%02d", minutes % 60),
                "digitalEarnings", money(digital), "cashEarnings", money(cashFares), "bonusFromDrivel", money(bonus),
                "Subtotal", money(subtotal), "drivillCommission", money(commission),
                "myTotalEarnings", money(subtotal - commission), "cashPaymentReceived", money(cashFares),
                "totalPayout", money(payout), "pendingDeposit", money(due), "IdForPayout", forPayout,
                "IdForDues", forDues, "balancePaidOut", money(balancePaidOut));
    }

    /**
     * Settles the rides and bonuses the app names in the ids field (from its report) when they are all still
     * outstanding and request_payment is what their part adds up to, at least the minimum; else the refusal.
     */
    private Reply settle(Request req, String idsField, Set<String> settled, ToDoubleFunction<Item> part) {
        JsonElement ids = req.json == null ? null : req.json.get(idsField);
        JsonElement asked = req.json == null ? null : req.json.get("request_payment");
        if (ids == null || !ids.isJsonArray()) return invalid(idsField, "The " + idsField + " field is required.");
        if (asked == null || !asked.isJsonPrimitive() || !asked.getAsJsonPrimitive().isNumber()) {
            return invalid("request_payment", "The request payment must be a number.");
        }
        Map<String, Item> outstanding = new HashMap<>();
        for (Item i : items(req.driverId)) if (part.applyAsDouble(i) > 0 && !settled.contains(i.key())) outstanding.put(i.key(), i);
        Set<String> keys = new LinkedHashSet<>();
        double amount = 0;
        for (JsonElement id : ids.getAsJsonArray()) {
            Item i = outstanding.get(id.isJsonPrimitive() ? id.getAsString() : "");
            if (i == null) return error(400, "Some of these are already settled. Please refresh and try again.");
            if (keys.add(i.key())) amount += part.applyAsDouble(i);
        }
        if (amount < MINIMUM) return error(400, "The minimum amount is ৳ " + Store.num(MINIMUM));
        if (Math.abs(amount - asked.getAsDouble()) > 0.005) {
            return error(400, "The amount does not match: ৳ " + Store.num(amount) + " is outstanding");
        }
        settled.addAll(keys);
        return null;
    }

    /** fromdate and to_date as "yyyy-MM-dd HH:mm:ss" (raw spaces or encoded); null if either is missing or bad. */
    private static LocalDateTime[] range(Request req) {
        try {
            return new LocalDateTime[] {LocalDateTime.parse(String.valueOf(req.param("fromdate")).trim(), Store.TIME),
                    LocalDateTime.parse(String.valueOf(req.param("to_date")).trim(), Store.TIME)};
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Reply invalidRange() {
        return invalid("fromdate", "The fromdate and to_date must be dates (yyyy-MM-dd HH:mm:ss).");
    }

    private static JsonPrimitive money(double v) {
        return new JsonPrimitive(new BigDecimal(Store.num(v)));
    }

}
