// Stands in for the app's backend server, which can't be had: a small HTTP/1.1 server answering the app's
// endpoints from in-memory state (Store). Run on its own with main, or in-process with start(0).
package server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.util.*;

public final class BackendServer {
    interface Handler { Reply handle(Request req); }

    record Reply(int status, JsonElement body) {}

    private record Route(boolean auth, Handler handler) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 400, "Bad Request", 401, "Unauthorized",
            404, "Not Found", 422, "Unprocessable Entity", 500, "Internal Server Error");

    final Store store = new Store();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final ServerSocket socket;
    private final Thread acceptor;

    private BackendServer(ServerSocket socket) {
        this.socket = socket;
        // method + path (a trailing * matches any rest) -> whether a driver token is required, handler
        route("GET", "/api/provider/notification", true, this::notifications);
        route("GET", "/api/provider/requests/history/details", true, this::rideDetails);
        route("GET", "/storage/*", false, req -> error(404, "Not found"));  // no images are stored
        SignupApi.register(this);
        SignInApi.register(this);
        MainApi.register(this);
        EarningsApi.register(this);
        RatesApi.register(this);
        TripsApi.register(this);
        HelpApi.register(this);
        SupportApi.register(this);
        SafetyApi.register(this);
        ProfileApi.register(this);
        acceptor = new Thread(this::acceptLoop, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts serving on 127.0.0.1 (port 0 = a free one) in background daemon threads. */
    public static BackendServer start(int port) {
        try {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            return new BackendServer(socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return socket.getLocalPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Issues and stores a fresh token for the driver with this mobile; null if there is none. */
    public String signIn(String mobile) {
        synchronized (store) {
            Store.Driver d = store.driverByMobile(mobile);
            return d == null ? null : store.issueToken(d.id);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Store.Driver d = server.store.drivers.values().iterator().next();
        System.out.println("Backend stand-in on " + server.url());
        System.out.println("Seeded driver: " + d.firstName + " " + d.lastName + ", mobile " + d.mobile);
        System.out.println("Sign in from the app with that mobile. /api/provider/* calls need \"Authorization: Bearer"
                + " <token>\"; a token issued to that driver now, for curl: " + server.signIn(d.mobile));
        server.acceptor.join();
    }

    /** Registers an endpoint; each area of the app keeps its endpoints in a class of its own that calls this. */
    void route(String method, String path, boolean auth, Handler handler) {
        routes.put(method + " " + path, new Route(auth, handler));
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "backend-stand-in-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            client.setSoTimeout(30_000);
            Reply reply;
            try {
                Request req = Request.read(new BufferedInputStream(client.getInputStream()));
                if (req == null) return;
                reply = dispatch(req);
            } catch (IOException | RuntimeException e) {
                reply = error(400, "Bad request");
            }
            write(client.getOutputStream(), reply);
        } catch (IOException ignored) {
        }
    }

    private Reply dispatch(Request req) {
        String key = req.method + " " + req.path;
        Route route = routes.get(key);
        for (String k : routes.keySet()) {
            boolean prefix = k.endsWith("*") && key.startsWith(k.substring(0, k.length() - 1));
            if (route == null && prefix) route = routes.get(k);
        }
        if (route == null) return error(404, "Not found");
        synchronized (store) {
            if (route.auth()) {
                req.driverId = store.tokens.get(req.bearer());
                if (req.driverId == null) return error(401, "Unauthenticated.");
            }
            try {
                return route.handler().handle(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return error(500, "Server error");
            }
        }
    }

    private static void write(OutputStream out, Reply reply) throws IOException {
        byte[] body = GSON.toJson(reply.body()).getBytes(UTF_8);
        String head = "HTTP/1.1 " + reply.status() + " " + REASONS.get(reply.status()) + "\r\nContent-Type: "
                + "application/json; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(ISO_8859_1));
        out.write(body);
        out.flush();
    }

    // ---- endpoints ----

    /** GET /api/provider/notification: the signed-in driver's notifications, newest first. */
    private Reply notifications(Request req) {
        JsonArray data = new JsonArray();
        for (Store.Notice n : store.noticesOf(req.driverId)) {
            data.add(json("id", n.id(), "type", n.type(), "content", n.content(),
                    "created_at", Store.TIME.format(n.createdAt()), "request_id", n.requestId()));
        }
        String message = data.size() == 0 ? "No notifications yet" : data.size() + " notifications";
        return ok(json("code", 200, "message", message, "data", data));
    }

    /** GET /api/provider/requests/history/details?request_id=: one finished ride of the signed-in driver. */
    private Reply rideDetails(Request req) {
        Integer id = req.intParam("request_id");
        if (id == null) return invalid("request_id", "The request id field is required.");
        Store.Ride r = store.rides.get(id);
        if (r == null || r.driverId() != req.driverId) return error(404, "Ride not found");
        Store.Rider u = store.riders.get(r.riderId());
        JsonArray rows = new JsonArray();
        rows.add(json("id", r.id(),
                "static_map", "http://203.0.113.10/storage/maps/" + r.id() + ".png",
                "booking_id", r.bookingId(), "payment_mode", r.paymentMode(), "region", r.region(),
                "category", r.category(), "vehicleNumber", r.vehicleNumber(),
                "s_address", r.sAddress(), "d_address", r.dAddress(),
                "started_at", Store.TIME.format(r.startedAt()), "finished_at", Store.TIME.format(r.finishedAt()),
                "user", json("first_name", u.firstName(), "last_name", u.lastName(), "mobile", u.mobile(),
                        "email", u.email(), "picture", u.picture(), "rating", u.rating()),
                "service_type", json("serviceType", r.serviceType()),
                "provider_service", new JsonObject(),
                "estimated", json("promocode_val", Store.num(r.promo()), "base_price", Store.num(r.basePrice()),
                        "time", String.valueOf(r.minutes()), "time_val", Store.num(r.timeVal()),
                        "time_calc", Store.num(r.timeCalc()), "distance", Store.num(r.distance()),
                        "distance_val", Store.num(r.distanceVal()), "distance_calc", Store.num(r.distanceCalc()),
                        "drivill_credit_val", Store.num(r.credit())),
                "payment", json("total", Store.num(r.total())),
                "rating", r.userRating() == null && r.providerComment() == null ? null
                        : json("user_rating", r.userRating(), "provider_comment", r.providerComment())));
        return ok(rows);
    }

    // ---- helpers ----

    static Reply ok(JsonElement body) { return new Reply(200, body); }

    static Reply error(int status, String message) { return new Reply(status, json("message", message)); }

    /** A validation refusal (422): the field with its message in a list. */
    static Reply invalid(String field, String message) {
        return new Reply(422, json(field, GSON.toJsonTree(List.of(message))));
    }

    /** A JSON object from key, value pairs; values may be JSON, numbers, booleans, strings or null. */
    static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e
                    : v instanceof Number n ? new JsonPrimitive(n) : v instanceof Boolean b ? new JsonPrimitive(b)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }
}
