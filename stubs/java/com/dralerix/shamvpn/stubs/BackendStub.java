// Stand-in for the app's backend (REST API) and for the VPN node's config server, used by tests
// and the start command only. Entry point: start() in a test, main() to run it alone.
//
// Settings (system properties, all optional):
//   stub.backend.port   REST API port (default 0 = any free port); base URL http://localhost:<port>/
//   stub.node.port      VPN node config port, HTTPS (default 0 = any free port); served as cfg_port
//   stub.tls.keystore   PKCS12 keystore of the node's certificate, alias "node" (default target/stubs/node-tls.p12)
//   stub.tls.password   its password (default changeit)
//   stub.server.ip      ip of every served server (default 127.0.0.1)
//   stub.server.domain  domain_name of every served server, also the WireGuard Endpoint host (default localhost)
//   stub.node.wg.port   wg_port of every served server (default 51820)
//   stub.node.hmac      hmac secret of every served server (default stub-node-hmac-secret)
//   stub.node.id        server_id answered by the node (default 1)
//   stub.token.ttl      access token lifetime in seconds (default 900), read at each login/refresh
//   stub.refresh.ttl    refresh token lifetime in seconds (default 2592000)
//   stub.app.build      build answered by v1/app/{type} (default 2)
//   stub.app.min_build  min_build answered by v1/app/{type} (default 1)
package com.dralerix.shamvpn.stubs;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The backend stand-in. One per JVM: start() starts it once and afterwards returns the same one,
 * also when called from another class loader (for example another Robolectric sandbox), because
 * the running instance is registered with the platform MBean server and reached through it.
 */
public final class BackendStub {

    /** What a test can do; also the JMX interface through which other class loaders reach it. */
    public interface Control {
        String baseUrl();

        String lastOtp(String email);

        String markPaid(String invoiceUuid);

        void restartNode();

        void setAppBuild(int build, int minBuild);
    }

    private static final String MBEAN_NAME = "com.dralerix.shamvpn.stubs:type=BackendStub";
    private static BackendStub instance;

    private final Control control;

    private BackendStub(Control control) {
        this.control = control;
    }

    /**
     * Starts the VPN node stand-in (HTTPS) and then the REST API (HTTP) on 127.0.0.1, once per
     * JVM, and returns the running stand-in.
     */
    public static synchronized BackendStub start() {
        if (instance != null) {
            return instance;
        }
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN_NAME);
            synchronized (mbs) {
                if (mbs.isRegistered(name)) {
                    instance = new BackendStub(JMX.newMBeanProxy(mbs, name, Control.class));
                } else {
                    Running running = new Running();
                    mbs.registerMBean(new StandardMBean(running, Control.class), name);
                    instance = new BackendStub(running);
                }
            }
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the backend stand-in: " + e, e);
        }
    }

    /** The app's Retrofit base URL, "http://localhost:<port>/". */
    public String baseUrl() {
        return control.baseUrl();
    }

    /** The last OTP "mailed" to this address (sign-up or password reset), or null. */
    public String lastOtp(String email) {
        return control.lastOtp(email);
    }

    /**
     * The only way a payment becomes paid: the latest started payment of the invoice with this uuid
     * (or the payment with this uuid) is paid, the invoice completed and an activation QR code made.
     * Returns that code. Throws if no payment was started or the invoice expired.
     */
    public String markPaid(String invoiceUuid) {
        return control.markPaid(invoiceUuid);
    }

    /** Restarts the VPN node: new start_time, new server key, new per-device configs. */
    public void restartNode() {
        control.restartNode();
    }

    /** Sets build and min_build answered by v1/app/{type} (update prompt). */
    public void setAppBuild(int build, int minBuild) {
        control.setAppBuild(build, minBuild);
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        BackendStub stub = start();
        System.out.println("[backend stand-in] base URL " + stub.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- settings ----

    static String setting(String name, String defaultValue) {
        String v = System.getProperty(name);
        return v == null || v.isBlank() ? defaultValue : v.trim();
    }

    static long longSetting(String name, long defaultValue) {
        String v = setting(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("system property " + name + " must be a number: " + v);
        }
    }

    static int intSetting(String name, int defaultValue) {
        return (int) longSetting(name, defaultValue);
    }

    /** The running servers of this JVM. */
    private static final class Running implements Control {
        private final BackendState state;
        private final NodeServer node;
        private final ApiServer api;
        private final String baseUrl;

        Running() throws IOException {
            AtomicInteger threads = new AtomicInteger();
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in-" + threads.incrementAndGet());
                t.setDaemon(true);
                return t;
            });
            String domain = setting("stub.server.domain", "localhost");
            int wgPort = intSetting("stub.node.wg.port", 51820);
            String hmac = setting("stub.node.hmac", "stub-node-hmac-secret");
            state = new BackendState(setting("stub.server.ip", "127.0.0.1"), domain, wgPort, hmac);
            node = new NodeServer(state, intSetting("stub.node.port", 0), setting("stub.node.id", "1"), hmac,
                    domain, wgPort, executor);
            state.setNodePort(node.port());
            try {
                api = new ApiServer(state, intSetting("stub.backend.port", 0), executor);
            } catch (IOException | RuntimeException e) {
                node.stop();
                executor.shutdownNow();
                throw e;
            }
            baseUrl = "http://localhost:" + api.port() + "/";
            state.setBaseUrl(baseUrl);
            StubHttp.log("REST API stand-in on " + baseUrl);
        }

        @Override
        public String baseUrl() {
            return baseUrl;
        }

        @Override
        public String lastOtp(String email) {
            return state.lastOtp(email);
        }

        @Override
        public String markPaid(String invoiceUuid) {
            return state.markPaid(invoiceUuid);
        }

        @Override
        public void restartNode() {
            node.restart();
        }

        @Override
        public void setAppBuild(int build, int minBuild) {
            state.setAppBuild(build, minBuild);
        }
    }
}
