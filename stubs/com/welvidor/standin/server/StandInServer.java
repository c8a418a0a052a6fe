/*
 * Stand-in for every remote host the app talks to: the open API (.../app/open/open.do?ACID=N), the
 * slots and wheel game servers, the shop (/mall/buyCar), the avatar upload, the web pages it opens
 * (mall, VIP, Yeepay, cards, help, activity pages) and the static file hosts (gift, car and badge
 * png/swf/gif, start-up ad images, the update APK). It listens on 127.0.0.1 only, on an ephemeral
 * port; the app's addresses stay as the code names them and reach it as proxy requests once the
 * JVM's HTTP proxy setting points here (usePropertiesProxy). Replies are computed from the request
 * and the in-memory state seeded from seed.json; charge orders stay unpaid until markPaid.
 */
package com.welvidor.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private final HttpServer server;
    private final ExecutorService executor;
    final State state;
    private final OpenApi api;
    private final Games games;

    private StandInServer(State state) throws IOException {
        this.state = state;
        this.api = new OpenApi(state);
        this.games = new Games(state);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server seeded from seed.json (the classpath copy next to this class, else the file
     * named by the system property standin.seed, else stubs/com/welvidor/standin/server/seed.json
     * under the working directory).
     */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer(new State(State.readSeed()));
            // Started from a daemon thread, so the server's dispatcher thread is a daemon too and
            // never keeps the JVM alive on its own.
            Thread starter = new Thread(s.server::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Points the JVM's HTTP proxy setting at this server, so every http:// request the app makes
     * (HttpURLConnection, xUtils 3, the xUtils 2 stand-in) arrives here, localhost names included.
     */
    public void usePropertiesProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    /**
     * Test hook: pays a charge order (credits its user's gold). False for an unknown or already
     * paid order.
     */
    public boolean markPaid(String orderId) {
        return state.markPaid(orderId);
    }

    /** The id of the newest charge order, or null when none was made. */
    public String lastOrderId() {
        return state.lastOrderId();
    }

    /** The verification code last sent to a mobile number (requests 2170), or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    /**
     * Sends a notice to the room: the stand-in chat relay (stubs/native/rtmpwrapper.c) passes it
     * on to its connection if that is to roomId. The relay's library is loaded by the rooms; until
     * a room has loaded it, there is no connection to pass it to.
     */
    static void relay(String roomId, String notice) {
        try {
            relayToRoom(roomId, notice);
        } catch (UnsatisfiedLinkError e) {
            // no room has loaded the relay
        }
    }

    private static native void relayToRoom(String roomId, String notice);

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
            }
            String path = (uri.getRawPath() == null ? "/" : uri.getRawPath()).replaceAll("/+", "/");
            Req req = new Req(ex.getRequestMethod(), host.toLowerCase(Locale.ROOT), path,
                    uri.getRawQuery(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            Object reply;
            synchronized (state) {
                reply = route(req);
            }
            if (reply instanceof JSONObject) {
                send(ex, "application/json; charset=UTF-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                Placeholders.File f = (Placeholders.File) reply;
                send(ex, f.type, f.bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, "application/json; charset=UTF-8",
                    Json.o("code", "701", "message", "stand-in error: " + e).toString()
                            .getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(Req r) {
        String acid = r.query.get("ACID");
        if (acid != null) {
            return api.handle(Integer.parseInt(acid.trim()), r);
        }
        String p = r.path;
        if (p.endsWith("/yeepay")) {
            return Placeholders.html("Yeepay order " + api.yeepayOrder(r));
        }
        if (r.host.contains("wheel") && (p.startsWith("/user/") || p.startsWith("/prize/"))) {
            return games.wheel(p, r);
        }
        if (p.equals("/user/loadInitData") || p.equals("/userBet/bet") || p.equals("/user/getPrize")
                || p.equals("/user/syncStatus") || p.equals("/user/giftExchange")) {
            return games.fruit(p, r);
        }
        if (p.endsWith("/mall/buyCar")) {
            return api.buyCar(r);
        }
        if (r.method.equals("POST") && p.contains("upload")) {
            return api.upload(r);
        }
        return Placeholders.file(r.host, p, state);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
