// Stand-in for the app's backend, used by tests and the start command only.
// The in-memory state and rules of the REST API stand-in: accounts and sign-in, devices,
// subscriptions, servers, plans, invoices and payments (always unpaid until a test marks a payment
// paid through BackendStub.markPaid), QR codes, notifications, broadcasts and rate prompts.
// Seed data comes from stubs/backend-data.json on the class path.
package com.dralerix.shamvpn.stubs;

import static com.dralerix.shamvpn.stubs.StubHttp.error;
import static com.dralerix.shamvpn.stubs.StubHttp.iso;
import static com.dralerix.shamvpn.stubs.StubHttp.local;
import static com.dralerix.shamvpn.stubs.StubHttp.lng;
import static com.dralerix.shamvpn.stubs.StubHttp.log;
import static com.dralerix.shamvpn.stubs.StubHttp.now;
import static com.dralerix.shamvpn.stubs.StubHttp.parseLong;
import static com.dralerix.shamvpn.stubs.StubHttp.parseTime;
import static com.dralerix.shamvpn.stubs.StubHttp.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class BackendState {

    // ---- codes the app reads ----
    static final int OTP_TYPE_RESET = 2;
    static final int OTP_TYPE_SIGN_UP = 3;
    static final int INVOICE_PENDING = 1;
    static final int INVOICE_COMPLETED = 2;
    static final int INVOICE_FAILED = 3;
    static final int PAYMENT_PENDING = 1;
    static final int PAYMENT_COMPLETED = 2;
    static final int PAYMENT_FAILED = 3;
    /** QR status: sold (paid, not used yet); the app's QR screen lists it under "available" (2). */
    static final int QR_SOLD = 2;
    /** QR status: all usages spent; the app's QR screen lists it under "used" (3). */
    static final int QR_MAX_REACHED = 3;
    static final int GATEWAY_SYRIATEL = 2;
    static final int GATEWAY_MTN = 3;
    static final int GATEWAY_PAYMERA = 10;

    private static final Duration OTP_TTL = Duration.ofMinutes(10);
    private static final Duration INVOICE_TTL = Duration.ofHours(24);
    private static final Duration QR_TTL = Duration.ofDays(365);
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{9,15}$");

    // ---- entities ----

    static final class Account {
        long id;
        String email;
        String password;
        int type = 1;
        Instant createdAt;
    }

    static final class PendingOtp {
        String email;
        int type;
        String password;
        String otp;
        Instant expiresAt;
    }

    static final class RefreshToken {
        long accountId;
        long deviceId;
        Instant expiresAt;
    }

    static final class Device {
        long id;
        String uuid;
        long clientId;
        int status = 1;
        int type = 1;
        Instant loginDate;
    }

    static final class Subscription {
        long id;
        long clientId;
        long activationId;
        Instant startAt;
        Instant endAt;
        int devices;
    }

    static final class Plan {
        long id;
        String code;
        String name;
        String nameAr;
        int durationDays;
        int devicesNum;
        int status;
        long flags;
        Instant createdAt;
        final Map<String, BigDecimal> prices = new LinkedHashMap<>();
    }

    static final class Promo {
        long id;
        String code;
        int type;
        BigDecimal value;
        final Set<Long> planIds = new HashSet<>();
    }

    static final class Server {
        long id;
        String name;
        int country;
        int status;
    }

    static final class Invoice {
        long id;
        String uuid;
        long clientId;
        Long qrId;
        Long beneficiaryId;
        Plan plan;
        BigDecimal originalPrice;
        String currency;
        Promo promo;
        BigDecimal discount;
        BigDecimal finalPrice;
        Long affiliateId;
        int status = INVOICE_PENDING;
        Instant createdAt;
        Instant expiresAt;
        Instant updatedAt;
        String note;
    }

    static final class Payment {
        long id;
        String uuid;
        long invoiceId;
        int gateway;
        BigDecimal amount;
        String currency;
        int status = PAYMENT_PENDING;
        Integer operationNumber;
        String phone;
        Instant createdAt;
        Instant paidAt;
    }

    static final class QrCode {
        long id;
        String code;
        long planId;
        long invoiceId;
        int status = QR_SOLD;
        Instant createdAt;
        Instant soldAt;
        Instant activatedAt;
        Instant expiresAt;
        int maxUsages = 1;
        int currentUsages;
    }

    static final class Notification {
        long id;
        long clientId;
        String titleAr;
        String titleEn;
        String bodyAr;
        String bodyEn;
        String data;
        int type;
        int isRead;
        Instant readAt;
        Instant createdAt;
    }

    static final class Broadcast {
        long id;
        String titleAr;
        String titleEn;
        String bodyAr;
        String bodyEn;
        String data;
        String filter;
        int type;
        Instant createdAt;
        Instant startAt;
        Instant endAt;
    }

    static final class Junction {
        long id;
        int isRead;
        Instant readAt;
    }

    static final class RatePrompt {
        long id;
        long clientId;
        Instant createdAt;
        Instant respondedAt;
        int responseStatus;
        Integer rating;
        String data;
    }

    // ---- seed data and settings ----

    private final Map<Integer, JsonObject> applications = new LinkedHashMap<>();
    private final JsonObject social;
    private final JsonArray gateways;
    private final Map<Long, Plan> plans = new LinkedHashMap<>();
    private final List<Promo> promos = new ArrayList<>();
    private final Map<Long, Server> servers = new LinkedHashMap<>();
    private final List<JsonObject> notificationSeeds = new ArrayList<>();
    private final Map<Long, Broadcast> broadcasts = new LinkedHashMap<>();
    private final boolean ratePromptOnSignUp;

    private final String serverIp;
    private final String serverDomain;
    private final int wgPort;
    private final String nodeHmac;
    private int nodePort;
    private String baseUrl;
    private Integer appBuild;
    private Integer appMinBuild;

    // ---- runtime state ----

    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtKey = new byte[32];
    private long nextId = 1;

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, PendingOtp> pendingOtps = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private final Map<String, RefreshToken> refreshTokens = new HashMap<>();
    private final Map<String, Device> devicesByUuid = new LinkedHashMap<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<Long, Invoice> invoices = new LinkedHashMap<>();
    private final Map<Long, Payment> payments = new LinkedHashMap<>();
    private final Map<Long, QrCode> qrCodes = new LinkedHashMap<>();
    private final Map<Long, Notification> notifications = new LinkedHashMap<>();
    private final Map<String, Junction> junctions = new HashMap<>();
    private final Map<Long, RatePrompt> ratePrompts = new LinkedHashMap<>();

    BackendState(String serverIp, String serverDomain, int wgPort, String nodeHmac) {
        this.serverIp = serverIp;
        this.serverDomain = serverDomain;
        this.wgPort = wgPort;
        this.nodeHmac = nodeHmac;
        random.nextBytes(jwtKey);

        JsonObject seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("applications")) {
            JsonObject a = e.getAsJsonObject();
            applications.put(a.get("type").getAsInt(), a);
        }
        social = seed.getAsJsonObject("social");
        gateways = seed.getAsJsonArray("gateways");
        Instant start = now();
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject o = e.getAsJsonObject();
            Plan p = new Plan();
            p.id = o.get("id").getAsLong();
            p.code = o.get("code").getAsString();
            p.name = o.get("name").getAsString();
            p.nameAr = o.get("name_ar").getAsString();
            p.durationDays = o.get("duration_days").getAsInt();
            p.devicesNum = o.get("devices_num").getAsInt();
            p.status = o.get("status").getAsInt();
            p.flags = o.get("flags").getAsLong();
            p.createdAt = start.minus(Duration.ofDays(90));
            for (JsonElement pe : o.getAsJsonArray("prices")) {
                JsonObject po = pe.getAsJsonObject();
                p.prices.put(po.get("currency").getAsString(), new BigDecimal(po.get("amount").getAsString()));
            }
            plans.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("promos")) {
            JsonObject o = e.getAsJsonObject();
            Promo p = new Promo();
            p.id = o.get("id").getAsLong();
            p.code = o.get("code").getAsString();
            p.type = o.get("type").getAsInt();
            p.value = new BigDecimal(o.get("value").getAsString());
            for (JsonElement id : o.getAsJsonArray("plan_ids")) {
                p.planIds.add(id.getAsLong());
            }
            promos.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("servers")) {
            JsonObject o = e.getAsJsonObject();
            Server s = new Server();
            s.id = o.get("id").getAsLong();
            s.name = o.get("name").getAsString();
            s.country = o.get("country").getAsInt();
            s.status = o.get("status").getAsInt();
            servers.put(s.id, s);
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            notificationSeeds.add(e.getAsJsonObject());
        }
        // Broadcast ids grow with start time, so the newest-first order is the id order.
        List<Broadcast> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("broadcasts")) {
            JsonObject o = e.getAsJsonObject();
            Broadcast b = new Broadcast();
            b.titleAr = o.get("title_ar").getAsString();
            b.titleEn = o.get("title_en").getAsString();
            b.bodyAr = optString(o, "body_ar");
            b.bodyEn = optString(o, "body_en");
            b.data = optString(o, "data");
            b.filter = optString(o, "filter");
            b.type = o.get("type").getAsInt();
            long startSeconds = Math.round(o.get("start_days_ago").getAsDouble() * 86400);
            b.startAt = start.minusSeconds(startSeconds);
            b.createdAt = b.startAt;
            b.endAt = start.plusSeconds(Math.round(o.get("end_days_ahead").getAsDouble() * 86400));
            list.add(b);
        }
        list.sort(Comparator.comparing(b -> b.startAt));
        for (Broadcast b : list) {
            b.id = nextId();
            broadcasts.put(b.id, b);
        }
        JsonObject rp = seed.getAsJsonObject("rate_prompt");
        ratePromptOnSignUp = rp != null && rp.has("on_sign_up") && rp.get("on_sign_up").getAsBoolean();
    }

    private static JsonObject loadSeed() {
        String name = "stubs/backend-data.json";
        ClassLoader cl = BackendState.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path (stubs/resources)");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }

    private static String optString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private long nextId() {
        return nextId++;
    }

    private String newUuid() {
        return java.util.UUID.randomUUID().toString();
    }

    synchronized void setNodePort(int nodePort) {
        this.nodePort = nodePort;
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    synchronized void setAppBuild(int build, int minBuild) {
        this.appBuild = build;
        this.appMinBuild = minBuild;
    }

    static JsonObject simple(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("status", "ok");
        o.addProperty("message", message);
        return o;
    }

    // =====================================================================================
    // App info, store data
    // =====================================================================================

    synchronized JsonObject application(String typeText) {
        Long type = parseLong(typeText, "type");
        JsonObject a = applications.get(type.intValue());
        if (a == null) {
            throw error(404, "no application of type " + type);
        }
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("type", a.get("type"));
        o.add("name", a.get("name"));
        o.add("version_code", a.get("version_code"));
        o.addProperty("build", appBuild != null ? appBuild : BackendStub.intSetting("stub.app.build", 2));
        o.addProperty("min_build", appMinBuild != null ? appMinBuild : BackendStub.intSetting("stub.app.min_build", 1));
        return o;
    }

    synchronized JsonArray gateways() {
        return gateways.deepCopy();
    }

    synchronized JsonObject social() {
        return social.deepCopy();
    }

    private JsonObject planJson(Plan p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("code", p.code);
        o.addProperty("name", p.name);
        o.addProperty("name_ar", p.nameAr);
        o.addProperty("duration_days", p.durationDays);
        o.addProperty("devices_num", p.devicesNum);
        o.addProperty("status", p.status);
        o.addProperty("flags", p.flags);
        o.add("created_at", local(p.createdAt));
        o.add("deleted_at", null);
        return o;
    }

    /** PlanWithPricing: {"Plan": {...}, "CurrencyPrices": [{"Currency","OriginalAmount"}]}. */
    private JsonObject planWithPricing(Plan p) {
        JsonObject o = new JsonObject();
        o.add("Plan", planJson(p));
        JsonArray prices = new JsonArray();
        for (Map.Entry<String, BigDecimal> e : p.prices.entrySet()) {
            JsonObject cp = new JsonObject();
            cp.addProperty("Currency", e.getKey());
            cp.addProperty("OriginalAmount", e.getValue());
            prices.add(cp);
        }
        o.add("CurrencyPrices", prices);
        return o;
    }

    private static BigDecimal discounted(BigDecimal price, Promo promo) {
        BigDecimal result;
        if (promo.type == 1) {
            result = price.multiply(BigDecimal.valueOf(100).subtract(promo.value))
                    .divide(BigDecimal.valueOf(100), price.scale(), RoundingMode.HALF_UP);
        } else {
            result = price.subtract(promo.value).setScale(price.scale(), RoundingMode.HALF_UP);
        }
        return result.signum() < 0 ? BigDecimal.ZERO.setScale(price.scale()) : result;
    }

    private Plan releasedPlan(long id) {
        Plan p = plans.get(id);
        if (p == null || p.status != 1) {
            throw error(404, "no plan " + id);
        }
        return p;
    }

    private Promo promoFor(Plan plan, String code, Long promoId) {
        Promo found = null;
        for (Promo p : promos) {
            boolean match = code != null && !code.isBlank()
                    ? p.code.equalsIgnoreCase(code.trim())
                    : promoId != null && p.id == promoId;
            if (match) {
                found = p;
            }
        }
        if (found == null || (!found.planIds.isEmpty() && !found.planIds.contains(plan.id))) {
            throw error(404, "promo code not valid for this plan");
        }
        return found;
    }

    synchronized JsonArray plans() {
        JsonArray a = new JsonArray();
        for (Plan p : plans.values()) {
            if (p.status == 1) {
                a.add(planWithPricing(p));
            }
        }
        return a;
    }

    // =====================================================================================
    // Sign-up, password reset, OTP, tokens
    // =====================================================================================

    private static String normalizeEmail(String email) {
        return email == null ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private Account activeAccount(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equals(email)) {
                return a;
            }
        }
        return null;
    }

    private String newOtp(String email, int type, String password) {
        PendingOtp p = new PendingOtp();
        p.email = email;
        p.type = type;
        p.password = password;
        p.otp = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        p.expiresAt = now().plus(OTP_TTL);
        pendingOtps.put(email, p);
        lastOtps.put(email, p.otp);
        String what = type == OTP_TYPE_SIGN_UP ? "sign-up" : "password reset";
        // In this stub the code is only written to the log and no mail is sent, although register
        // and passwordChange answer that a code was sent.
        log("mail to " + email + ": your " + what + " code is " + p.otp + " (valid "
                + OTP_TTL.toMinutes() + " minutes)");
        return p.otp;
    }

    private static String[] credentials(JsonObject body) {
        String email = normalizeEmail(str(body, "identifier"));
        String password = str(body, "password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw error(400, "identifier must be an e-mail address");
        }
        if (password == null || password.length() < 6) {
            throw error(400, "password must have at least 6 characters");
        }
        return new String[] {email, password};
    }

    synchronized JsonObject register(JsonObject body) {
        String[] c = credentials(body);
        if (activeAccount(c[0]) != null) {
            throw error(409, "an account with this e-mail exists");
        }
        newOtp(c[0], OTP_TYPE_SIGN_UP, c[1]);
        return simple("a code was sent to " + c[0]);
    }

    synchronized JsonObject passwordChange(JsonObject body) {
        String[] c = credentials(body);
        if (activeAccount(c[0]) == null) {
            throw error(404, "no account with this e-mail");
        }
        newOtp(c[0], OTP_TYPE_RESET, c[1]);
        return simple("a code was sent to " + c[0]);
    }

    synchronized JsonObject verifyOtp(JsonObject body) {
        String email = normalizeEmail(str(body, "identifier"));
        Long type = lng(body, "type");
        String otp = str(body, "otp");
        if (email == null || type == null || otp == null) {
            throw error(400, "identifier, type and otp are required");
        }
        PendingOtp p = pendingOtps.get(email);
        if (p == null || p.type != type) {
            throw error(404, "no pending request of type " + type + " for this e-mail");
        }
        if (now().isAfter(p.expiresAt)) {
            pendingOtps.remove(email);
            throw error(410, "the code has expired; request a new one");
        }
        if (!MessageDigest.isEqual(p.otp.getBytes(StandardCharsets.UTF_8), otp.trim().getBytes(StandardCharsets.UTF_8))) {
            throw error(400, "wrong code");
        }
        pendingOtps.remove(email);
        if (p.type == OTP_TYPE_SIGN_UP) {
            if (activeAccount(email) != null) {
                throw error(409, "an account with this e-mail exists");
            }
            Account a = new Account();
            a.id = nextId();
            a.email = email;
            a.password = p.password;
            a.createdAt = now();
            accounts.put(a.id, a);
            seedAccountMessages(a);
            log("account " + a.id + " created for " + email);
            return simple("account created");
        }
        Account a = activeAccount(email);
        if (a == null) {
            throw error(404, "no account with this e-mail");
        }
        a.password = p.password;
        refreshTokens.values().removeIf(t -> t.accountId == a.id);
        return simple("password changed");
    }

    private void seedAccountMessages(Account a) {
        // Oldest first, so ids grow with created_at and newest-first is the id order.
        List<JsonObject> seeds = new ArrayList<>(notificationSeeds);
        seeds.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("hours_ago").getAsDouble()));
        for (JsonObject o : seeds) {
            Notification n = new Notification();
            n.id = nextId();
            n.clientId = a.id;
            n.titleAr = o.get("title_ar").getAsString();
            n.titleEn = o.get("title_en").getAsString();
            n.bodyAr = optString(o, "body_ar");
            n.bodyEn = optString(o, "body_en");
            n.data = optString(o, "data");
            n.type = o.get("type").getAsInt();
            n.createdAt = a.createdAt.minusSeconds(Math.round(o.get("hours_ago").getAsDouble() * 3600));
            notifications.put(n.id, n);
        }
        if (ratePromptOnSignUp) {
            RatePrompt r = new RatePrompt();
            r.id = nextId();
            r.clientId = a.id;
            r.createdAt = a.createdAt;
            ratePrompts.put(r.id, r);
        }
    }

    private void notify(long clientId, int type, String titleEn, String titleAr, String bodyEn, String bodyAr, String data) {
        Notification n = new Notification();
        n.id = nextId();
        n.clientId = clientId;
        n.type = type;
        n.titleEn = titleEn;
        n.titleAr = titleAr;
        n.bodyEn = bodyEn;
        n.bodyAr = bodyAr;
        n.data = data;
        n.createdAt = now();
        notifications.put(n.id, n);
    }

    private static String b64url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return b64url(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** TokenResponse; the access token is a JWT with payload {id, type, exp (seconds), iat, jti}. */
    private JsonObject issueTokens(Account a, long deviceId) {
        long nowSec = StubHttp.nowMillis() / 1000;
        long ttl = BackendStub.longSetting("stub.token.ttl", 900);
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("id", a.id);
        claims.addProperty("type", a.type);
        claims.addProperty("iat", nowSec);
        claims.addProperty("exp", nowSec + ttl);
        claims.addProperty("jti", newUuid());
        String unsigned = b64url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64url(claims.toString().getBytes(StandardCharsets.UTF_8));
        String access = unsigned + "." + sign(unsigned);

        byte[] raw = new byte[32];
        random.nextBytes(raw);
        String refresh = b64url(raw);
        RefreshToken rt = new RefreshToken();
        rt.accountId = a.id;
        rt.deviceId = deviceId;
        rt.expiresAt = now().plusSeconds(BackendStub.longSetting("stub.refresh.ttl", 30L * 86400));
        refreshTokens.put(refresh, rt);

        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "Bearer");
        return o;
    }

    /** The account of a valid "Bearer <access token>" header; otherwise a 401. */
    synchronized Account authenticate(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            throw error(401, "missing bearer token");
        }
        String token = authorization.substring(7).trim();
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(
                sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) {
            throw error(401, "unknown token");
        }
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            throw error(401, "unknown token");
        }
        if (StubHttp.nowMillis() / 1000 >= claims.get("exp").getAsLong()) {
            throw error(401, "token expired");
        }
        Account a = accounts.get(claims.get("id").getAsLong());
        if (a == null) {
            throw error(401, "account not found");
        }
        return a;
    }

    synchronized JsonObject login(JsonObject body) {
        String email = normalizeEmail(str(body, "identifier"));
        String password = str(body, "password");
        String uuid = str(body, "uuid");
        Long deviceType = lng(body, "device_type");
        if (email == null || password == null) {
            throw error(400, "identifier and password are required");
        }
        if (uuid == null || uuid.isBlank()) {
            throw error(400, "uuid is required");
        }
        Account a = activeAccount(email);
        if (a == null || !a.password.equals(password)) {
            // 400, not 401: a 401 would start the app's token refresh.
            throw error(400, "wrong e-mail or password");
        }
        Device d = upsertDevice(a, uuid.trim(), deviceType == null ? 1 : deviceType.intValue());
        return issueTokens(a, d.id);
    }

    synchronized JsonObject refresh(JsonObject body) {
        String token = str(body, "refresh_token");
        Long deviceId = lng(body, "device_id");
        RefreshToken rt = token == null ? null : refreshTokens.get(token);
        if (rt == null) {
            throw error(401, "unknown refresh token");
        }
        if (now().isAfter(rt.expiresAt)) {
            refreshTokens.remove(token);
            throw error(401, "refresh token expired");
        }
        Account a = accounts.get(rt.accountId);
        if (a == null) {
            refreshTokens.remove(token);
            throw error(401, "account not found");
        }
        long boundDevice = rt.deviceId;
        if (deviceId != null && deviceId != 0) {
            Device d = deviceById(deviceId);
            if (d == null || d.clientId != a.id) {
                throw error(401, "device " + deviceId + " does not belong to this account");
            }
            boundDevice = d.id;
        }
        refreshTokens.remove(token);
        return issueTokens(a, boundDevice);
    }

    // =====================================================================================
    // Account and devices
    // =====================================================================================

    private Device deviceById(long id) {
        for (Device d : devicesByUuid.values()) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** Registers the uuid for the account; a uuid held by another account moves to this one. */
    private Device upsertDevice(Account a, String uuid, int type) {
        Device d = devicesByUuid.get(uuid);
        if (d == null) {
            d = new Device();
            d.id = nextId();
            d.uuid = uuid;
            devicesByUuid.put(uuid, d);
        }
        d.clientId = a.id;
        d.type = type;
        d.status = 1;
        d.loginDate = now();
        return d;
    }

    synchronized JsonObject upsertDevice(Account a, JsonObject body) {
        String uuid = str(body, "uuid");
        Long type = lng(body, "device_type");
        if (uuid == null || uuid.isBlank()) {
            throw error(400, "uuid is required");
        }
        Device d = upsertDevice(a, uuid.trim(), type == null ? 1 : type.intValue());
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        return o;
    }

    /** A bare number: the device status (1) when the account holds the device, -1 otherwise. */
    synchronized JsonPrimitive refreshDevice(Account a, JsonObject body) {
        String uuid = str(body, "device_uuid");
        Device d = uuid == null ? null : devicesByUuid.get(uuid.trim());
        if (d == null || d.clientId != a.id) {
            return new JsonPrimitive(-1);
        }
        d.loginDate = now();
        return new JsonPrimitive(d.status);
    }

    synchronized JsonObject myDevices(Account a) {
        Subscription sub = activeSubscriptionsOf(a).stream().findFirst().orElse(null);
        JsonArray list = new JsonArray();
        for (Device d : devicesByUuid.values()) {
            if (d.clientId != a.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("device_id", d.id);
            o.addProperty("device_uuid", d.uuid);
            o.addProperty("client_id", d.clientId);
            o.addProperty("sub_id", sub == null ? 0 : sub.id);
            o.addProperty("status", d.status);
            o.addProperty("device_type", d.type);
            o.add("login_date", local(d.loginDate));
            list.add(o);
        }
        return listCounter(list, list.size());
    }

    /** Used by the VPN node stand-in: does this active account hold this device? */
    synchronized boolean deviceBelongsTo(String clientId, String uuid) {
        long id;
        try {
            id = Long.parseLong(clientId.trim());
        } catch (RuntimeException e) {
            return false;
        }
        Account a = accounts.get(id);
        Device d = devicesByUuid.get(uuid);
        return a != null && d != null && d.clientId == id && d.status == 1;
    }

    // =====================================================================================
    // Subscriptions and QR codes
    // =====================================================================================

    private List<Subscription> activeSubscriptionsOf(Account a) {
        Instant now = now();
        return subscriptions.stream()
                .filter(s -> s.clientId == a.id && s.endAt.isAfter(now))
                .sorted(Comparator.comparing((Subscription s) -> s.endAt).reversed())
                .collect(Collectors.toList());
    }

    private static JsonObject subscriptionJson(Subscription s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("client_id", s.clientId);
        o.addProperty("activation_id", s.activationId);
        o.add("start_at", local(s.startAt));
        o.add("end_at", local(s.endAt));
        o.addProperty("devices_num", s.devices);
        return o;
    }

    synchronized JsonObject activeSubscriptions(Account a) {
        JsonArray list = new JsonArray();
        for (Subscription s : activeSubscriptionsOf(a)) {
            list.add(subscriptionJson(s));
        }
        return listCounter(list, list.size());
    }

    private static JsonObject qrJson(QrCode q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("code", q.code);
        o.addProperty("plan_id", q.planId);
        o.addProperty("invoice_id", q.invoiceId);
        o.addProperty("campaign_id", 0);
        o.addProperty("status", q.status);
        o.add("created_at", local(q.createdAt));
        o.add("sold_at", local(q.soldAt));
        o.add("activated_at", local(q.activatedAt));
        o.add("expires_at", local(q.expiresAt));
        o.addProperty("flags", 0);
        o.addProperty("max_usages", q.maxUsages);
        o.addProperty("current_usages", q.currentUsages);
        o.add("note", null);
        return o;
    }

    /** A paid, unused code makes a subscription for the caller; then the code is used. */
    synchronized JsonObject activateQr(Account a, String code) {
        String c = code == null ? "" : code.trim();
        QrCode q = qrCodes.values().stream().filter(x -> x.code.equalsIgnoreCase(c)).findFirst().orElse(null);
        if (q == null) {
            throw error(404, "unknown code");
        }
        if (q.status != QR_SOLD || q.currentUsages >= q.maxUsages) {
            throw error(409, "code already used");
        }
        if (now().isAfter(q.expiresAt)) {
            throw error(410, "code expired");
        }
        Plan p = plans.get(q.planId);
        Subscription s = new Subscription();
        s.id = nextId();
        s.clientId = a.id;
        s.activationId = q.id;
        s.startAt = now();
        s.endAt = s.startAt.plus(Duration.ofDays(p.durationDays));
        s.devices = p.devicesNum;
        subscriptions.add(s);
        q.currentUsages++;
        q.activatedAt = s.startAt;
        if (q.currentUsages >= q.maxUsages) {
            q.status = QR_MAX_REACHED;
        }
        log("code " + q.code + " activated by account " + a.id + ": subscription " + s.id + " until " + s.endAt);
        return subscriptionJson(s);
    }

    synchronized JsonObject myQrCodes(Account a, Map<String, String> q) {
        Long status = parseLong(q.get("status"), "status");
        Set<Long> mine = invoices.values().stream().filter(i -> i.clientId == a.id).map(i -> i.id)
                .collect(Collectors.toSet());
        List<QrCode> all = qrCodes.values().stream()
                .filter(x -> mine.contains(x.invoiceId))
                .filter(x -> status == null || x.status == status)
                .collect(Collectors.toList());
        return page(all, x -> x.id, parseLong(q.get("lastId"), "lastId"), limit(q.get("limit")), BackendState::qrJson);
    }

    // =====================================================================================
    // Paging helpers
    // =====================================================================================

    private static int limit(String text) {
        Long l = parseLong(text, "limit");
        if (l == null) {
            return 10;
        }
        if (l < 1) {
            throw error(400, "limit must be at least 1");
        }
        return (int) Math.min(l, 100);
    }

    static JsonObject listCounter(JsonArray elements, int total) {
        JsonObject o = new JsonObject();
        o.add("elements", elements);
        o.addProperty("total", total);
        return o;
    }

    /**
     * Keyset page, newest (highest id) first: elements with id below lastId (none or 0 = from the
     * top), at most limit of them; total counts every match of the filters, whatever the page.
     */
    private static <T> JsonObject page(List<T> matches, ToLongFunction<T> id, Long lastId, int limit,
                                       java.util.function.Function<T, JsonObject> render) {
        List<T> sorted = new ArrayList<>(matches);
        sorted.sort(Comparator.comparingLong(id).reversed());
        JsonArray out = new JsonArray();
        for (T t : sorted) {
            if (out.size() >= limit) {
                break;
            }
            if (lastId == null || lastId <= 0 || id.applyAsLong(t) < lastId) {
                out.add(render.apply(t));
            }
        }
        return listCounter(out, matches.size());
    }

    private static Integer readFilter(String text) {
        Long v = parseLong(text, "is_read");
        if (v == null || v < 0) {
            return null; // -1 or absent: read and unread
        }
        if (v > 1) {
            throw error(400, "is_read must be -1, 0 or 1");
        }
        return v.intValue();
    }

    // =====================================================================================
    // Notifications and broadcasts
    // =====================================================================================

    private static JsonObject notificationJson(Notification n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("client_id", n.clientId);
        o.addProperty("title_ar", n.titleAr);
        o.addProperty("title_en", n.titleEn);
        o.addProperty("body_ar", n.bodyAr);
        o.addProperty("body_en", n.bodyEn);
        o.addProperty("data", n.data);
        o.addProperty("type", n.type);
        o.addProperty("is_read", n.isRead);
        o.add("read_at", iso(n.readAt));
        o.add("created_at", iso(n.createdAt));
        return o;
    }

    synchronized JsonObject filterNotifications(Account a, Map<String, String> q) {
        Integer isRead = readFilter(q.get("is_read"));
        Long type = parseLong(q.get("type"), "type");
        Instant after = parseTime(q.get("created_after"), "created_after");
        Instant before = parseTime(q.get("created_before"), "created_before");
        List<Notification> all = notifications.values().stream()
                .filter(n -> n.clientId == a.id)
                .filter(n -> isRead == null || n.isRead == isRead)
                .filter(n -> type == null || n.type == type)
                .filter(n -> after == null || n.createdAt.isAfter(after))
                .filter(n -> before == null || n.createdAt.isBefore(before))
                .collect(Collectors.toList());
        return page(all, n -> n.id, parseLong(q.get("last_id"), "last_id"), limit(q.get("limit")),
                BackendState::notificationJson);
    }

    synchronized JsonObject readNotification(Account a, String idText, JsonObject body) {
        Long id = parseLong(idText, "id");
        Long isRead = lng(body, "is_read");
        if (isRead == null || isRead < 0 || isRead > 1) {
            throw error(400, "is_read must be 0 or 1");
        }
        Notification n = notifications.get(id);
        if (n == null || n.clientId != a.id) {
            throw error(404, "no notification " + id);
        }
        n.isRead = isRead.intValue();
        n.readAt = n.isRead == 1 ? now() : null;
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("id", n.id);
        o.addProperty("is_read", n.isRead);
        return o;
    }

    private Junction junction(long clientId, long broadcastId) {
        return junctions.get(clientId + ":" + broadcastId);
    }

    private int broadcastRead(Account a, Broadcast b) {
        Junction j = junction(a.id, b.id);
        return j == null ? 0 : j.isRead;
    }

    private JsonObject broadcastJson(Account a, Broadcast b) {
        Junction j = junction(a.id, b.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("title_ar", b.titleAr);
        o.addProperty("title_en", b.titleEn);
        o.addProperty("body_ar", b.bodyAr);
        o.addProperty("body_en", b.bodyEn);
        o.addProperty("data", b.data);
        o.addProperty("filter", b.filter);
        o.addProperty("type", b.type);
        o.add("created_at", iso(b.createdAt));
        o.add("start_at", iso(b.startAt));
        o.add("end_at", iso(b.endAt));
        o.addProperty("is_read", j == null ? 0 : j.isRead);
        o.add("read_at", iso(j == null ? null : j.readAt));
        return o;
    }

    /** Broadcasts a user sees: those whose start time has come. */
    private List<Broadcast> visibleBroadcasts(Predicate<Broadcast> filter) {
        Instant now = now();
        return broadcasts.values().stream().filter(b -> !b.startAt.isAfter(now)).filter(filter)
                .collect(Collectors.toList());
    }

    synchronized JsonObject filterBroadcasts(Account a, Map<String, String> q) {
        String title = q.get("title_ar");
        Instant endAfter = parseTime(q.get("end_after"), "end_after");
        Instant endBefore = parseTime(q.get("end_before"), "end_before");
        Integer isRead = readFilter(q.get("is_read"));
        List<Broadcast> all = visibleBroadcasts(b ->
                (title == null || title.isBlank() || b.titleAr.toLowerCase(Locale.ROOT).contains(title.trim().toLowerCase(Locale.ROOT)))
                && (endAfter == null || b.endAt.isAfter(endAfter))
                && (endBefore == null || b.endAt.isBefore(endBefore))
                && (isRead == null || broadcastRead(a, b) == isRead));
        return page(all, b -> b.id, parseLong(q.get("last_id"), "last_id"), limit(q.get("limit")),
                b -> broadcastJson(a, b));
    }

    synchronized JsonObject unreadBroadcastTimeline(Account a, Map<String, String> q) {
        Instant startAfter = parseTime(q.get("start_after"), "start_after");
        Instant startBefore = parseTime(q.get("start_before"), "start_before");
        Instant endAfter = parseTime(q.get("end_after"), "end_after");
        Instant endBefore = parseTime(q.get("end_before"), "end_before");
        List<Broadcast> all = visibleBroadcasts(b ->
                broadcastRead(a, b) == 0
                && (startAfter == null || b.startAt.isAfter(startAfter))
                && (startBefore == null || b.startAt.isBefore(startBefore))
                && (endAfter == null || b.endAt.isAfter(endAfter))
                && (endBefore == null || b.endAt.isBefore(endBefore)));
        return page(all, b -> b.id, parseLong(q.get("last_id"), "last_id"), limit(q.get("limit")),
                b -> broadcastJson(a, b));
    }

    /** Marks a broadcast read (1) or unread (0) for the caller; answers the junction's id. */
    synchronized JsonObject broadcastJunction(Account a, JsonObject body) {
        Long clientId = lng(body, "client_id");
        Long broadcastId = lng(body, "broadcast_id");
        Long isRead = lng(body, "is_read");
        if (broadcastId == null || isRead == null || isRead < 0 || isRead > 1) {
            throw error(400, "broadcast_id and is_read (0 or 1) are required");
        }
        if (clientId != null && clientId != a.id) {
            throw error(403, "client_id is not the signed-in account");
        }
        Broadcast b = broadcasts.get(broadcastId);
        if (b == null || b.startAt.isAfter(now())) {
            throw error(404, "no broadcast " + broadcastId);
        }
        Junction j = junctions.computeIfAbsent(a.id + ":" + b.id, k -> {
            Junction n = new Junction();
            n.id = nextId();
            return n;
        });
        j.isRead = isRead.intValue();
        j.readAt = j.isRead == 1 ? now() : null;
        JsonObject o = new JsonObject();
        o.addProperty("id", j.id);
        return o;
    }

    // =====================================================================================
    // Servers
    // =====================================================================================

    private JsonObject serverJson(Server s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("country", s.country);
        o.addProperty("ip", serverIp);
        o.addProperty("domain_name", serverDomain);
        o.addProperty("wg_port", wgPort);
        o.addProperty("cfg_port", nodePort);
        o.addProperty("status", s.status);
        o.addProperty("hmac", nodeHmac);
        return o;
    }

    synchronized JsonArray countries() {
        Set<Integer> ids = new TreeSet<>();
        for (Server s : servers.values()) {
            if (s.status == 1) {
                ids.add(s.country);
            }
        }
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        return a;
    }

    synchronized JsonArray serversByCountry(String countryText, Map<String, String> q) {
        Long country = parseLong(countryText, "country");
        Long limit = parseLong(q.get("limit"), "limit");
        Long offset = parseLong(q.get("offset"), "offset");
        if (limit == null || offset == null) {
            throw error(400, "limit and offset are required");
        }
        if (limit < 1 || offset < 0) {
            throw error(400, "limit must be at least 1 and offset at least 0");
        }
        JsonArray a = new JsonArray();
        servers.values().stream()
                .filter(s -> s.status == 1 && s.country == country)
                .skip(offset)
                .limit(Math.min(limit, 100))
                .forEach(s -> a.add(serverJson(s)));
        return a;
    }

    // =====================================================================================
    // Invoices and payments
    // =====================================================================================

    private void expireIfDue(Invoice i) {
        if (i.status == INVOICE_PENDING && now().isAfter(i.expiresAt)) {
            i.status = INVOICE_FAILED;
            i.updatedAt = i.expiresAt;
            for (Payment p : payments.values()) {
                if (p.invoiceId == i.id && p.status == PAYMENT_PENDING) {
                    p.status = PAYMENT_FAILED;
                }
            }
        }
    }

    private JsonObject invoiceJson(Invoice i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("uuid", i.uuid);
        o.addProperty("qr_id", i.qrId);
        o.addProperty("beneficiary_id", i.beneficiaryId);
        o.addProperty("plan_id", i.plan.id);
        o.addProperty("plan_code", i.plan.code);
        o.addProperty("devices_num", i.plan.devicesNum);
        o.addProperty("duration_days", i.plan.durationDays);
        o.addProperty("original_price", i.originalPrice);
        o.addProperty("currency", i.currency);
        o.addProperty("promo_id", i.promo == null ? null : i.promo.id);
        o.addProperty("promo_code", i.promo == null ? null : i.promo.code);
        o.addProperty("promo_type", i.promo == null ? null : i.promo.type);
        o.addProperty("promo_value", i.promo == null ? null : i.promo.value);
        o.addProperty("discount_amount", i.discount);
        o.addProperty("affiliate_id", i.affiliateId);
        o.add("commission_type", null);
        o.add("affiliate_rate", null);
        o.add("affiliate_commission", null);
        o.add("affiliate_flags", null);
        o.addProperty("final_price", i.finalPrice);
        o.addProperty("status", i.status);
        o.addProperty("flags", 0);
        o.add("created_at", local(i.createdAt));
        o.add("expires_at", local(i.expiresAt));
        o.add("updated_at", local(i.updatedAt));
        o.addProperty("note", i.note);
        return o;
    }

    synchronized JsonObject createInvoice(Account a, JsonObject body) {
        Long planId = lng(body, "plan_id");
        String currency = str(body, "currency");
        if (planId == null || currency == null || currency.isBlank()) {
            throw error(400, "plan_id and currency are required");
        }
        Plan p = releasedPlan(planId);
        BigDecimal price = p.prices.get(currency.trim().toUpperCase(Locale.ROOT));
        if (price == null) {
            throw error(400, "plan " + p.id + " has no price in " + currency);
        }
        String promoCode = str(body, "promo_code");
        Long promoId = lng(body, "promo_id");
        Promo promo = (promoCode != null && !promoCode.isBlank()) || promoId != null ? promoFor(p, promoCode, promoId) : null;
        Invoice i = new Invoice();
        i.id = nextId();
        i.uuid = newUuid();
        i.clientId = a.id;
        i.beneficiaryId = lng(body, "beneficiary_id");
        i.affiliateId = lng(body, "affiliate_id");
        i.note = str(body, "note");
        i.plan = p;
        i.currency = currency.trim().toUpperCase(Locale.ROOT);
        i.originalPrice = price;
        i.promo = promo;
        i.finalPrice = promo == null ? price : discounted(price, promo);
        // discount_amount: the price after the promo (null without one), the amount the app's checkout shows.
        i.discount = promo == null ? null : i.finalPrice;
        i.createdAt = now();
        i.expiresAt = i.createdAt.plus(INVOICE_TTL);
        invoices.put(i.id, i);
        log("invoice " + i.uuid + " (id " + i.id + ") for account " + a.id + ": " + p.code + ", "
                + i.finalPrice + " " + i.currency);
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.addProperty("uuid", i.uuid);
        return o;
    }

    synchronized JsonObject myInvoices(Account a, Map<String, String> q) {
        Long status = parseLong(q.get("status"), "status");
        List<Invoice> all = new ArrayList<>();
        for (Invoice i : invoices.values()) {
            if (i.clientId == a.id) {
                expireIfDue(i);
                if (status == null || i.status == status) {
                    all.add(i);
                }
            }
        }
        return page(all, i -> i.id, parseLong(q.get("lastId"), "lastId"), limit(q.get("limit")), this::invoiceJson);
    }

    /** The caller's invoice by uuid. */
    private Invoice ownInvoice(Account a, String key) {
        for (Invoice i : invoices.values()) {
            if (i.clientId == a.id && i.uuid.equalsIgnoreCase(key)) {
                expireIfDue(i);
                return i;
            }
        }
        throw error(404, "no invoice " + key);
    }

    private void requireGateway(int id) {
        for (JsonElement e : gateways) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsInt() == id && g.get("is_active").getAsBoolean()) {
                return;
            }
        }
        throw error(503, "payment gateway " + id + " is not active");
    }

    private Payment latestPayment(Invoice i, int gateway) {
        Payment last = null;
        for (Payment p : payments.values()) {
            if (p.invoiceId == i.id && (gateway == 0 || p.gateway == gateway)) {
                last = p;
            }
        }
        return last;
    }

    private QrCode qrOf(Invoice i) {
        return i.qrId == null ? null : qrCodes.get(i.qrId);
    }

    /** Starts a payment; it stays pending until a test marks it paid. Earlier pending payments lapse. */
    synchronized JsonObject initiatePayment(Account a, int gateway, String invoiceKey, JsonObject body) {
        requireGateway(gateway);
        Invoice i = ownInvoice(a, invoiceKey);
        if (i.status == INVOICE_COMPLETED) {
            throw error(409, "invoice already paid");
        }
        if (i.status != INVOICE_PENDING) {
            throw error(410, "invoice expired");
        }
        String phone = null;
        if (gateway != GATEWAY_PAYMERA) {
            phone = gateway == GATEWAY_MTN ? str(body, "customer_phone") : str(body, "customer");
            if (phone == null || !PHONE.matcher(phone.trim()).matches()) {
                throw error(400, "a phone number (9 to 15 digits) is required");
            }
            phone = phone.trim();
        }
        for (Payment old : payments.values()) {
            if (old.invoiceId == i.id && old.status == PAYMENT_PENDING) {
                old.status = PAYMENT_FAILED;
            }
        }
        Payment p = new Payment();
        p.id = nextId();
        p.uuid = newUuid();
        p.invoiceId = i.id;
        p.gateway = gateway;
        p.amount = i.finalPrice;
        p.currency = i.currency;
        p.phone = phone;
        p.createdAt = now();
        JsonObject o = new JsonObject();
        if (gateway == GATEWAY_MTN) {
            p.operationNumber = 100_000 + random.nextInt(900_000);
            o.addProperty("payment_uuid", p.uuid);
            o.addProperty("operation_number", p.operationNumber);
        } else if (gateway == GATEWAY_SYRIATEL) {
            o.addProperty("uuid", p.uuid);
        } else {
            o.addProperty("uuid", p.uuid);
            o.addProperty("checkout_url", baseUrl + "checkout/" + p.uuid);
        }
        payments.put(p.id, p);
        log("payment " + p.uuid + " started on gateway " + gateway + " for invoice " + i.uuid
                + " (unpaid until BackendStub.markPaid)");
        return o;
    }

    /** Confirm: answers the activation code once the payment is paid, 402 while it is not. */
    synchronized JsonObject confirmPayment(Account a, int gateway, String invoiceKey, JsonObject body) {
        requireGateway(gateway);
        Invoice i = ownInvoice(a, invoiceKey);
        Payment p = latestPayment(i, gateway);
        if (p == null) {
            throw error(409, "no payment was started for this invoice");
        }
        String code = gateway == GATEWAY_MTN ? str(body, "code") : str(body, "otp");
        if (code == null || code.isBlank()) {
            throw error(400, "the code sent to the phone is required");
        }
        if (gateway == GATEWAY_MTN) {
            Long op = lng(body, "op_number");
            if (op == null || !op.equals(p.operationNumber == null ? null : p.operationNumber.longValue())) {
                throw error(400, "unknown operation number");
            }
        }
        if (p.status != PAYMENT_COMPLETED) {
            JsonObject o = StubHttp.message(p.status == PAYMENT_FAILED ? "payment failed" : "payment not completed");
            o.addProperty("status", p.status == PAYMENT_FAILED ? "failed" : "pending");
            throw new StubHttp.ApiError(402, o.get("message").getAsString(), o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("qr_code", qrOf(i).code);
        return o;
    }

    /** Paymera status by the payment uuid (the uuid of the initiate answer): pending, completed or failed. */
    synchronized JsonObject paymeraStatus(Account a, String paymentUuid) {
        Payment p = null;
        for (Payment x : payments.values()) {
            if (x.uuid.equalsIgnoreCase(paymentUuid)) {
                Invoice i = invoices.get(x.invoiceId);
                if (i.clientId == a.id) {
                    expireIfDue(i);
                    p = x;
                }
            }
        }
        if (p == null) {
            throw error(404, "no payment " + paymentUuid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", p.status == PAYMENT_COMPLETED ? "completed" : p.status == PAYMENT_FAILED ? "failed" : "pending");
        return o;
    }

    /** Text of the Paymera checkout page (the checkout_url); opening it pays nothing. */
    synchronized String checkoutPage(String paymentUuid) {
        for (Payment p : payments.values()) {
            if (p.uuid.equalsIgnoreCase(paymentUuid)) {
                Invoice i = invoices.get(p.invoiceId);
                String state = p.status == PAYMENT_COMPLETED ? "paid" : p.status == PAYMENT_FAILED ? "failed" : "not paid";
                return "Checkout stand-in\npayment " + p.uuid + "\ninvoice " + i.uuid + "\namount " + p.amount + " "
                        + p.currency + "\nstate: " + state + "\n";
            }
        }
        return null;
    }

    /**
     * Test hook behind BackendStub.markPaid: the latest pending payment of the invoice (or the
     * payment with this uuid) becomes paid, the invoice completed, and an activation QR code is
     * made for it. Returns the code.
     */
    synchronized String markPaid(String uuid) {
        String key = uuid == null ? "" : uuid.trim();
        Invoice inv = invoices.values().stream().filter(i -> i.uuid.equalsIgnoreCase(key)).findFirst().orElse(null);
        Payment pay = null;
        if (inv == null) {
            pay = payments.values().stream().filter(p -> p.uuid.equalsIgnoreCase(key)).findFirst().orElse(null);
            if (pay == null) {
                throw new IllegalArgumentException("no invoice or payment " + uuid);
            }
            inv = invoices.get(pay.invoiceId);
        }
        if (inv.status == INVOICE_COMPLETED) {
            return qrOf(inv).code;
        }
        expireIfDue(inv);
        if (inv.status != INVOICE_PENDING) {
            throw new IllegalStateException("invoice " + inv.uuid + " has expired");
        }
        if (pay == null) {
            pay = latestPayment(inv, 0);
        }
        if (pay == null || pay.status != PAYMENT_PENDING) {
            throw new IllegalStateException("invoice " + inv.uuid + " has no pending payment; start one first");
        }
        Instant now = now();
        pay.status = PAYMENT_COMPLETED;
        pay.paidAt = now;
        inv.status = INVOICE_COMPLETED;
        inv.updatedAt = now;
        QrCode q = new QrCode();
        q.id = nextId();
        q.code = newQrCode();
        q.planId = inv.plan.id;
        q.invoiceId = inv.id;
        q.createdAt = now;
        q.soldAt = now;
        q.expiresAt = now.plus(QR_TTL);
        qrCodes.put(q.id, q);
        inv.qrId = q.id;
        notify(inv.clientId, 2, "Payment received", "تم استلام الدفعة",
                "Invoice " + inv.id + " is paid. Your activation code: " + q.code,
                "تم دفع الفاتورة " + inv.id + ". رمز التفعيل: " + q.code, null);
        log("payment " + pay.uuid + " marked paid; invoice " + inv.uuid + " completed; activation code " + q.code);
        return q.code;
    }

    private String newQrCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                if (i > 0 && i % 4 == 0) {
                    sb.append('-');
                }
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            String code = sb.toString();
            if (qrCodes.values().stream().noneMatch(q -> q.code.equals(code))) {
                return code;
            }
        }
    }

    synchronized String lastOtp(String email) {
        return lastOtps.get(normalizeEmail(email));
    }

    // =====================================================================================
    // Rate prompts
    // =====================================================================================

    private static JsonObject ratePromptJson(RatePrompt r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("client_id", r.clientId);
        o.add("created_at", iso(r.createdAt));
        o.add("responded_at", iso(r.respondedAt));
        o.addProperty("response_status", r.responseStatus);
        o.addProperty("rating", r.rating);
        o.addProperty("data", r.data);
        return o;
    }

    private RatePrompt pendingPrompt(Account a) {
        return ratePrompts.values().stream().filter(r -> r.clientId == a.id && r.respondedAt == null)
                .findFirst().orElse(null);
    }

    synchronized JsonObject pendingRatePrompt(Account a) {
        RatePrompt r = pendingPrompt(a);
        if (r == null) {
            throw error(404, "no pending rate prompt");
        }
        return ratePromptJson(r);
    }

    synchronized JsonObject respondRatePrompt(Account a, JsonObject body) {
        Long id = lng(body, "id");
        Long status = lng(body, "response_status");
        Long rating = lng(body, "rating");
        if (status == null) {
            throw error(400, "response_status is required");
        }
        if (rating != null && (rating < 0 || rating > 5)) {
            throw error(400, "rating must be 0 to 5");
        }
        RatePrompt r = id == null ? pendingPrompt(a) : ratePrompts.get(id);
        if (r == null || r.clientId != a.id) {
            throw error(404, "no rate prompt " + (id == null ? "pending" : id));
        }
        if (r.respondedAt != null) {
            throw error(409, "rate prompt already answered");
        }
        r.respondedAt = now();
        r.responseStatus = status.intValue();
        r.rating = rating == null ? null : rating.intValue();
        r.data = str(body, "data");
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }
}
