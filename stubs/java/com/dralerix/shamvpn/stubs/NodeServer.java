// Stand-in for the VPN node's config server, used by tests and the start command only.
// HTTPS on 127.0.0.1 with the certificate from the keystore in stub.tls.keystore (the run's JVM
// trusts it through javax.net.ssl.trustStore). It serves the two calls of services/MyVpnService:
//   GET  /vpn/v1/public/server_info -> {"success":true,"server_id":"<id>","start_time":"<ISO instant>"}
//   POST /vpn/v1/public/config      -> {"success":true,"client_config":"<standard Base64 of the config text>"}
//                                      or {"success":false,"message":"..."}
package com.dralerix.shamvpn.stubs;

import static com.dralerix.shamvpn.stubs.StubHttp.log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class NodeServer {
    private static final long MAX_CLOCK_SKEW_SECONDS = 300;

    /** One device's WireGuard client settings, kept until the node restarts. */
    private static final class DeviceConfig {
        String privateKey;
        String address;
    }

    private final BackendState state;
    private final String serverId;
    private final String hmacSecret;
    private final String endpointHost;
    private final int wgPort;
    private final HttpsServer server;

    private Instant startTime;
    private String serverPublicKey;
    private final Map<String, DeviceConfig> configs = new HashMap<>();
    private final Map<String, Long> usedNonces = new HashMap<>();
    private int nextHost;

    NodeServer(BackendState state, int port, String serverId, String hmacSecret, String endpointHost, int wgPort,
               ExecutorService executor) throws IOException {
        this.state = state;
        this.serverId = serverId;
        this.hmacSecret = hmacSecret;
        this.endpointHost = endpointHost;
        this.wgPort = wgPort;
        SSLContext tls = sslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        restart();
        server.start();
        log("VPN node stand-in on https://127.0.0.1:" + port() + "/vpn/v1/public/ (server_id " + serverId + ")");
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws IOException {
        String path = BackendStub.setting("stub.tls.keystore", "target/stubs/node-tls.p12");
        char[] password = BackendStub.setting("stub.tls.password", "changeit").toCharArray();
        Path file = Paths.get(path);
        if (!Files.isRegularFile(file)) {
            throw new IOException("VPN node stand-in: no TLS keystore at " + file.toAbsolutePath()
                    + " (set stub.tls.keystore, or create it: keytool -genkeypair -alias node -keyalg RSA"
                    + " -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1"
                    + " -storetype PKCS12 -keystore " + path + " -storepass changeit -keypass changeit)");
        }
        try (InputStream in = new FileInputStream(file.toFile())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("VPN node stand-in: cannot load TLS keystore " + file.toAbsolutePath(), e);
        }
    }

    /**
     * (Re)starts the node: a new start_time (always later than the previous one), a new server key
     * pair, and every device gets new keys and a new address on its next config request.
     */
    synchronized void restart() {
        Instant now = StubHttp.now();
        startTime = startTime != null && !now.isAfter(startTime) ? startTime.plusSeconds(1) : now;
        serverPublicKey = generateKeys()[1];
        configs.clear();
        usedNonces.clear();
        nextHost = 2;
        log("VPN node stand-in start_time " + startTime);
    }

    /**
     * A new X25519 key pair as WireGuard writes keys: {private, public}, each the standard Base64 of
     * the raw 32 bytes. The raw key is the tail of the JDK encodings (PKCS#8 private: 48 bytes,
     * X.509 public: 44 bytes); the private scalar is clamped as WireGuard does.
     */
    private static String[] generateKeys() {
        try {
            KeyPair kp = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] priv = tail32(kp.getPrivate().getEncoded(), 48);
            byte[] pub = tail32(kp.getPublic().getEncoded(), 44);
            priv[0] &= (byte) 248;
            priv[31] &= (byte) 127;
            priv[31] |= (byte) 64;
            Base64.Encoder b64 = Base64.getEncoder();
            return new String[] {b64.encodeToString(priv), b64.encodeToString(pub)};
        } catch (Exception e) {
            throw new IllegalStateException("cannot make X25519 keys", e);
        }
    }

    private static byte[] tail32(byte[] encoded, int expectedLength) {
        if (encoded.length != expectedLength) {
            throw new IllegalStateException("unexpected X25519 key encoding of " + encoded.length + " bytes");
        }
        return Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/vpn/v1/public/server_info")) {
                if (!method.equals("GET")) {
                    StubHttp.send(ex, 405, failure("use GET"));
                    return;
                }
                StubHttp.send(ex, 200, serverInfo());
            } else if (path.equals("/vpn/v1/public/config")) {
                if (!method.equals("POST")) {
                    StubHttp.send(ex, 405, failure("use POST"));
                    return;
                }
                JsonObject body;
                try {
                    body = StubHttp.jsonObject(StubHttp.readBody(ex));
                } catch (StubHttp.ApiError e) {
                    StubHttp.send(ex, 400, failure(e.getMessage()));
                    return;
                }
                StubHttp.send(ex, 200, config(body));
            } else {
                StubHttp.send(ex, 404, failure("not found"));
            }
        } catch (RuntimeException e) {
            log("node error: " + e);
            StubHttp.send(ex, 500, failure("internal error: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private synchronized JsonObject serverInfo() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("server_id", serverId);
        o.addProperty("start_time", startTime.toString());
        return o;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private String hmacHex(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sig) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JsonObject config(JsonObject body) {
        String clientId = text(body, "client_id");
        String deviceUuid = text(body, "device_uuid");
        String timestamp = text(body, "timestamp");
        String nonce = text(body, "nonce");
        String signature = text(body, "signature");
        if (clientId == null || deviceUuid == null || timestamp == null || nonce == null || signature == null) {
            return failure("client_id, device_uuid, timestamp, nonce and signature are required");
        }
        // The signature is HMAC-SHA256 over client_id|device_uuid|timestamp|nonce with the server's
        // hmac secret, as lowercase hex (utils/HmacUtils).
        String expected = hmacHex(clientId + "|" + deviceUuid + "|" + timestamp + "|" + nonce);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                signature.toLowerCase().getBytes(StandardCharsets.US_ASCII))) {
            return failure("invalid signature");
        }
        long ts;
        try {
            ts = Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            return failure("timestamp must be seconds since the epoch");
        }
        long nowSec = StubHttp.nowMillis() / 1000;
        if (Math.abs(nowSec - ts) > MAX_CLOCK_SKEW_SECONDS) {
            return failure("timestamp too far from the node's clock");
        }
        for (Iterator<Long> it = usedNonces.values().iterator(); it.hasNext(); ) {
            if (it.next() < nowSec - 2 * MAX_CLOCK_SKEW_SECONDS) {
                it.remove();
            }
        }
        if (usedNonces.putIfAbsent(nonce, nowSec) != null) {
            return failure("nonce already used");
        }
        if (!state.deviceBelongsTo(clientId, deviceUuid)) {
            return failure("device is not registered for this client");
        }
        DeviceConfig c = configs.get(deviceUuid);
        if (c == null) {
            if (nextHost > 254) {
                return failure("no free address on this node");
            }
            c = new DeviceConfig();
            c.privateKey = generateKeys()[0];
            c.address = "10.8.0." + nextHost++ + "/32";
            configs.put(deviceUuid, c);
            log("VPN node stand-in: new config for device " + deviceUuid + " (client " + clientId + "), " + c.address);
        }
        String configText = "[Interface]\n"
                + "PrivateKey = " + c.privateKey + "\n"
                + "Address = " + c.address + "\n"
                + "DNS = 1.1.1.1\n"
                + "\n"
                + "[Peer]\n"
                + "PublicKey = " + serverPublicKey + "\n"
                + "AllowedIPs = 0.0.0.0/0\n"
                + "Endpoint = " + endpointHost + ":" + wgPort + "\n";
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        // Encoding: client_config is the standard Base64 (java.util.Base64.getEncoder(), with
        // padding) of the wg-quick config text in UTF-8. The app's MyVpnService.connectWireGuard
        // decodes it the same way before com.wireguard.config.Config.parse.
        o.addProperty("client_config", Base64.getEncoder().encodeToString(configText.getBytes(StandardCharsets.UTF_8)));
        return o;
    }
}
