// Stands in for the app's backend server, which can't be had: sign-up (OTP before sign-up, register), the lists the
// sign-up steps pick from (vehicle types, car classes, service locations, brands and their models), the driver's
// documents (personal info) and vehicle, kept per driver so that later reads return what was saved.
package server;

import static server.BackendServer.error;
import static server.BackendServer.json;
import static server.BackendServer.ok;

import com.google.gson.*;
import server.BackendServer.Reply;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class SignupApi {
    /** A row of one of the pick lists; parent is the vehicle type of a brand or category, the brand of a model. */
    private record Item(String id, String name, String parent) {}

    private static final List<Item> TYPES = List.of(new Item("1", "Bike", ""), new Item("2", "Car", ""));
    private static final List<Item> CLASSES = List.of(new Item("1", "Economy", "2"), new Item("2", "Premium", "2"));
    private static final List<Item> LOCATIONS = List.of(new Item("1", "Dhaka", ""), new Item("2", "Chattogram", ""),
            new Item("3", "Sylhet", ""));
    private static final List<Item> BRANDS = List.of(new Item("1", "Toyota", "2"), new Item("2", "Honda", "2"),
            new Item("3", "Nissan", "2"), new Item("4", "Bajaj", "1"), new Item("5", "Yamaha", "1"));
    private static final List<Item> MODELS = List.of(new Item("1", "Axio", "1"), new Item("2", "Premio", "1"),
            new Item("3", "Corolla", "1"), new Item("4", "Civic", "2"), new Item("5", "Vezel", "2"),
            new Item("6", "Sunny", "3"), new Item("7", "X-Trail", "3"), new Item("8", "Pulsar 150", "4"),
            new Item("9", "Discover 125", "4"), new Item("10", "FZS", "5"), new Item("11", "R15", "5"));
    private static final List<Item> REGIONS = List.of(new Item("1", "Dhaka Metro", ""), new Item("2", "Chatto Metro", ""),
            new Item("3", "Sylhet Metro", ""));
    private static final List<Item> CATEGORIES = List.of(new Item("1", "Sedan", "2"), new Item("2", "Hatchback", "2"),
            new Item("3", "SUV", "2"), new Item("4", "Motorcycle", "1"));
    private static final List<String> PERSONAL_FIELDS = List.of("passport_no", "passport_expiry_date", "licence_no",
            "license_expiry_date", "vehicle_type", "service_location", "service_class");
    private static final List<String> VEHICLE_FIELDS = List.of("brand", "model", "model_year", "region", "category",
            "vehicle_number", "tax_token_number", "fitness_number", "insurance_number");
    private static final List<String> REGISTER_FIELDS = List.of("gender", "date_of_birth", "bkash", "commission",
            "withdrawal_type", "account_number", "routing_number", "provider_referral", "device_id", "device_type",
            "enlistmentCertificateDate", "enlistmentCertificateNumber", "registrationCertificateExpireDate",
            "registrationCertificateNumber", "agree_terms_and_cond");

    private final Store store;
    /** Per driver id: what sign-up sent beyond Store.Driver, the personal documents, the vehicle (field -> value). */
    private final Map<Integer, Map<String, String>> registrations = new HashMap<>();
    private final Map<Integer, Map<String, String>> personal = new HashMap<>();
    private final Map<Integer, Map<String, String>> vehicles = new HashMap<>();

    /** Seeds the seeded driver's documents and vehicle (a car, the one of the seeded rides), photos on file. */
    private SignupApi(Store store) {
        this.store = store;
        Map<String, String> docs = new HashMap<>(Map.of("passport_no", "BD1234567", "passport_expiry_date", "05/29",
                "licence_no", "DK0123456789", "license_expiry_date", "08/27", "vehicle_type", "2",
                "service_location", "1", "service_class", "1"));
        Map<String, String> vehicle = new HashMap<>(Map.of("brand", "1", "model", "1", "model_year", "2018",
                "region", "1", "category", "1", "vehicle_number", "DHA-GA-11-2345", "tax_token_number", "TT-558201",
                "fitness_number", "FT-773410", "insurance_number", "INS-20931"));
        for (String pic : List.of("passport_pic", "license_pic")) docs.put(pic, "provider/1/" + pic + ".jpg");
        for (String pic : List.of("vehicle_pic", "fitness_certificate_pic", "insurance_pic")) {
            vehicle.put(pic, "provider/1/" + pic + ".jpg");
        }
        personal.put(1, docs);
        vehicles.put(1, vehicle);
    }

    static void register(BackendServer s) {
        SignupApi api = new SignupApi(s.store);
        s.route("POST", "/api/user/provider/otp/before_signup", false, api::otpBeforeSignup);
        s.route("POST", "/api/user/provider/authenticate", false, api::authenticate);
        s.route("POST", "/api/provider/register", false, api::registerDriver);
        s.route("GET", "/api/user/provider/services/types", false, req -> list(TYPES, "type"));
        s.route("GET", "/api/user/provider/services/class/*", false, api::serviceClasses);
        s.route("GET", "/api/user/provider/location", false, req -> list(LOCATIONS, "location"));
        s.route("GET", "/api/user/provider/brands/*", false, api::brands);
        s.route("POST", "/api/user/provider/brands/models", false, api::brandDetails);
        s.route("POST", "/api/provider/profile/driver", true, req -> api.saveDocuments(req, false));
        s.route("GET", "/api/provider/profile/info", true, req -> ok(api.personalInfo(req, "")));
        s.route("POST", "/api/provider/profile/info", true, req -> api.saveDocuments(req, true));
        s.route("POST", "/api/provider/profile/vehicle", true, req -> api.saveVehicle(req, false));
        s.route("GET", "/api/provider/profile/get/vehicle", true, api::vehicle);
        s.route("POST", "/api/provider/profile/vehicle/update", true, req -> api.saveVehicle(req, true));
    }

    /** The OTP last texted to this mobile (as the app sent it), as the driver reads it off the phone; null if none. */
    public static String otpSentTo(BackendServer s, String mobile) {
        synchronized (s.store) {
            return s.store.otps.get(mobile);
        }
    }

    // ---- sign-up ----

    /** POST {"mobile"}: texts a 4-digit OTP to a number not yet registered. */
    private Reply otpBeforeSignup(Request req) {
        String mobile = req.param("mobile");
        if (mobile == null || !mobile.matches("\\d{10}")) return ok(json("code", 422, "message", "Please enter a valid mobile number"));
        if (store.driverByMobile(fullMobile(mobile)) != null) {
            return ok(json("code", 422, "message", "This mobile number is already registered. Please sign in."));
        }
        String otp = String.format("%04d", new Random().nextInt(10000));
        store.otps.put(mobile, otp);
        return ok(json("code", 200, "message", "OTP sent to " + fullMobile(mobile), "data", json("otp", otp)));
    }

    /** POST {"mobile", "otp"}: marks the number verified when the OTP is the one texted to it. */
    private Reply authenticate(Request req) {
        String mobile = req.param("mobile"), otp = req.param("otp");
        if (mobile == null || otp == null || !otp.equals(store.otps.get(mobile))) return error(400, "The OTP is not valid");
        store.otps.remove(mobile);
        store.verifiedMobiles.add(fullMobile(mobile));
        return ok(json("code", 200, "message", "Mobile number verified"));
    }

    /** POST multipart: creates the driver from a verified number, signs them in and says which step is next. */
    private Reply registerDriver(Request req) {
        String name = trim(req.param("name")), mobile = trim(req.param("mobile")), passcode = trim(req.param("passcode"));
        String problem = name.isEmpty() ? "The name field is required."
                : !store.verifiedMobiles.contains(fullMobile(mobile)) ? "Please verify your mobile number first."
                : store.driverByMobile(fullMobile(mobile)) != null ? "The mobile has already been taken."
                : !passcode.matches("\\d{4}") ? "The passcode must be 4 digits."
                : !adult(req.param("date_of_birth")) ? "You must be at least 18 years old."
                : !hasFile(req, "avatar") ? "The avatar field is required."
                : !hasFile(req, "enlistmentCertificateFile") ? "The enlistment certificate is required."
                : !hasFile(req, "registrationCertificateFile") ? "The registration certificate is required." : null;
        if (problem != null) return ok(json("result", false, "message", problem));
        Store.Driver d = new Store.Driver(store.drivers.keySet().stream().max(Integer::compare).orElse(0) + 1);
        int space = name.indexOf(' ');
        d.firstName = space < 0 ? name : name.substring(0, space);
        d.lastName = space < 0 ? "" : name.substring(space + 1).trim();
        d.mobile = fullMobile(mobile);
        d.email = "";
        d.avatar = "provider/" + d.id + ".jpg";
        d.rating = "0";
        d.passcode = passcode;
        d.status = "document";
        d.deviceToken = trim(req.param("device_token"));
        d.recoveryMobile = "";
        store.drivers.put(d.id, d);
        store.verifiedMobiles.remove(d.mobile);
        Map<String, String> fields = new HashMap<>();
        for (String f : REGISTER_FIELDS) fields.put(f, trim(req.param(f)));
        fields.put("provider_code", "DRV" + (1000 + d.id));
        registrations.put(d.id, fields);
        return ok(json("result", true, "message", "Registered successfully", "data", json("id", String.valueOf(d.id),
                "access_token", store.issueToken(d.id), "token_type", "Bearer", "first_name", d.firstName,
                "last_name", d.lastName, "mobile", d.mobile, "avatar", url(req, d.avatar), "screen", "2",
                "provider_code", fields.get("provider_code"), "device_token", d.deviceToken)));
    }

    // ---- pick lists ----

    private static Reply list(List<Item> items, String nameField) {
        return ok(json("result", true, "message", items.size() + " found", "data", rows(items, nameField)));
    }

    /** GET class/{vehicle type id}: the service classes of that type (cars have some, bikes none). */
    private Reply serviceClasses(Request req) {
        Item type = find(TYPES, lastSegment(req), null);
        if (type == null) return ok(json("code", 404, "message", "No such vehicle type"));
        return ok(json("code", 200, "message", "Service classes", "data", rows(children(CLASSES, type.id()), "name")));
    }

    /** GET brands/{user id}: the brands of the driver's vehicle type (all brands before one is chosen). */
    private Reply brands(Request req) {
        Integer id = null;
        try {
            id = Integer.valueOf(lastSegment(req));
        } catch (NumberFormatException ignored) {
        }
        if (id == null || !store.drivers.containsKey(id)) return ok(json("result", false, "message", "No such driver"));
        String type = personal.getOrDefault(id, Map.of()).getOrDefault("vehicle_type", "");
        List<Item> brands = type.isEmpty() ? BRANDS : children(BRANDS, type);
        return ok(json("result", true, "message", brands.size() + " brands", "data", rows(brands, "name")));
    }

    /** POST form brand_id: the brand's models, the regions, the categories of its vehicle type and the model years. */
    private Reply brandDetails(Request req) {
        Item brand = find(BRANDS, req.param("brand_id"), null);
        if (brand == null) return ok(json("result", false, "message", "No such brand"));
        JsonArray years = new JsonArray();
        for (String y : years()) years.add(y);
        return ok(json("result", true, "message", "Brand details", "data", json("model", rows(children(MODELS, brand.id()),
                "modelname"), "region", rows(REGIONS, "region"), "category", rows(children(CATEGORIES, brand.parent()),
                "category"), "year", years)));
    }

    // ---- documents ----

    /**
     * POST multipart profile/driver (sign-up step 2) or profile/info (edit from Documents): the driver's passport,
     * licence, vehicle type, class and service location; the licence photo is needed unless one is on file.
     */
    private Reply saveDocuments(Request req, boolean edit) {
        Map<String, String> old = personal.getOrDefault(req.driverId, Map.of());
        Item type = find(TYPES, req.param("vehicle_type"), null);
        String licence = trim(req.param("licence_no"));
        String problem = type == null ? "Please select a valid vehicle type."
                : find(LOCATIONS, req.param("service_location"), null) == null ? "Please select a valid service location."
                : type.name().equals("Car") && find(CLASSES, req.param("service_class"), type.id()) == null
                ? "Please select a valid service class."
                : licence.isEmpty() ? "The licence number is required."
                : takenBy(personal, "licence_no", licence, req.driverId) ? "The licence number has already been taken."
                : !hasFile(req, "license_pic") && !old.containsKey("license_pic") ? "The licence photo is required." : null;
        if (problem != null) {
            return ok(edit ? json("code", 422, "message", problem, "result", "false") : json("result", false, "message", problem));
        }
        Map<String, String> docs = new HashMap<>(old);
        for (String f : PERSONAL_FIELDS) docs.put(f, trim(req.param(f)));
        if (!type.name().equals("Car")) docs.put("service_class", "");
        for (String pic : List.of("passport_pic", "license_pic")) {
            if (hasFile(req, pic)) docs.put(pic, "provider/" + req.driverId + "/" + pic + ".jpg");
        }
        personal.put(req.driverId, docs);
        if (!edit) return ok(json("result", true, "message", "Your documents have been saved"));
        return ok(personalInfo(req, "Your personal info has been updated"));
    }

    /** The driver with their documents, as profile/info answers: {"code", "message", "result", "data":{…, "profile"}}. */
    private JsonObject personalInfo(Request req, String message) {
        Store.Driver d = store.drivers.get(req.driverId);
        Map<String, String> docs = personal.getOrDefault(d.id, Map.of());
        JsonObject profile = json("id", d.id, "provider_id", d.id);
        for (String f : PERSONAL_FIELDS) profile.addProperty(f, docs.getOrDefault(f, ""));
        for (String pic : List.of("passport_pic", "license_pic")) profile.addProperty(pic, url(req, docs.get(pic)));
        return json("code", 200, "message", message, "result", "true", "data", json("id", d.id, "first_name", d.firstName,
                "last_name", d.lastName, "mobile", d.mobile, "profile", profile));
    }

    // ---- vehicle ----

    /**
     * POST multipart profile/vehicle (sign-up step 3) or profile/vehicle/update (edit, with the passcode): brand,
     * model, year, region and category from the lists, a vehicle number no other driver has, the tax token, and
     * for anything but a bike the fitness certificate; photos are kept when sent.
     */
    private Reply saveVehicle(Request req, boolean update) {
        Store.Driver d = store.drivers.get(req.driverId);
        Map<String, String> old = vehicles.get(d.id);
        Item brand = find(BRANDS, req.param("brand"), null);
        String number = trim(req.param("vehicle_number"));
        boolean bike = brand != null && brand.parent().equals("1");
        String problem = update && !d.passcode.equals(req.param("passcode")) ? "Wrong passcode"
                : update && old == null ? "There is no vehicle to update."
                : brand == null ? "Please select a valid brand."
                : find(MODELS, req.param("model"), brand.id()) == null ? "Please select a model of " + brand.name() + "."
                : !years().contains(trim(req.param("model_year"))) ? "Please select a valid model year."
                : find(REGIONS, req.param("region"), null) == null ? "Please select a valid region."
                : find(CATEGORIES, req.param("category"), brand.parent()) == null ? "Please select a valid category."
                : number.isEmpty() ? "The vehicle number is required."
                : takenBy(vehicles, "vehicle_number", number, d.id) ? "The vehicle number has already been taken."
                : trim(req.param("tax_token_number")).isEmpty() ? "The tax token number is required."
                : update ? null
                : !bike && (trim(req.param("fitness_number")).isEmpty() || !hasFile(req, "fitness_certificate_pic"))
                ? "The fitness certificate is required."
                : !hasFile(req, "vehicle_pic") ? "The vehicle photo is required." : null;
        if (problem != null) {
            return ok(update ? json("result", false, "message", problem) : json("code", 422, "message", problem, "result", "false"));
        }
        Map<String, String> v = old == null ? new HashMap<>() : new HashMap<>(old);
        for (String f : VEHICLE_FIELDS) if (req.param(f) != null) v.put(f, trim(req.param(f)));
        for (String pic : List.of("vehicle_pic", "fitness_certificate_pic", "insurance_pic")) {
            if (hasFile(req, pic)) v.put(pic, "provider/" + d.id + "/" + pic + ".jpg");
        }
        vehicles.put(d.id, v);
        if (update) return ok(json("result", true, "message", "Your vehicle info has been updated"));
        if (d.status.equals("document")) d.status = "onboarding";
        Map<String, String> r = registrations.getOrDefault(d.id, Map.of());
        String type = personal.getOrDefault(d.id, Map.of()).getOrDefault("vehicle_type", brand.parent());
        JsonObject data = json("id", d.id, "mobile", d.mobile, "device_token", d.deviceToken == null ? "" : d.deviceToken,
                "access_token", req.bearer(), "first_name", d.firstName, "last_name", d.lastName, "email", d.email,
                "avatar", url(req, d.avatar), "bkash", r.getOrDefault("bkash", ""), "passcode", d.passcode,
                "date_of_birth", r.getOrDefault("date_of_birth", ""), "name", (d.firstName + " " + d.lastName).trim(),
                "provider_code", r.getOrDefault("provider_code", ""), "completion_rate", "0", "acceptance_rate", "0",
                "total_hours", "0", "gender", r.getOrDefault("gender", "").matches("\\d+") ? Integer.parseInt(r.get("gender")) : 0,
                "rating", (int) Double.parseDouble(d.rating), "alert_notification", d.alertNotification, "service_id", Integer.parseInt(type),
                "message", "Your account is under review. Once the admin approves it you can accept rides.");
        return ok(json("code", 200, "message", "Your vehicle has been saved", "result", "true", "data", data));
    }

    /** GET profile/get/vehicle: {"service":{the vehicle's fields, photo URLs}} ({} before a vehicle is saved). */
    private Reply vehicle(Request req) {
        Map<String, String> v = vehicles.getOrDefault(req.driverId, Map.of());
        JsonObject service = new JsonObject();
        if (!v.isEmpty()) {
            for (String f : VEHICLE_FIELDS) service.addProperty(f, v.getOrDefault(f, ""));
            for (String pic : List.of("vehicle_pic", "fitness_certificate_pic", "insurance_pic")) {
                service.addProperty(pic, url(req, v.get(pic)));
            }
        }
        return ok(json("service", service));
    }

    // ---- helpers ----

    private static JsonArray rows(List<Item> items, String nameField) {
        JsonArray rows = new JsonArray();
        for (Item i : items) rows.add(json("id", i.id(), nameField, i.name()));
        return rows;
    }

    private static List<Item> children(List<Item> items, String parent) {
        return items.stream().filter(i -> i.parent().equals(parent)).toList();
    }

    /** The item with this id (and this parent, unless null); null if none. */
    private static Item find(List<Item> items, String id, String parent) {
        for (Item i : items) if (i.id().equals(id) && (parent == null || i.parent().equals(parent))) return i;
        return null;
    }

    /** The model years offered: this year and the 14 before it, newest first. */
    private static List<String> years() {
        List<String> years = new ArrayList<>();
        for (int y = Year.now().getValue(), i = 0; i < 15; i++) years.add(String.valueOf(y - i));
        return years;
    }

    private static boolean takenBy(Map<Integer, Map<String, String>> records, String field, String value, int driverId) {
        for (Map.Entry<Integer, Map<String, String>> e : records.entrySet()) {
            if (e.getKey() != driverId && value.equalsIgnoreCase(e.getValue().get(field))) return true;
        }
        return false;
    }

    private static boolean adult(String date) {
        try {
            return !LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE).plusYears(18).isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean hasFile(Request req, String name) {
        return req.files.containsKey(name) && req.files.get(name).length > 0;
    }

    /** A stored file's absolute URL on the server the request came to ("" if none is stored). */
    private static String url(Request req, String path) {
        return path == null ? "" : "http://" + req.headers.getOrDefault("host", "127.0.0.1") + "/storage/" + path;
    }

    private static String lastSegment(Request req) {
        return req.path.substring(req.path.lastIndexOf('/') + 1);
    }

    /** The mobile as drivers are kept: a 10-digit number gets its leading 0 back. */
    static String fullMobile(String mobile) {
        return mobile.length() == 10 ? "0" + mobile : mobile;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
