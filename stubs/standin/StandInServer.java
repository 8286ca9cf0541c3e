/*
 * Stand-in for the game platform's servers (Mocaa MAPI and SAPI, SSO, maintenance CDN, account pages,
 * AMS, MSG and the game's pay-verify URL). It is not the real service: a small JDK HTTP server on
 * 127.0.0.1 that keeps its state in memory and computes each answer from the request.
 * The code reaches it when the system property welbelor.server is set to its url().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    public final Tokens tokens = new Tokens();
    /** The Mocaa platform's state: accounts, devices, logs, products, banners, maintenance switch ... */
    public final MocaaStore mocaa = new MocaaStore();
    private final HttpServer http;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server listening on " + server.url());
        Thread.currentThread().join();
    }

    /** Starts the server on the given port of 127.0.0.1 (0 picks a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        StandInServer server = new StandInServer(http);
        server.route("/v2/social/", new MsgApi(server));
        server.route("/v1/", new AmsApi(server));
        // Mocaa: MAPI v2 (with the OAuth token endpoint MSG shares) and SAPI, account hosts, SSO, Naver,
        // the SDK's web pages and CDN file, and the game's pay-verify URL
        MocaaApi mocaaApi = new MocaaApi(server);
        server.route("/v2/", mocaaApi);
        server.route("/session/", mocaaApi);
        AccountPages accountPages = new AccountPages(server, mocaaApi);
        server.route("/v2/account/", accountPages);
        server.route("/login/", accountPages);
        server.route("/nidlogin/", accountPages);
        Pages pages = new Pages(server);
        server.route("/page/", pages);
        server.route("/maintenance/", pages);
        server.route("/files/", pages);
        server.route("/pay/", new PayVerify(server));
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Hands every request whose path starts with prefix to handler (the longest prefix wins). */
    public void route(String prefix, HttpHandler handler) {
        http.createContext(prefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    /** The scheme, host and port a request came to, for URLs that point back at this server. */
    public static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Parses a form or query string (a=1&b=2). */
    public static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
