/*
 * Part of the stand-in server (see StandInServer): the account hosts the SDK signs in through.
 * - Apple and Nintendo (AuthForApple, AuthForNintendo): GET {account}/appleid/Authorize and
 *   nintendo/Authorize serve a sign-in page; its links go to .../signin (a test identity) or
 *   .../cancel, which redirect to the returnUrl with ?code=<JSON the provider reads>; POST .../me
 *   (Mocaa codec) answers for a stored id token.
 * - Welbelor member accounts (Welbelor*AuthProvider): GET welbelor/Authorize → page → redirect to
 *   redirect_uri?code=..&state=..; POST welbelor/token exchanges the code (form, plain JSON back);
 *   welbelor/me answers for the bearer token.
 * - SSO POST /login/MobileOauth: the Welbelor access token in Authorization → Set-Cookie.
 * - Naver profile POST /nidlogin/nid/getUserProfile.xml: XML computed from the bearer token.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

import standin.MocaaStore.Identity;

public final class AccountPages implements HttpHandler {
    /** Partners whose tokens this server issues, so /user/login can check them. */
    static final Set<String> ISSUING_PARTNERS = Set.of("PTN001", "PTN008", "PTN012", "PTN013", "PTN014", "PTN015");
    static final String PGS_CLIENT_ID = "100200300400-standin.apps.example";
    /** /contents/start section, client id, client secret, partner code. */
    static final String[][] WELBELOR_CLIENTS = {
            {"welbelor_kr_auth", "standin-welbelor-kr", "standin-welbelor-kr-secret", "PTN001"},
            {"welbelor_global_auth", "standin-welbelor-global", "standin-welbelor-global-secret", "PTN008"},
            {"welbelor_jp_auth", "standin-welbelor-jp", "standin-welbelor-jp-secret", "PTN012"}};
    /** The scheme CustomTabsActivity answers to. */
    static final String WELBELOR_CALLBACK = "com.welbelor.mocaa.customtabs://oauth";

    private final MocaaStore store;
    private final MocaaApi api;

    public AccountPages(StandInServer server, MocaaApi api) {
        this.store = server.mocaa;
        this.api = api;
        for (String[] client : WELBELOR_CLIENTS) {
            store.clients.put(client[1], client[2]);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String lower = path.toLowerCase();
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        if (lower.equals("/login/mobileoauth")) {
            sso(exchange);
        } else if (lower.startsWith("/nidlogin/")) {
            naver(exchange);
        } else if (lower.startsWith("/v2/account/appleid/") || lower.startsWith("/v2/account/nintendo/")) {
            boolean apple = lower.startsWith("/v2/account/appleid/");
            String action = lower.substring(lower.lastIndexOf('/') + 1);
            if (action.equals("me")) {
                api.serve(exchange, c -> me(c, apple));
            } else if (action.equals("authorize")) {
                signInPage(exchange, apple ? "Apple" : "Nintendo", path.substring(0, path.lastIndexOf('/')), query);
            } else if (action.equals("signin") || action.equals("cancel")) {
                appleOrNintendoResult(exchange, apple, action.equals("signin"), query);
            } else {
                notFound(exchange);
            }
        } else if (lower.startsWith("/v2/account/welbelor/")) {
            String action = lower.substring(lower.lastIndexOf('/') + 1);
            switch (action) {
                case "authorize": welbelorPage(exchange, query); break;
                case "signin": case "cancel": welbelorResult(exchange, action.equals("signin"), query); break;
                case "token": welbelorToken(exchange); break;
                case "me": welbelorMe(exchange); break;
                default: notFound(exchange);
            }
        } else {
            notFound(exchange);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StandInServer.log(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + ": 404");
        StandInServer.send(exchange, 404, "text/plain", "not found");
    }

    private static void redirect(HttpExchange exchange, String location, String summary) throws IOException {
        StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": 302 " + summary);
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    /** A stable user id for a test identity name, e.g. "apple" + "tester1" → "apple.0f3a…". */
    static String userId(String prefix, String name) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((prefix + ":" + name).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", d[i] & 0xff));
            }
            return prefix + "." + hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String cleanName(String name) {
        String clean = name == null ? "" : name.replaceAll("[^A-Za-z0-9_.-]", "");
        return clean.isEmpty() ? "tester1" : clean;
    }

    // ---- Apple and Nintendo ----

    private void signInPage(HttpExchange exchange, String provider, String base, Map<String, String> query) throws IOException {
        String returnUrl = query.getOrDefault("returnUrl", "");
        String state = query.getOrDefault("state", "");
        if (returnUrl.isEmpty() || query.getOrDefault("serviceCode", "").isEmpty()) {
            StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": 400 without returnUrl or serviceCode");
            StandInServer.send(exchange, 400, "text/html", Pages.html(provider + " sign-in", "<p>returnUrl and serviceCode are required.</p>"));
            return;
        }
        String keep = "&returnUrl=" + enc(returnUrl) + "&state=" + enc(state) + "&partnerCode=" + enc(query.getOrDefault("partnerCode", ""));
        StringBuilder body = new StringBuilder("<p>Sign in to " + provider + " for service " + Pages.esc(query.get("serviceCode")) + ".</p>\n");
        for (String name : new String[] {"tester1", "tester2"}) {
            body.append(Pages.link("signin-" + name, base + "/signin?user=" + name + keep, "Sign in as " + name)).append('\n');
        }
        body.append(Pages.link("cancel", base + "/cancel?" + keep.substring(1), "Cancel")).append('\n');
        body.append("<form id=\"signin\" method=\"get\" action=\"" + base + "/signin\"><input name=\"user\" value=\"tester1\">"
                + hidden("returnUrl", returnUrl) + hidden("state", state) + hidden("partnerCode", query.getOrDefault("partnerCode", ""))
                + "<button type=\"submit\">Sign in</button></form>");
        StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": " + provider + " sign-in page, state " + state);
        StandInServer.send(exchange, 200, "text/html", Pages.html(provider + " sign-in", body.toString()));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Pages.esc(value) + "\">";
    }

    /** Redirects to returnUrl?code=<JSON>; the code is encoded twice, as the SDK decodes the URL before reading it. */
    private void appleOrNintendoResult(HttpExchange exchange, boolean apple, boolean signIn, Map<String, String> query) throws IOException {
        String returnUrl = query.getOrDefault("returnUrl", "");
        if (returnUrl.isEmpty()) {
            StandInServer.send(exchange, 400, "text/plain", "returnUrl is required");
            return;
        }
        JsonObject code = new JsonObject();
        String summary;
        if (signIn) {
            String partner = apple ? "PTN015" : ("PTN013".equals(query.get("partnerCode")) ? "PTN013" : "PTN014");
            String name = cleanName(query.get("user"));
            Identity identity = store.issueIdentity(partner, userId(apple ? "apple" : "nintendo", name), name + "@" + (apple ? "apple" : "nintendo") + ".example", name);
            code.addProperty("return_code", MocaaStore.OK);
            code.addProperty("id", identity.userId);
            code.addProperty("id_token", identity.idToken);
            code.addProperty("access_token", identity.accessToken);
            code.addProperty("refresh_token", identity.refreshToken);
            code.addProperty("expires_in", store.tokenSeconds);
            summary = (apple ? "Apple" : "Nintendo") + " identity " + identity.userId + " (" + name + ")";
        } else {
            code.addProperty("return_code", apple ? MocaaStore.USER_CANCEL_APPLE_LOGIN : MocaaStore.INVALID_PARTNER);
            summary = "sign-in cancelled";
        }
        redirect(exchange, returnUrl + "?code=" + enc(enc(code.toString())) + "&state=" + enc(query.getOrDefault("state", "")), summary);
    }

    private JsonObject me(MocaaApi.Call c, boolean apple) {
        Identity identity = store.identity(MocaaApi.s(c.body, "id_token"));
        String partner = MocaaApi.s(c.body, "partner_code");
        boolean match = identity != null && identity.partnerCode.equals(partner) && (apple == "PTN015".equals(partner));
        if (!match) {
            c.note((apple ? "Apple" : "Nintendo") + " id token unknown or expired");
            return MocaaApi.answer(MocaaStore.INVALID_PARTNER);
        }
        JsonObject r = MocaaApi.answer(MocaaStore.OK);
        r.addProperty("id", identity.userId);
        r.addProperty("id_token", identity.idToken);
        r.addProperty("access_token", identity.accessToken);
        r.addProperty("refresh_token", identity.refreshToken);
        r.addProperty("expires_in", Math.max(0, (identity.expiresAt - System.currentTimeMillis()) / 1000));
        c.note((apple ? "Apple" : "Nintendo") + " identity " + identity.userId);
        return r;
    }

    // ---- Welbelor member accounts (OAuth authorization code) ----

    private static String[] welbelorClient(String clientId) {
        for (String[] client : WELBELOR_CLIENTS) {
            if (client[1].equals(clientId)) {
                return client;
            }
        }
        return null;
    }

    private void welbelorPage(HttpExchange exchange, Map<String, String> query) throws IOException {
        String clientId = query.getOrDefault("client_id", "");
        String redirectUri = query.getOrDefault("redirect_uri", "");
        String state = query.getOrDefault("state", "");
        String path = exchange.getRequestURI().getPath();
        String base = path.substring(0, path.lastIndexOf('/'));
        if (redirectUri.isEmpty() || clientId.isEmpty()) {
            StandInServer.log("GET " + path + ": 400 without client_id or redirect_uri");
            StandInServer.send(exchange, 400, "text/html", Pages.html("Welbelor sign-in", "<p>client_id and redirect_uri are required.</p>"));
            return;
        }
        String keep = "&client_id=" + enc(clientId) + "&redirect_uri=" + enc(redirectUri) + "&state=" + enc(state);
        StringBuilder body = new StringBuilder("<p>Sign in with your Welbelor member account.</p>\n");
        for (String name : new String[] {"member1", "member2"}) {
            body.append(Pages.link("signin-" + name, base + "/signin?user=" + name + keep, "Sign in as " + name)).append('\n');
        }
        body.append(Pages.link("cancel", base + "/cancel?" + keep.substring(1), "Cancel")).append('\n');
        body.append("<form id=\"signin\" method=\"get\" action=\"" + base + "/signin\"><input name=\"user\" value=\"member1\">"
                + hidden("client_id", clientId) + hidden("redirect_uri", redirectUri) + hidden("state", state)
                + "<button type=\"submit\">Sign in</button></form>");
        StandInServer.log("GET " + path + ": Welbelor sign-in page for client " + clientId);
        StandInServer.send(exchange, 200, "text/html", Pages.html("Welbelor sign-in", body.toString()));
    }

    private void welbelorResult(HttpExchange exchange, boolean signIn, Map<String, String> query) throws IOException {
        String redirectUri = query.getOrDefault("redirect_uri", "");
        String[] client = welbelorClient(query.get("client_id"));
        if (redirectUri.isEmpty() || client == null) {
            StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": 400 unknown client " + query.get("client_id"));
            StandInServer.send(exchange, 400, "text/plain", "unknown client or no redirect_uri");
            return;
        }
        String sep = redirectUri.contains("?") ? "&" : "?";
        String state = "&state=" + enc(query.getOrDefault("state", ""));
        if (!signIn) {
            redirect(exchange, redirectUri + sep + "error=access_denied" + state, "Welbelor sign-in cancelled");
            return;
        }
        String name = cleanName(query.get("user"));
        Identity identity = store.issueIdentity(client[3], userId("welbelor", name), name + "@welbelor.example", name);
        String code = MocaaStore.randomHex(12);
        store.authCodes.put(code, identity);
        redirect(exchange, redirectUri + sep + "code=" + code + state, "Welbelor member " + identity.userId + " (" + name + "), code " + code);
    }

    private void welbelorToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        String[] client = welbelorClient(form.get("client_id"));
        String path = exchange.getRequestURI().getPath();
        if (client == null || !client[2].equals(form.get("client_secret"))) {
            StandInServer.log("POST " + path + ": 401 client " + form.get("client_id"));
            StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        Identity identity = null;
        if ("authorization_code".equals(form.get("grant_type"))) {
            identity = form.get("code") == null ? null : store.authCodes.remove(form.get("code"));
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            for (Identity i : store.identities.values()) {
                if (i.refreshToken.equals(form.get("refresh_token"))) {
                    identity = store.issueIdentity(i.partnerCode, i.userId, i.email, i.name);
                    break;
                }
            }
        }
        if (identity == null || !identity.partnerCode.equals(client[3])) {
            StandInServer.log("POST " + path + ": 400 invalid_grant (" + form.get("grant_type") + ")");
            StandInServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("access_token", identity.accessToken);
        r.addProperty("refresh_token", identity.refreshToken);
        r.addProperty("token_type", "bearer");
        r.addProperty("expires_in", store.tokenSeconds);
        r.addProperty("user_id", identity.userId);
        r.addProperty("email", identity.email);
        r.addProperty("nickname", identity.name);
        StandInServer.log("POST " + path + ": Welbelor token for " + identity.userId);
        StandInServer.send(exchange, 200, "application/json", r.toString());
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            return null;
        }
        return authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
    }

    private void welbelorMe(HttpExchange exchange) throws IOException {
        Identity identity = store.identity(bearer(exchange));
        StandInServer.body(exchange);
        String path = exchange.getRequestURI().getPath();
        if (identity == null || !Set.of("PTN001", "PTN008", "PTN012").contains(identity.partnerCode)) {
            StandInServer.log(exchange.getRequestMethod() + " " + path + ": 401 unknown member token");
            StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        JsonObject r = MocaaApi.answer(MocaaStore.OK);
        r.addProperty("id", identity.userId);
        r.addProperty("email", identity.email);
        r.addProperty("nickname", identity.name);
        StandInServer.log(exchange.getRequestMethod() + " " + path + ": member " + identity.userId);
        StandInServer.send(exchange, 200, "application/json", r.toString());
    }

    // ---- SSO and Naver ----

    private void sso(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        Identity identity = store.identity(bearer(exchange));
        if (identity == null || !"PRC001".equals(form.get("providerCode"))) {
            StandInServer.log("POST /login/MobileOauth: 401 (" + (identity == null ? "unknown member token" : "providerCode " + form.get("providerCode")) + ")");
            StandInServer.send(exchange, 401, "application/json", "{\"result\":\"fail\"}");
            return;
        }
        String session = MocaaStore.randomHex(16);
        store.ssoSessions.put(session, identity);
        exchange.getResponseHeaders().add("Set-Cookie", "WSSO=" + session + "; Path=/");
        StandInServer.log("POST /login/MobileOauth: SSO session for member " + identity.userId);
        StandInServer.send(exchange, 200, "application/json", "{\"result\":\"success\",\"member_id\":\"" + identity.userId + "\"}");
    }

    private void naver(HttpExchange exchange) throws IOException {
        StandInServer.body(exchange);
        String token = bearer(exchange);
        String xml;
        if (token == null || token.isEmpty()) {
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result><resultcode>024</resultcode>"
                    + "<message>Authentication failed</message></result></data>";
            StandInServer.log("POST " + exchange.getRequestURI().getPath() + ": no bearer token");
            StandInServer.send(exchange, 401, "text/xml", xml);
            return;
        }
        String id = userId("naver", token).substring("naver.".length());
        String nickname = "naver_" + id.substring(0, 6);
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result><resultcode>00</resultcode><message>success</message></result>"
                + "<response><email>" + nickname + "@naver.example</email><nickname>" + nickname + "</nickname>"
                + "<enc_id>" + id + "</enc_id><id>" + id + "</id></response></data>";
        StandInServer.log("POST " + exchange.getRequestURI().getPath() + ": Naver profile " + id);
        StandInServer.send(exchange, 200, "text/xml", xml);
    }
}
