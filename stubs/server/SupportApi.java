// Stands in for the app's backend server, which can't be had: the driver's help tickets (support inbox) and
// their conversations with support, kept in memory per server and seeded at start.
package server;

import static server.BackendServer.error;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.JsonArray;
import java.time.LocalDateTime;
import java.util.*;

final class SupportApi {
    /** One line of a ticket's conversation; adminName is null on the driver's own lines. */
    record Line(int id, String adminName, String author, String text, LocalDateTime at) {}

    static final class Ticket {
        final int id, driverId;
        final String subject;
        final LocalDateTime createdAt;
        String status = "open";
        final List<Line> lines = new ArrayList<>();

        Ticket(int id, int driverId, String subject, LocalDateTime createdAt) {
            this.id = id; this.driverId = driverId; this.subject = subject; this.createdAt = createdAt;
        }
    }

    private final Map<Integer, List<Ticket>> tickets = new HashMap<>();  // driver id -> tickets
    private int nextTicket = 1, nextLine = 1;
    /** The support state of each running stand-in, for the help requests (HelpApi) that open tickets. */
    private static final Map<Store, SupportApi> APIS = Collections.synchronizedMap(new WeakHashMap<>());

    static void register(BackendServer s) {
        SupportApi api = new SupportApi(s.store);
        APIS.put(s.store, api);
        s.route("GET", "/api/provider/help_index", true, api::index);
        s.route("POST", "/api/provider/help_index_details", true, api::details);
        s.route("POST", "/api/provider/help_index_create", true, api::create);
    }

    private SupportApi(Store store) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (Store.Driver d : store.drivers.values()) {
            Ticket fare = ticket(d.id, "Fare of trip BK101 missing from my earnings", now.minusDays(2));
            line(fare, null, d.firstName, "The fare of trip BK101 is not in my earnings yet.", now.minusDays(2));
            line(fare, "Drivill Support", null, "Thanks, we are checking trip BK101 and will add its fare.",
                    now.minusDays(1));
            Ticket lost = ticket(d.id, "Rider left a phone charger in my car", now.minusDays(6));
            line(lost, null, d.firstName, "A rider left a phone charger in my car.", now.minusDays(6));
            line(lost, "Drivill Support", null, "The rider has collected it. Closing this issue.", now.minusDays(5));
            lost.status = "close";
        }
    }

    /** Opens a ticket with the driver's first message; its id. */
    static int open(Store store, int driverId, String subject, String author, String text) {
        SupportApi api = APIS.get(store);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        Ticket t = api.ticket(driverId, subject, now);
        api.line(t, null, author, text, now);
        return t.id;
    }

    private Ticket ticket(int driverId, String subject, LocalDateTime at) {
        Ticket t = new Ticket(nextTicket++, driverId, subject, at);
        tickets.computeIfAbsent(driverId, k -> new ArrayList<>()).add(t);
        return t;
    }

    private void line(Ticket t, String adminName, String author, String text, LocalDateTime at) {
        t.lines.add(new Line(nextLine++, adminName, author, text, at));
    }

    private Ticket ticketOf(Request req) {
        Integer id = req.intParam("provider_help_id");
        for (Ticket t : tickets.getOrDefault(req.driverId, List.of())) if (id != null && t.id == id) return t;
        return null;
    }

    /** GET help_index: the driver's tickets, newest first. */
    private BackendServer.Reply index(Request req) {
        List<Ticket> mine = new ArrayList<>(tickets.getOrDefault(req.driverId, List.of()));
        mine.sort(Comparator.comparing((Ticket t) -> t.createdAt).reversed());
        JsonArray data = new JsonArray();
        for (Ticket t : mine) {
            data.add(json("id", t.id, "subject", t.subject, "status", t.status,
                    "created_at", Store.TIME.format(t.createdAt)));
        }
        return ok(json("data", data));
    }

    /** POST help_index_details {provider_help_id}: the ticket's conversation, oldest line first. */
    private BackendServer.Reply details(Request req) {
        Ticket t = ticketOf(req);
        if (t == null) return error(404, "Issue not found");
        JsonArray details = new JsonArray();
        for (Line l : t.lines) {
            details.add(json("id", l.id(), "provider_help_id", t.id, "admin_name", l.adminName(),
                    "admin_comment", l.text(), "admin_date", Store.TIME.format(l.at())));
        }
        return ok(json("data", json("status", t.status, "details", details)));
    }

    /** POST help_index_create {provider_help_id, comment, name}: adds the driver's reply to an open ticket. */
    private BackendServer.Reply create(Request req) {
        Ticket t = ticketOf(req);
        String comment = req.param("comment");
        if (t == null) return error(404, "Issue not found");
        if (t.status.equalsIgnoreCase("close")) return error(422, "This issue is closed.");
        if (comment == null || comment.isBlank()) return error(422, "The comment field is required.");
        line(t, null, req.param("name"), comment, LocalDateTime.now().withNano(0));
        return ok(json("message", "Reply sent", "id", t.lines.get(t.lines.size() - 1).id()));
    }
}
