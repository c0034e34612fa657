// Stands in for the app's backend server, which can't be had: one HTTP/1.1 request, read off the socket.
package server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import java.io.*;
import java.util.*;
import java.util.regex.*;

final class Request {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

    final String method, target, version, path;
    final Map<String, String> headers = new HashMap<>();      // names in lower case
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();   // form-urlencoded fields and multipart text parts
    final Map<String, byte[]> files = new LinkedHashMap<>();  // multipart file parts by field name
    JsonObject json;                                          // a JSON object body
    byte[] body;
    Integer driverId;                                         // set by the server once the token is checked

    /**
     * Parses the request line: the method ends at the first space, the version starts after the last, and the
     * target is all in between, raw spaces included. An absolute-form target loses its scheme and host.
     */
    private Request(String line) {
        int first = line.indexOf(' '), last = line.lastIndexOf(' ');
        if (first <= 0 || last <= first) throw new IllegalArgumentException("Bad request line: " + line);
        method = line.substring(0, first);
        target = line.substring(first + 1, last);
        version = line.substring(last + 1);
        String t = target;
        int scheme = t.indexOf("://");
        if (!t.startsWith("/") && scheme > 0) {
            int end = scheme + 3;
            while (end < t.length() && t.charAt(end) != '/' && t.charAt(end) != '?') end++;
            t = t.substring(end);
            if (!t.startsWith("/")) t = "/" + t;
        }
        int q = t.indexOf('?');
        path = decode(q < 0 ? t : t.substring(0, q), false);
        if (q >= 0) parseParams(t.substring(q + 1), query);
    }

    /** Reads one request (line, headers, a body by Content-Length); null when the client sent nothing. */
    static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) return null;
        Request req = new Request(line);
        for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon < 0) continue;
            req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        String length = req.headers.get("content-length");
        req.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
        String type = req.headers.getOrDefault("content-type", "");
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(new String(req.body, UTF_8));
            if (e.isJsonObject()) req.json = e.getAsJsonObject();
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(req.body, UTF_8), req.form);
        } else if (lower.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(type);
            if (m.find()) req.parseMultipart(m.group(1));
        }
        return req;
    }

    /** A query, form or JSON body parameter, in that order; null if absent. */
    String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        JsonElement e = json == null ? null : json.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A parameter as an int; null if absent or not a number. */
    Integer intParam(String name) {
        try {
            return Integer.valueOf(param(name).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The token of an "Authorization: Bearer <token>" header; null if none. */
    String bearer() {
        String auth = headers.get("authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    /** Splits a multipart body into text fields (form) and file parts (files). */
    private void parseMultipart(String boundary) {
        byte[] b = body, delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        // the first delimiter has no CRLF before it; start is past it and its CRLF
        int start = indexOf(b, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length;
        for (int next; start >= delimiter.length && (next = indexOf(b, delimiter, start)) >= 0; ) {
            int split = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (split < 0 || split > next) break;
            String partHeaders = new String(b, start, split - start, UTF_8);
            Matcher name = NAME.matcher(partHeaders), file = FILENAME.matcher(partHeaders);
            byte[] data = Arrays.copyOfRange(b, split + 4, next);
            if (name.find()) {
                if (file.find()) files.put(name.group(1), data);
                else form.put(name.group(1), new String(data, UTF_8));
            }
            start = next + delimiter.length + 2;  // past the delimiter and its CRLF (or the closing "--")
        }
    }

    private static void parseParams(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            into.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
    }

    /** URL-decoding that keeps raw spaces and a stray '%'; '+' becomes a space only in params. */
    private static String decode(String s, boolean plus) {
        byte[] in = s.getBytes(UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int hi = i + 2 < in.length ? Character.digit(in[i + 1], 16) : -1;
            int lo = i + 2 < in.length ? Character.digit(in[i + 2], 16) : -1;
            if (in[i] == '%' && hi >= 0 && lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                out.write(plus && in[i] == '+' ? ' ' : in[i]);
            }
        }
        return out.toString(UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                if (line.size() == 0) return null;
                break;
            }
            line.write(c);
        }
        String s = line.toString(UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
