// Stand-in for the app's backend REST API (data/network/ApiService.kt), used by tests and the start
// command only. Plain HTTP on 127.0.0.1; paths are those of ApiService under the base URL "/".
// Calls under v1/user/ need "Authorization: Bearer <access token>" (401 otherwise, so the app's
// TokenRefreshAuthenticator runs). Errors answer {"message": "..."} with a 4xx status.
package com.dralerix.shamvpn.stubs;

import static com.dralerix.shamvpn.stubs.StubHttp.log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

final class ApiServer {

    /** One matched request. */
    static final class Call {
        final BackendState.Account account;
        final Map<String, String> params;
        final Map<String, String> query;
        final String bodyText;

        Call(BackendState.Account account, Map<String, String> params, Map<String, String> query, String bodyText) {
            this.account = account;
            this.params = params;
            this.query = query;
            this.bodyText = bodyText;
        }

        String p(String name) {
            return params.get(name);
        }

        JsonObject body() {
            return StubHttp.jsonObject(bodyText);
        }
    }

    /** Answers a JsonElement (sent as JSON) or a String (sent as plain text). */
    interface Handler {
        Object handle(Call c);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        Map<String, String> match(List<String> segs) {
            if (segs.size() != pattern.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                String p = pattern[i];
                if (p.startsWith("{")) {
                    params.put(p.substring(1, p.length() - 1), segs.get(i));
                } else if (!p.equals(segs.get(i))) {
                    return null;
                }
            }
            return params;
        }
    }

    private final BackendState state;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;

    ApiServer(BackendState s, int port, ExecutorService executor) throws IOException {
        this.state = s;
        // Public calls.
        route("GET", "v1/app/{type}", false, c -> s.application(c.p("type")));
        route("GET", "v1/gateways", false, c -> s.gateways());
        route("POST", "v1/register", false, c -> s.register(c.body()));
        route("POST", "v1/password", false, c -> s.passwordChange(c.body()));
        route("POST", "v1/otp", false, c -> s.verifyOtp(c.body()));
        route("POST", "v1/login", false, c -> s.login(c.body()));
        route("POST", "v1/refresh", false, c -> s.refresh(c.body()));
        route("GET", "v1/social", false, c -> s.social());
        route("GET", "v1/plans", false, c -> s.plans());
        // The page behind a Paymera checkout_url; opening it pays nothing.
        route("GET", "checkout/{uuid}", false, c -> {
            String page = s.checkoutPage(c.p("uuid"));
            if (page == null) {
                throw StubHttp.error(404, "no payment " + c.p("uuid"));
            }
            return page;
        });

        // Signed-in calls.
        route("POST", "v1/user/device/upsert", true, c -> s.upsertDevice(c.account, c.body()));
        route("POST", "v1/user/device/refresh", true, c -> s.refreshDevice(c.account, c.body()));
        route("GET", "v1/user/device/mine", true, c -> s.myDevices(c.account));
        route("GET", "v1/user/subscription/active", true, c -> s.activeSubscriptions(c.account));
        route("POST", "v1/user/subscription/qr/activate/{code}", true, c -> s.activateQr(c.account, c.p("code")));
        route("GET", "v1/user/subscription/qr/mine", true, c -> s.myQrCodes(c.account, c.query));
        route("GET", "v1/user/notification/filter", true, c -> s.filterNotifications(c.account, c.query));
        route("PATCH", "v1/user/notification/{id}/read", true, c -> s.readNotification(c.account, c.p("id"), c.body()));
        route("GET", "v1/user/broadcast/filter", true, c -> s.filterBroadcasts(c.account, c.query));
        route("GET", "v1/user/broadcast/unread-timeline", true, c -> s.unreadBroadcastTimeline(c.account, c.query));
        route("POST", "v1/user/broadcast-junction", true, c -> s.broadcastJunction(c.account, c.body()));
        route("GET", "v1/user/server/wg/countries", true, c -> s.countries());
        route("GET", "v1/user/server/wg/country/{country}", true, c -> s.serversByCountry(c.p("country"), c.query));
        route("POST", "v1/user/invoice/create", true, c -> s.createInvoice(c.account, c.body()));
        route("GET", "v1/user/invoice/mine", true, c -> s.myInvoices(c.account, c.query));
        route("POST", "v1/user/mtn/{inv}/initiate", true,
                c -> s.initiatePayment(c.account, BackendState.GATEWAY_MTN, c.p("inv"), c.body()));
        route("POST", "v1/user/mtn/{inv}/confirm", true,
                c -> s.confirmPayment(c.account, BackendState.GATEWAY_MTN, c.p("inv"), c.body()));
        route("POST", "v1/user/syriatel/{inv}/initiate", true,
                c -> s.initiatePayment(c.account, BackendState.GATEWAY_SYRIATEL, c.p("inv"), c.body()));
        route("POST", "v1/user/syriatel/{inv}/confirm", true,
                c -> s.confirmPayment(c.account, BackendState.GATEWAY_SYRIATEL, c.p("inv"), c.body()));
        route("POST", "v1/user/paymera/{inv}/initiate", true,
                c -> s.initiatePayment(c.account, BackendState.GATEWAY_PAYMERA, c.p("inv"), c.body()));
        route("GET", "v1/user/paymera/{inv}/status", true, c -> s.paymeraStatus(c.account, c.p("inv")));
        route("GET", "v1/user/rate-prompt/pending", true, c -> s.pendingRatePrompt(c.account));
        route("POST", "v1/user/rate-prompt/respond", true, c -> s.respondRatePrompt(c.account, c.body()));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    private void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String shown = method + " " + ex.getRequestURI();
        int status = 500;
        try {
            List<String> segs = StubHttp.pathSegments(ex);
            Route found = null;
            Map<String, String> params = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Map<String, String> m = r.match(segs);
                if (m != null) {
                    pathKnown = true;
                    if (r.method.equals(method)) {
                        found = r;
                        params = m;
                        break;
                    }
                }
            }
            if (found == null) {
                throw StubHttp.error(pathKnown ? 405 : 404, pathKnown ? "method not allowed" : "not found");
            }
            BackendState.Account account = found.auth
                    ? state.authenticate(ex.getRequestHeaders().getFirst("Authorization"))
                    : null;
            String body = StubHttp.readBody(ex);
            Object result = found.handler.handle(new Call(account, params, StubHttp.query(ex), body));
            status = 200;
            if (result instanceof String) {
                StubHttp.sendText(ex, status, (String) result);
            } else {
                StubHttp.send(ex, status, (JsonElement) result);
            }
        } catch (StubHttp.ApiError e) {
            status = e.status;
            if (status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            }
            StubHttp.send(ex, status, e.body);
        } catch (RuntimeException e) {
            log("error in " + shown + ": " + e);
            e.printStackTrace(System.out);
            StubHttp.send(ex, status, StubHttp.message("internal error: " + e.getMessage()));
        } finally {
            ex.close();
            log(shown + " -> " + status);
        }
    }
}
