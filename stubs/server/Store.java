// Stands in for the app's backend server, which can't be had: its data, kept in memory and seeded at start.
package server;

import java.math.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A driver (provider); mutable, so a saved profile is what the next read returns. */
    static final class Driver {
        final int id;
        String firstName, lastName, mobile, email, avatar, rating, passcode, status;
        String gender, dateOfBirth, emergencyContact, recoveryMobile;  // the profile's (ProfileApi)
        String deviceToken;  // sign-in (SignInApi): the push token last registered
        int alertNotification = 1, locationSetting = 1;  // settings (RatesApi): app notifications, location sharing

        Driver(int id) { this.id = id; }
    }

    record Rider(int id, String firstName, String lastName, String mobile, String email, String picture,
                 String rating) {}

    /** A finished trip; time, fares and total are computed from its own fields; a rating is null until given. */
    record Ride(int id, int driverId, int riderId, String bookingId, String paymentMode, String serviceType,
                String region, String category, String vehicleNumber, String sAddress, String dAddress,
                LocalDateTime startedAt, LocalDateTime finishedAt, double basePrice, double timeVal,
                double distance, double distanceVal, double promo, double credit,
                String userRating, String providerComment) {
        long minutes() { return Duration.between(startedAt, finishedAt).toMinutes(); }
        double timeCalc() { return minutes() * timeVal; }
        double distanceCalc() { return distance * distanceVal; }
        double total() { return basePrice + timeCalc() + distanceCalc() - promo; }
    }

    record Notice(int id, int driverId, String type, String content, LocalDateTime createdAt, int requestId) {}

    /**
     * A ride request sent to a driver (MainApi); status SEARCHING → ACCEPTED → STARTED, REFUSED while it waited, or
     * CANCELLED after it was accepted. Its finished rides are the stored Rides.
     */
    static final class Trip {
        final int id, driverId, riderId, otp;
        final String[] from, to;   // address, latitude, longitude
        final LocalDateTime sentAt;
        String status = "SEARCHING", cancelReason;
        LocalDateTime cancelledAt;

        Trip(int id, int driverId, int riderId, int otp, String[] from, String[] to, LocalDateTime sentAt) {
            this.id = id; this.driverId = driverId; this.riderId = riderId; this.otp = otp; this.from = from; this.to = to;
            this.sentAt = sentAt;
        }
    }

    /** A time the driver was online: to is null while they still are. */
    static final class Session {
        final int driverId;
        final LocalDateTime from;
        LocalDateTime to;

        Session(int driverId, LocalDateTime from) { this.driverId = driverId; this.from = from; }
    }

    /** What became of this week's requests sent to a driver; a request still waiting isn't counted. */
    record Tally(int sent, int accepted, int completed, int cancelled) {}

    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final Map<Integer, Rider> riders = new LinkedHashMap<>();
    final Map<String, String> otps = new HashMap<>();      // mobile -> OTP, issued and checked by the sign-in endpoints
    final Set<String> verifiedMobiles = new HashSet<>();   // numbers (with the leading 0) verified by OTP for sign-up
    final Map<String, Integer> tokens = new HashMap<>();   // access token -> driver id
    final Map<Integer, Ride> rides = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<Integer, Trip> trips = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Store() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        LocalDateTime weekStart = now.toLocalDate().with(DayOfWeek.MONDAY).atStartOfDay();
        // Rides end 1, 2 and 3 units before now: all in the past and in the current week.
        Duration unit = Duration.ofSeconds(Math.min(Duration.between(weekStart, now).getSeconds() / 4, 7200));
        Driver d = new Driver(1);
        d.firstName = "Karim"; d.lastName = "Hossain"; d.mobile = "01700000000"; d.email = "karim.hossain@example.com";
        d.avatar = "provider/1.png"; d.rating = "4.5"; d.passcode = "1234"; d.status = "approved";
        drivers.put(d.id, d);
        riders.put(1, new Rider(1, "Rahim", "Uddin", "01800000000", "rahim.uddin@example.com", "user/1.png", "4.8"));
        ride(101, now.minus(unit.multipliedBy(3)), 32, unit, "CASH", "House 12, Road 5, Dhanmondi, Dhaka",
                "Gulshan 2 Circle, Dhaka", 9.2, 0, 10, null, "Polite rider");
        ride(102, now.minus(unit.multipliedBy(2)), 25, unit, "CARD", "Road 11, Banani, Dhaka",
                "Hazrat Shahjalal International Airport, Dhaka", 12, 20, 0, "4", "Waited a few minutes");
        ride(103, now.minus(unit), 18, unit, "CASH", "Mirpur 10 Circle, Dhaka",
                "Motijheel Commercial Area, Dhaka", 7.5, 0, 0, null, null);
        Trip cancelled = new Trip(202, 1, 1, 0, new String[]{"Banani 11, Dhaka", "23.7940", "90.4043"},
                new String[]{"Bashundhara City, Dhaka", "23.7509", "90.3906"}, now.minus(unit.multipliedBy(5).dividedBy(2)));
        cancelled.status = "CANCELLED";
        cancelled.cancelReason = "Rider is not reachable";
        cancelled.cancelledAt = cancelled.sentAt.plus(unit.dividedBy(4));
        trips.put(cancelled.id, cancelled);
        rideNotice(101);
        rideNotice(102);
        notices.add(new Notice(notices.size() + 1, 1, "notice",
                "Please keep your driving licence and vehicle papers up to date.", now.minus(unit.dividedBy(2)), 0));
    }

    private void ride(int id, LocalDateTime finishedAt, long minutes, Duration unit, String paymentMode,
                      String from, String to, double distance, double promo, double credit,
                      String userRating, String providerComment) {
        LocalDateTime startedAt = finishedAt.minusMinutes(Math.min(minutes, unit.toMinutes() / 2));
        rides.put(id, new Ride(id, 1, 1, "BK" + id, paymentMode, "Car", "Dhaka", "Sedan", "DHA-GA-11-2345",
                from, to, startedAt, finishedAt, 50, 2, distance, 15, promo, credit, userRating, providerComment));
    }

    private void rideNotice(int rideId) {
        Ride r = rides.get(rideId);
        notices.add(new Notice(notices.size() + 1, r.driverId(), "ride", "Trip " + r.bookingId() + " from "
                + r.sAddress() + " to " + r.dAddress() + " is complete. Fare " + num(r.total()) + " ("
                + r.paymentMode() + ").", r.finishedAt(), r.id()));
    }

    Driver driverByMobile(String mobile) {
        for (Driver d : drivers.values()) if (d.mobile.equals(mobile)) return d;
        return null;
    }

    String issueToken(int driverId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), driverId);
        return token.toString();
    }

    /** The driver's open session; null when offline. */
    Session online(int driverId) {
        for (Session s : sessions) if (s.driverId == driverId && s.to == null) return s;
        return null;
    }

    /** This week's (from Monday) requests sent to the driver: each finished ride was sent, accepted and completed. */
    Tally weekTally(int driverId) {
        LocalDateTime monday = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay();
        int sent = 0, accepted = 0, cancelled = 0, completed = weekRides(driverId).size();
        for (Trip t : trips.values()) {
            if (t.driverId != driverId || t.sentAt.isBefore(monday) || t.status.equals("SEARCHING")) continue;
            sent++;
            if (!t.status.equals("REFUSED")) accepted++;
            if (t.status.equals("CANCELLED")) cancelled++;
        }
        return new Tally(sent + completed, accepted + completed, completed, cancelled);
    }

    /** The driver's minutes of each day of this week, Monday to Sunday: on the finished rides and online. */
    long[] weekMinutes(int driverId) {
        LocalDateTime monday = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(), now = LocalDateTime.now();
        long[] minutes = new long[7];
        for (Ride r : weekRides(driverId)) minutes[(int) Duration.between(monday, r.finishedAt()).toDays()] += r.minutes();
        for (Session s : sessions) {
            if (s.driverId != driverId) continue;
            LocalDateTime to = s.to == null ? now : s.to;
            for (LocalDateTime at = s.from.isBefore(monday) ? monday : s.from; at.isBefore(to); ) {
                LocalDateTime midnight = at.toLocalDate().plusDays(1).atStartOfDay(), end = to.isBefore(midnight) ? to : midnight;
                minutes[(int) Duration.between(monday, at).toDays()] += Duration.between(at, end).toMinutes();
                at = end;
            }
        }
        return minutes;
    }

    /** The driver's rides that finished this week (from Monday) and by now. */
    private List<Ride> weekRides(int driverId) {
        LocalDateTime monday = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(), now = LocalDateTime.now();
        List<Ride> list = new ArrayList<>();
        for (Ride r : rides.values()) {
            if (r.driverId() == driverId && !r.finishedAt().isBefore(monday) && !r.finishedAt().isAfter(now)) list.add(r);
        }
        return list;
    }

    /** The driver's notifications, newest first. */
    List<Notice> noticesOf(int driverId) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) if (n.driverId() == driverId) list.add(n);
        list.sort(Comparator.comparing(Notice::createdAt).thenComparingInt(Notice::id).reversed());
        return list;
    }

    /** A money/amount string: at most two decimals, no trailing zeros ("0", "7.5", "162.4"). */
    static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
