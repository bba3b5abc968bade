// Stand-in for the app's backend (REST API and VPN node), used by tests and the start command only.
// Small HTTP and JSON helpers shared by the REST API stand-in and the VPN node stand-in.
package com.dralerix.shamvpn.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubHttp {
    private StubHttp() {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** LocalDateTime fields of the app's models: ISO-8601 without zone, in UTC, e.g. 2025-01-31T08:15:00. */
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** An error answer: HTTP status plus {"message": ...}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonObject body;

        ApiError(int status, String message) {
            this(status, message, message(message));
        }

        ApiError(int status, String message, JsonObject body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    static ApiError error(int status, String message) {
        return new ApiError(status, message);
    }

    // ---- time: one clock (System.currentTimeMillis, as the app's own checks use) ----

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    static Instant now() {
        return Instant.ofEpochMilli(nowMillis()).truncatedTo(ChronoUnit.SECONDS);
    }

    /** For LocalDateTime fields (no zone, UTC). */
    static JsonElement local(Instant t) {
        return t == null ? null : new JsonPrimitive(LOCAL.format(LocalDateTime.ofInstant(t, ZoneOffset.UTC)));
    }

    /** For timestamps the app keeps as raw strings: ISO-8601 instant, e.g. 2025-01-31T08:15:00Z. */
    static JsonElement iso(Instant t) {
        return t == null ? null : new JsonPrimitive(t.truncatedTo(ChronoUnit.SECONDS).toString());
    }

    /**
     * Parses a time filter from a query string, as the app sends it (Instant.toString, e.g.
     * 2025-01-31T08:15:00.123Z).
     */
    static Instant parseTime(String value, String name) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String s = value.trim();
        try {
            return Instant.parse(s);
        } catch (RuntimeException ignored) {
            throw error(400, "bad time in " + name + ": " + value);
        }
    }

    // ---- request reading ----

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** The body as a JSON object; an empty body is an empty object. */
    static JsonObject jsonObject(String text) {
        if (text == null || text.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // fall through
        }
        throw error(400, "body must be a JSON object");
    }

    /** Decodes one percent-encoded URL component; '+' stays '+'. */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static List<String> pathSegments(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawPath();
        List<String> segs = new ArrayList<>();
        for (String part : raw.split("/")) {
            if (!part.isEmpty()) {
                segs.add(decode(part));
            }
        }
        return segs;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            q.put(k, v);
        }
        return q;
    }

    // ---- lenient field readers: a field may come as a number or as a numeric string ----

    static JsonElement field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = field(o, name);
        if (e == null) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw error(400, "field " + name + " must be a string");
        }
        return e.getAsString();
    }

    static Long lng(JsonObject o, String name) {
        JsonElement e = field(o, name);
        if (e == null) {
            return null;
        }
        try {
            return new BigDecimal(e.getAsString().trim()).longValueExact();
        } catch (RuntimeException ex) {
            throw error(400, "field " + name + " must be a whole number");
        }
    }

    static Long parseLong(String value, String name) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            throw error(400, name + " must be a whole number");
        }
    }

    // ---- response writing ----

    static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void sendText(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    static void log(String text) {
        System.out.println("[backend stand-in] " + text);
    }
}
