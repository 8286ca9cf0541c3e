/*
 * Part of the stand-in server (see StandInServer): the Mocaa MAPI v2 endpoints (and SAPI /session/on).
 * POST {MAPI}/oauth/token issues client-credentials tokens (plain form in, plain JSON out; MSG uses
 * the same endpoint). Every other call needs "Authorization: Bearer <token>" with a live token
 * (else 401, which the SDK answers by fetching a new token) and carries its JSON body encrypted with
 * the Mocaa codec (key from that token and the UUID header); the answer goes back encrypted the same
 * way. Each answer is computed from the request and MocaaStore.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import standin.MocaaStore.Account;
import standin.MocaaStore.Device;
import standin.MocaaStore.Product;
import standin.MocaaStore.Purchase;

public final class MocaaApi implements HttpHandler {
    private final StandInServer server;
    private final MocaaStore store;
    private final Map<String, Function<Call, JsonObject>> endpoints = new LinkedHashMap<>();

    /** One decoded request: its body, its UUID header and a note for the log line. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String path;
        public final String uuid;
        public final JsonObject body;
        String note = "";

        Call(HttpExchange exchange, String path, String uuid, JsonObject body) {
            this.exchange = exchange;
            this.path = path;
            this.uuid = uuid;
            this.body = body;
        }

        /** The scheme and host the client used, for URLs that point back at this server. */
        public String base() {
            return StandInServer.base(exchange);
        }

        public void note(String text) {
            note = text;
        }
    }

    public MocaaApi(StandInServer server) {
        this.server = server;
        this.store = server.mocaa;
        endpoints.put("/contents/start", this::start);
        endpoints.put("/contents/banner", this::banner);
        endpoints.put("/contents/maintenance", this::maintenance);
        endpoints.put("/user/check-exist-gameaccount", this::checkExist);
        endpoints.put("/user/login", this::login);
        endpoints.put("/user/logout", this::logout);
        endpoints.put("/user/disconnect", this::disconnect);
        endpoints.put("/user/disconnect-by-load", this::disconnectByLoad);
        endpoints.put("/user/me", this::me);
        endpoints.put("/user/change-partner", this::changePartner);
        endpoints.put("/user/multi-add-partner", this::addPartner);
        endpoints.put("/user/multi-overwrite-partner", this::overwritePartner);
        endpoints.put("/user/get-added-partner-list", this::partnerList);
        endpoints.put("/user/update-gameaccount-token", this::updateToken);
        endpoints.put("/identification/check-identification", this::checkIdentification);
        endpoints.put("/push/regist-device", this::registDevice);
        endpoints.put("/push/update-device", this::updateDevice);
        endpoints.put("/push/delete-device", this::deleteDevice);
        endpoints.put("/push/regist-tag", this::registTag);
        endpoints.put("/push/delete-tag", this::deleteTag);
        endpoints.put("/push/set-push-notification", this::setPushNotification);
        endpoints.put("/push/get-push-notification", this::getPushNotification);
        endpoints.put("/push/update-push-notification", this::updatePushNotification);
        endpoints.put("/push/open", this::openPush);
        endpoints.put("/log/platform", c -> log(c, "platform", true));
        endpoints.put("/log/game", c -> log(c, "game", true));
        endpoints.put("/log/device", c -> log(c, "device", false));
        endpoints.put("/session/on", c -> log(c, "session", false));
        endpoints.put("/file/upload-from-binary", this::upload);
        endpoints.put("/billing/product", c -> products(c, s(c.body, "store_type")));
        endpoints.put("/billingonline/product", c -> products(c, "thirdparty"));
        endpoints.put("/billingonline/unconsume-list", this::unconsumed);
        endpoints.put("/game/google-play-game-service-sign-in", this::pgsSignIn);
        endpoints.put("/game/google-play-game-service-sign-out", this::pgsSignOut);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/v2/") ? path.substring(3) : path;
        if (name.equals("/oauth/token")) {
            token(exchange);
            return;
        }
        Function<Call, JsonObject> endpoint = endpoints.get(name);
        if (endpoint == null) {
            StandInServer.log(exchange.getRequestMethod() + " " + path + ": 404 no such endpoint");
            StandInServer.send(exchange, 404, "application/json", "{\"error\":\"not_found\"}");
            return;
        }
        serve(exchange, endpoint);
    }

    /**
     * Checks the bearer token, decodes the body (Mocaa codec), runs the endpoint and sends its answer
     * encrypted the same way. Also used by the account pages' "me" calls.
     */
    public void serve(HttpExchange exchange, Function<Call, JsonObject> endpoint) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!server.tokens.valid(authorization)) {
            StandInServer.log("POST " + path + ": 401 (" + (authorization == null ? "no token" : "unknown or expired token") + ")");
            StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        String token = authorization.substring("Bearer ".length()).trim();
        String uuid = exchange.getRequestHeaders().getFirst("UUID");
        String raw = StandInServer.body(exchange).trim();
        JsonObject body;
        try {
            String text = MocaaCodec.decrypt(raw, token, uuid == null ? "" : uuid);
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            StandInServer.log("POST " + path + ": 400 body does not decode with the token and UUID " + uuid);
            StandInServer.send(exchange, 400, "application/json", "{\"error\":\"bad_body\"}");
            return;
        }
        Call call = new Call(exchange, path, uuid, body);
        JsonObject answer = endpoint.apply(call);
        String text = answer.toString();
        StandInServer.log("POST " + path + ": return_code " + answer.get("return_code") + (call.note.isEmpty() ? "" : " (" + call.note + ")"));
        StandInServer.send(exchange, 200, "text/plain", MocaaCodec.encrypt(text, token, uuid == null ? "" : uuid));
    }

    // ---- OAuth ----

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        String clientId = form.getOrDefault("client_id", "");
        String secret = form.getOrDefault("client_secret", "");
        String known = store.clients.get(clientId);
        if (!"client_credentials".equals(form.get("grant_type"))) {
            StandInServer.log("POST /v2/oauth/token: 400 grant_type " + form.get("grant_type"));
            StandInServer.send(exchange, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (clientId.isEmpty() || secret.isEmpty() || (known != null && !known.equals(secret))) {
            StandInServer.log("POST /v2/oauth/token: 401 client " + clientId);
            StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", server.tokens.issue(store.tokenSeconds));
        answer.addProperty("refresh_token", MocaaStore.randomHex(16));
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", store.tokenSeconds);
        answer.addProperty("memo", "");
        StandInServer.log("POST /v2/oauth/token: token for client " + clientId + ", " + store.tokenSeconds + " s");
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }

    // ---- JSON helpers (fields are read leniently: a number may come as a string and the other way round) ----

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String key) {
        try {
            return Integer.parseInt(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key).trim();
        return v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("Y");
    }

    static JsonObject params(JsonObject o) {
        JsonElement e = o.get("params");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject answer(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("return_code", code);
        o.addProperty("memo", code == MocaaStore.OK ? "success" : memo(code));
        return o;
    }

    /** The answer with the game account's number and pin id. */
    static JsonObject answer(int code, Account account) {
        JsonObject r = answer(code);
        r.addProperty("game_account_no", account.no);
        r.addProperty("pin_id", account.pinId);
        return r;
    }

    private static String memo(int code) {
        switch (code) {
            case MocaaStore.INVALID_SERVICE: return "invalid service or missing field";
            case MocaaStore.INVALID_PARTNER: return "invalid partner";
            case MocaaStore.NO_GAMEACCOUNT: return "there is no data of game account";
            case MocaaStore.PARTNER_CHANGE_FAILED: return "game account partner change failed";
            case MocaaStore.PARTNERUSERID_ALREADY_EXISTS: return "partner user id already exists";
            case MocaaStore.MULTI_LOGIN_AVAILABLE_LOAD: return "another game account can be loaded";
            case MocaaStore.MULTI_LOGIN_AVAILABLE_MERGE: return "another game account can be merged";
            case MocaaStore.ANOTHER_PARTNER_ALREADY_EXISTS: return "another partner of this kind already exists";
            case MocaaStore.INVALID_CASH_PRODUCT: return "invalid cash product";
            case MocaaStore.PUSH_REGISTRATION_FAILED: return "push registration failed";
            case MocaaStore.PUSH_DELETE_FAILED: return "push delete failed";
            case MocaaStore.PUSH_CHANGE_FAILED: return "push change failed";
            case MocaaStore.NO_BANNER_IN_PROGRESS: return "no banner in progress";
            default: return "error";
        }
    }

    private boolean badService(Call c) {
        String service = s(c.body, "service_code");
        if (!store.services.contains(service)) {
            c.note("unknown service code '" + service + "'");
            return true;
        }
        return false;
    }

    private Account account(Call c) {
        Account account = store.account(i(c.body, "game_account_no"));
        return account != null && account.serviceCode.equals(s(c.body, "service_code")) ? account : null;
    }

    /** Tokens of the providers whose sign-in pages this server serves must be ones it issued for that user. */
    private boolean badPartnerToken(String partnerCode, String userId, String token) {
        if (MocaaStore.GUEST.equals(partnerCode)) {
            return !userId.equals(token);
        }
        if (AccountPages.ISSUING_PARTNERS.contains(partnerCode)) {
            MocaaStore.Identity identity = store.identity(token);
            return identity == null || !identity.userId.equals(userId);
        }
        return false;
    }

    private int checkPartner(String code, String userId, String token) {
        if (!MocaaStore.PARTNERS.containsKey(code) || userId.isEmpty()) {
            return MocaaStore.INVALID_PARTNER;
        }
        if (token != null && badPartnerToken(code, userId, token)) {
            return MocaaStore.INVALID_PARTNER;
        }
        return MocaaStore.OK;
    }

    private static JsonArray partnerItems(Account account) {
        JsonArray items = new JsonArray();
        synchronized (account.partners) {
            for (Map.Entry<String, String> p : account.partners.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("partner_code", p.getKey());
                item.addProperty("partner_name", MocaaStore.PARTNERS.get(p.getKey()));
                item.addProperty("partner_user_id", p.getValue());
                item.addProperty("email", account.emails.getOrDefault(p.getKey(), ""));
                items.add(item);
            }
        }
        return items;
    }

    // ---- contents ----

    private JsonObject start(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String service = s(c.body, "service_code");
        String base = c.base();
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("log_level", store.logLevel);
        r.addProperty("is_multilogin", store.multiLogin);

        JsonObject url = new JsonObject();
        for (String page : Pages.START_PAGES) {
            url.addProperty(page + "_url", store.noPages.contains(page) ? "" : base + "/page/" + page);
        }
        url.addProperty("shortcut_url", base + "/page/shortcut?from=Game#overlay");
        JsonObject servicePolicy = new JsonObject();
        JsonObject privacyPolicy = new JsonObject();
        for (String lang : new String[] {"en", "ko"}) {
            servicePolicy.addProperty(lang, base + "/page/policy?kind=service&lang=" + lang);
            privacyPolicy.addProperty(lang, base + "/page/policy?kind=privacy&lang=" + lang);
        }
        url.add("service_policy_url", servicePolicy);
        url.add("privacy_policy_url", privacyPolicy);
        url.addProperty("language_code", "en");
        r.add("url", url);

        boolean down = store.maintenance.activeFor(service, c.uuid);
        JsonObject maintenance = new JsonObject();
        maintenance.addProperty("is_open", !down);
        maintenance.addProperty("message", down ? store.maintenance.message : "");
        r.add("maintenance", maintenance);

        JsonObject playStore = new JsonObject();
        playStore.addProperty("version", "BL3");
        r.add("play_store", playStore);
        JsonObject oneStore = new JsonObject();
        oneStore.addProperty("app_id", "standin-onestore-app");
        oneStore.addProperty("public_key", "standin-onestore-key");
        r.add("one_store", oneStore);
        JsonObject pgs = new JsonObject();
        pgs.addProperty("client_id", AccountPages.PGS_CLIENT_ID);
        r.add("google_play_game_service", pgs);
        JsonObject push = new JsonObject();
        push.addProperty("gcm", "100200300400");
        r.add("push_notification", push);
        for (String[] w : AccountPages.WELBELOR_CLIENTS) {
            JsonObject section = new JsonObject();
            section.addProperty("client_id", w[1]);
            section.addProperty("client_secret", w[2]);
            section.addProperty("client_callback_url", AccountPages.WELBELOR_CALLBACK);
            r.add(w[0], section);
        }
        JsonObject naver = new JsonObject();
        naver.addProperty("client_id", "standin-naver-client");
        naver.addProperty("client_secret", "standin-naver-secret");
        naver.addProperty("client_callback_url", "com.welbelor.muorigin.google.UnityPlayerNativeActivity");
        naver.addProperty("client_name", "MU Origin");
        r.add("naver_auth", naver);
        JsonObject line = new JsonObject();
        line.addProperty("client_id", "1600000000");
        r.add("line_auth", line);
        JsonObject twitter = new JsonObject();
        twitter.addProperty("client_id", "standin-twitter-key");
        twitter.addProperty("client_secret", "standin-twitter-secret");
        r.add("twitter_auth", twitter);
        for (String n : new String[] {"nintendo_auth", "nintendo_dev_auth"}) {
            JsonObject nintendo = new JsonObject();
            nintendo.addProperty("client_id", "standin-" + n.replace('_', '-'));
            nintendo.addProperty("client_secret", "standin-" + n.replace('_', '-') + "-secret");
            r.add(n, nintendo);
        }
        c.note(service + ", store " + s(c.body, "store_type") + ", maintenance " + (down ? "on" : "off"));
        return r;
    }

    private JsonObject banner(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        JsonArray items = new JsonArray();
        for (MocaaStore.Banner b : store.banners) {
            if (!b.active) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("banner_id", b.id);
            item.addProperty("banner_code", b.code);
            item.addProperty("banner_type", b.type);
            item.addProperty("banner_name", b.name);
            item.addProperty("content", c.base() + "/page/banner/" + b.id + ("BNT001".equals(b.type) ? ".png" : ""));
            item.addProperty("link", b.link);
            item.addProperty("is_close_checkbox", b.closeCheckbox);
            item.addProperty("priority", b.priority);
            items.add(item);
        }
        JsonObject r = answer(items.size() > 0 ? MocaaStore.OK : MocaaStore.NO_BANNER_IN_PROGRESS);
        r.addProperty("total_count", items.size());
        r.add("items", items);
        c.note(items.size() + " banner(s)");
        return r;
    }

    private JsonObject maintenance(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        boolean down = store.maintenance.activeFor(s(c.body, "service_code"), c.uuid);
        store.maintenance.contentsAnswers.incrementAndGet();
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("is_open", !down);
        r.addProperty("message", down ? store.maintenance.message : "");
        r.addProperty("memo", "");
        c.note("maintenance " + (down ? "on" : "off"));
        return r;
    }

    // ---- users ----

    private JsonObject checkExist(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String code = s(c.body, "partner_code");
        String userId = s(c.body, "partner_user_id");
        int check = checkPartner(code, userId, null);
        if (check != MocaaStore.OK) {
            c.note("partner " + code + " '" + userId + "'");
            return answer(check);
        }
        Account account = store.accountOf(s(c.body, "service_code"), code, userId);
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("is_exist", account != null);
        if (account != null) {
            r.addProperty("game_account_no", account.no);
        }
        c.note(code + " " + userId + (account == null ? " has no account" : " has account " + account.no));
        return r;
    }

    private JsonObject login(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String service = s(c.body, "service_code");
        String code = s(c.body, "partner_code");
        String userId = s(c.body, "partner_user_id");
        int check = checkPartner(code, userId, s(c.body, "partner_user_token"));
        if (check != MocaaStore.OK) {
            c.note("rejected partner " + code + " '" + userId + "'");
            return answer(check);
        }
        JsonObject params = params(c.body);
        Account account = store.accountOf(service, code, userId);
        boolean created = account == null;
        if (created) {
            account = store.createAccount(service, code, userId, s(params, "email"));
        }
        account.lastReqId = MocaaStore.randomHex(8);
        account.lastLoginToken = MocaaStore.randomHex(16);
        account.logins++;
        account.loggedIn = true;
        String uuid = s(params, "uuid");
        Device device = uuid.isEmpty() ? null : store.devices.get(uuid);
        if (device != null) {
            device.gameAccountNo = account.no;
        }
        JsonObject r = answer(MocaaStore.OK, account);
        r.addProperty("req_id", account.lastReqId);
        r.addProperty("login_token", account.lastLoginToken);
        r.addProperty("auth_block", account.authBlock);
        r.addProperty("billing_block", account.billingBlock);
        r.addProperty("is_new", created);
        r.addProperty("partner_code", code);
        r.addProperty("partner_user_id", userId);
        c.note(MocaaStore.PARTNERS.get(code) + " " + userId + " → " + (created ? "new " : "") + "account " + account.no + ", req_id " + account.lastReqId);
        return r;
    }

    private JsonObject logout(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        account.loggedIn = false;
        c.note("account " + account.no + (has(c.body, "is_remain_auth") ? ", is_remain_auth " + s(c.body, "is_remain_auth") : ""));
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("game_account_no", account.no);
        return r;
    }

    private JsonObject disconnect(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        store.deleteAccount(account);
        c.note("account " + account.no + " deleted");
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("game_account_no", account.no);
        return r;
    }

    private JsonObject disconnectByLoad(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        String code = s(c.body, "partner_code");
        String userId = s(c.body, "partner_user_id");
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        if (!userId.equals(account.partners.get(code))) {
            c.note(code + " " + userId + " is not on account " + account.no);
            return answer(MocaaStore.PARTNER_CHANGE_FAILED);
        }
        store.unlink(account, code);
        c.note(code + " " + userId + " left account " + account.no + (store.account(account.no) == null ? " (account deleted)" : ""));
        return answer(MocaaStore.OK);
    }

    private JsonObject me(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        JsonObject r = answer(MocaaStore.OK, account);
        r.addProperty("auth_block", account.authBlock);
        r.addProperty("billing_block", account.billingBlock);
        r.addProperty("is_identification", account.identified);
        r.addProperty("login_count", account.logins);
        r.addProperty("create_date", account.created);
        r.add("partner_list", partnerItems(account));
        c.note("account " + account.no + ", " + account.partners.size() + " partner(s)");
        return r;
    }

    private JsonObject partnerList(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        if (account == null && has(c.body, "partner_code")) {
            account = store.accountOf(s(c.body, "service_code"), s(c.body, "partner_code"), s(c.body, "partner_user_id"));
        }
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        JsonArray items = partnerItems(account);
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("game_account_no", account.no);
        r.addProperty("total_count", items.size());
        r.add("items", items);
        c.note("account " + account.no + ": " + account.partners.keySet());
        return r;
    }

    private JsonObject changePartner(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String service = s(c.body, "service_code");
        String code = s(c.body, "partner_code");
        Account account = store.accountOf(service, code, s(c.body, "partner_user_id"));
        if (account == null) {
            c.note("no account for " + code + " " + s(c.body, "partner_user_id"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        String newCode = s(c.body, "new_partner_code");
        String newUserId = s(c.body, "new_partner_user_id");
        int check = checkPartner(newCode, newUserId, s(c.body, "new_partner_user_token"));
        if (check != MocaaStore.OK) {
            c.note("rejected new partner " + newCode + " '" + newUserId + "'");
            return answer(check);
        }
        Account other = store.accountOf(service, newCode, newUserId);
        if (other != null && other != account) {
            c.note(newCode + " " + newUserId + " already has account " + other.no);
            return answer(MocaaStore.PARTNERUSERID_ALREADY_EXISTS);
        }
        store.link(account, newCode, newUserId, s(params(c.body), "email"));
        if (!newCode.equals(code)) {
            store.unlink(account, code);
        }
        JsonObject r = answer(MocaaStore.OK, account);
        c.note("account " + account.no + ": " + code + " → " + newCode + " " + newUserId);
        return r;
    }

    /** The call's game account when its partner (partner_code, partner_user_id) plays on it, else null. */
    private Account partnersAccount(Call c) {
        Account account = account(c);
        if (account == null || account != store.accountOf(s(c.body, "service_code"), s(c.body, "partner_code"), s(c.body, "partner_user_id"))) {
            c.note("no account " + s(c.body, "game_account_no") + " for " + s(c.body, "partner_code"));
            return null;
        }
        return account;
    }

    private JsonObject addPartner(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String service = s(c.body, "service_code");
        Account account = partnersAccount(c);
        if (account == null) {
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        String addCode = s(c.body, "add_partner_code");
        String addUserId = s(c.body, "add_partner_user_id");
        int check = checkPartner(addCode, addUserId, s(c.body, "add_partner_user_token"));
        if (check != MocaaStore.OK) {
            c.note("rejected partner " + addCode + " '" + addUserId + "'");
            return answer(check);
        }
        Account other = store.accountOf(service, addCode, addUserId);
        JsonObject r;
        if (other != null && other != account) {
            // The added partner already plays on another account: a guest-only account may load it, any other may merge.
            r = answer(account.guestOnly() ? MocaaStore.MULTI_LOGIN_AVAILABLE_LOAD : MocaaStore.MULTI_LOGIN_AVAILABLE_MERGE, other);
            c.note(addCode + " " + addUserId + " is on account " + other.no + (account.guestOnly() ? ": load" : ": merge"));
            return r;
        }
        String present = account.partners.get(addCode);
        if (present != null && !present.equals(addUserId)) {
            c.note("account " + account.no + " already has " + addCode + " " + present);
            return answer(MocaaStore.ANOTHER_PARTNER_ALREADY_EXISTS);
        }
        store.link(account, addCode, addUserId, s(params(c.body), "email"));
        r = answer(MocaaStore.OK, account);
        c.note("account " + account.no + " + " + addCode + " " + addUserId);
        return r;
    }

    private JsonObject overwritePartner(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String service = s(c.body, "service_code");
        Account account = partnersAccount(c);
        if (account == null) {
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        String code = s(c.body, "overwrite_partner_code");
        String userId = s(c.body, "overwrite_partner_user_id");
        int check = checkPartner(code, userId, s(c.body, "overwrite_partner_user_token"));
        if (check != MocaaStore.OK) {
            c.note("rejected partner " + code + " '" + userId + "'");
            return answer(check);
        }
        Account other = store.accountOf(service, code, userId);
        if (other != null && other != account) {
            store.unlink(other, code);
        }
        store.link(account, code, userId, s(params(c.body), "email"));
        JsonObject r = answer(MocaaStore.OK, account);
        c.note(code + " " + userId + " moved to account " + account.no + (other != null && other != account ? " from " + other.no : ""));
        return r;
    }

    private JsonObject updateToken(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        c.note(account == null ? "no account" : "account " + account.no);
        return answer(account == null ? MocaaStore.NO_GAMEACCOUNT : MocaaStore.OK);
    }

    private JsonObject checkIdentification(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("game_account_no", account.no);
        r.addProperty("is_identification", account.identified);
        r.addProperty("identification", account.identified ? "Y" : "N");
        c.note("account " + account.no + (account.identified ? " identified" : " not identified"));
        return r;
    }

    // ---- push ----

    private static JsonObject settings(JsonObject r, Device d) {
        r.addProperty("uuid", d.uuid);
        r.addProperty("push_allow", d.pushAllow);
        r.addProperty("game_push_allow", d.gamePushAllow);
        r.addProperty("night_push_allow", d.nightPushAllow);
        r.addProperty("custom_push_allow", d.customPushAllow);
        r.addProperty("game_account_no", d.gameAccountNo);
        r.addProperty("push_key", d.pushKey);
        JsonArray tags = new JsonArray();
        synchronized (d.tags) {
            d.tags.forEach(tags::add);
        }
        r.add("tags", tags);
        return r;
    }

    private Device device(Call c) {
        String uuid = s(c.body, "uuid");
        return uuid.isEmpty() ? null : store.devices.get(uuid);
    }

    private JsonObject registDevice(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String uuid = s(c.body, "uuid");
        String token = s(c.body, "device_token");
        if (uuid.isEmpty() || token.isEmpty()) {
            c.note("uuid '" + uuid + "', device token '" + token + "'");
            return answer(MocaaStore.PUSH_REGISTRATION_FAILED);
        }
        Device d = store.devices.computeIfAbsent(uuid, Device::new);
        boolean changed = !token.equals(d.token);
        d.token = token;
        c.note("device " + uuid + (changed ? " token " + token : " unchanged"));
        return settings(answer(MocaaStore.OK), d);
    }

    private JsonObject updateDevice(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Device d = device(c);
        if (d == null) {
            c.note("unknown device " + s(c.body, "uuid"));
            return answer(MocaaStore.PUSH_CHANGE_FAILED);
        }
        if (!s(c.body, "device_token").isEmpty()) {
            d.token = s(c.body, "device_token");
        }
        JsonObject params = params(c.body);
        if (has(params, "game_account_no")) {
            d.gameAccountNo = i(params, "game_account_no");
        }
        c.note("device " + d.uuid + " account " + d.gameAccountNo);
        return settings(answer(MocaaStore.OK), d);
    }

    private JsonObject deleteDevice(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String uuid = s(c.body, "uuid");
        String tag = s(c.body, "tag");
        if (uuid.isEmpty() && !tag.isEmpty()) {
            int count = 0;
            for (Device d : store.devices.values()) {
                if (d.tags.remove(tag)) {
                    count++;
                }
            }
            c.note("tag '" + tag + "' removed from " + count + " device(s)");
            JsonObject r = answer(count > 0 ? MocaaStore.OK : MocaaStore.PUSH_DELETE_FAILED);
            r.addProperty("deleted_count", count);
            return r;
        }
        Device d = uuid.isEmpty() ? null : store.devices.remove(uuid);
        c.note(d == null ? "unknown device '" + uuid + "'" : "device " + uuid + " deleted");
        return answer(d == null ? MocaaStore.PUSH_DELETE_FAILED : MocaaStore.OK);
    }

    private JsonObject registTag(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Device d = device(c);
        String tag = s(c.body, "tag");
        if (d == null || tag.isEmpty()) {
            c.note(d == null ? "unknown device " + s(c.body, "uuid") : "empty tag");
            return answer(MocaaStore.PUSH_REGISTRATION_FAILED);
        }
        d.tags.add(tag);
        c.note("device " + d.uuid + " tags " + d.tags);
        return settings(answer(MocaaStore.OK), d);
    }

    private JsonObject deleteTag(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Device d = device(c);
        String tag = s(c.body, "tag");
        boolean removed = d != null && d.tags.remove(tag);
        c.note(removed ? "device " + d.uuid + " tags " + d.tags : "no tag '" + tag + "' on " + s(c.body, "uuid"));
        return removed ? settings(answer(MocaaStore.OK), d) : answer(MocaaStore.PUSH_DELETE_FAILED);
    }

    private void applySettings(Device d, JsonObject body) {
        if (has(body, "push_allow")) {
            d.pushAllow = b(body, "push_allow");
        }
        if (has(body, "game_push_allow")) {
            d.gamePushAllow = b(body, "game_push_allow");
        }
        if (has(body, "night_push_allow")) {
            d.nightPushAllow = b(body, "night_push_allow");
        }
        if (has(body, "custom_push_allow")) {
            d.customPushAllow = b(body, "custom_push_allow");
        }
    }

    private JsonObject setPushNotification(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String uuid = s(c.body, "uuid");
        if (uuid.isEmpty()) {
            c.note("no uuid");
            return answer(MocaaStore.PUSH_REGISTRATION_FAILED);
        }
        Device d = store.devices.computeIfAbsent(uuid, Device::new);
        if (!s(c.body, "device_token").isEmpty()) {
            d.token = s(c.body, "device_token");
        }
        applySettings(d, c.body);
        c.note("device " + uuid + " push " + d.pushAllow + "/" + d.gamePushAllow + "/" + d.nightPushAllow + "/" + d.customPushAllow);
        return settings(answer(MocaaStore.OK), d);
    }

    private JsonObject getPushNotification(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Device d = device(c);
        if (d == null) {
            c.note("unknown device " + s(c.body, "uuid"));
            return answer(MocaaStore.PUSH_CHANGE_FAILED);
        }
        c.note("device " + d.uuid);
        return settings(answer(MocaaStore.OK), d);
    }

    private JsonObject updatePushNotification(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Device d = device(c);
        if (d == null) {
            c.note("unknown device " + s(c.body, "uuid"));
            return answer(MocaaStore.PUSH_CHANGE_FAILED);
        }
        if (!s(c.body, "push_key").isEmpty()) {
            d.pushKey = s(c.body, "push_key");
        }
        c.note("device " + d.uuid + " key '" + d.pushKey + "'");
        return settings(answer(MocaaStore.OK), d);
    }

    private JsonObject openPush(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String uuid = s(c.body, "uuid");
        int pushNo = i(c.body, "push_no");
        if (uuid.isEmpty() || pushNo <= 0) {
            c.note("uuid '" + uuid + "', push_no " + s(c.body, "push_no"));
            return answer(MocaaStore.PUSH_CHANGE_FAILED);
        }
        Device d = store.devices.computeIfAbsent(uuid, Device::new);
        d.opened.add(pushNo);
        c.note("device " + uuid + " opened push " + pushNo);
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("push_no", pushNo);
        return r;
    }

    // ---- logs and files ----

    private JsonObject log(Call c, String kind, boolean coded) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        if (coded && (s(c.body, "primary_code").isEmpty() || s(c.body, "secondary_code").isEmpty())) {
            c.note(kind + " log without primary/secondary code");
            return answer(MocaaStore.INVALID_SERVICE);
        }
        int no = store.addLog(kind, c.body);
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("log_no", no);
        String content = s(c.body, "content");
        c.note(kind + " log #" + no + (coded ? " " + s(c.body, "primary_code") + "/" + s(c.body, "secondary_code") : "")
                + (content.isEmpty() ? "" : ": " + (content.length() > 60 ? content.substring(0, 60) + "…" : content)));
        return r;
    }

    private JsonObject upload(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String name = s(c.body, "file_name");
        String data = s(c.body, "file_data");
        if (name.isEmpty() || data.isEmpty()) {
            c.note("upload without " + (name.isEmpty() ? "file name" : "data"));
            return answer(MocaaStore.INVALID_SERVICE);
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            bytes = data.getBytes(StandardCharsets.UTF_8);
        }
        MocaaStore.Upload upload = store.addUpload(name, bytes, i(c.body, "game_account_no"));
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("file_no", upload.no);
        r.addProperty("file_name", name);
        r.addProperty("size", bytes.length);
        r.addProperty("file_url", c.base() + "/files/" + upload.no);
        c.note("file #" + upload.no + " '" + name + "', " + bytes.length + " bytes");
        return r;
    }

    // ---- billing ----

    private JsonObject products(Call c, String storeType) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        if ("thirdparty".equals(storeType) && c.path.endsWith("/billingonline/product") && !"ingame".equals(s(c.body, "connect_type"))) {
            c.note("connect_type '" + s(c.body, "connect_type") + "'");
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String country = s(c.body, "country");
        JsonArray items = new JsonArray();
        for (Product p : store.products) {
            if (!p.stores.contains(storeType)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("ProductNo", p.no);
            item.addProperty("StoreProductID", p.storeProductId);
            item.addProperty("ProductName", p.name);
            item.addProperty("Currency", p.currency(country));
            item.addProperty("ProductType", p.type);
            item.add("Price", new JsonPrimitive(p.price(country)));
            items.add(item);
        }
        JsonObject r = answer(items.size() > 0 ? MocaaStore.OK : MocaaStore.INVALID_CASH_PRODUCT);
        r.addProperty("total_count", items.size());
        r.add("items", items);
        c.note(items.size() + " product(s) for store '" + storeType + "', country " + country);
        return r;
    }

    private JsonObject unconsumed(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        Account account = account(c);
        if (account == null) {
            c.note("no account " + s(c.body, "game_account_no"));
            return answer(MocaaStore.NO_GAMEACCOUNT);
        }
        List<String> ids = new ArrayList<>();
        JsonArray items = new JsonArray();
        for (Purchase p : store.purchases.values()) {
            if (p.gameAccountNo != account.no || p.delivered) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("store_product_id", p.storeProductId);
            item.addProperty("transaction_id", p.transactionId);
            item.addProperty("price", String.valueOf(p.price));
            item.addProperty("currency_code", p.currency);
            items.add(item);
            ids.add(p.transactionId);
        }
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("total_count", items.size());
        r.add("items", items);
        c.note("account " + account.no + " unconsumed " + ids);
        return r;
    }

    // ---- Play Games ----

    private JsonObject pgsSignIn(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String playerId = s(c.body, "player_id");
        String userId = s(c.body, "partner_user_id");
        if (playerId.isEmpty() || userId.isEmpty()) {
            c.note("player '" + playerId + "', user '" + userId + "'");
            return answer(MocaaStore.INVALID_PARTNER);
        }
        store.pgsSessions.put(playerId, new String[] {userId, s(c.body, "app_id")});
        JsonObject r = answer(MocaaStore.OK);
        r.addProperty("player_id", playerId);
        c.note("player " + playerId + " (" + userId + ", app " + s(c.body, "app_id") + ") signed in");
        return r;
    }

    private JsonObject pgsSignOut(Call c) {
        if (badService(c)) {
            return answer(MocaaStore.INVALID_SERVICE);
        }
        String playerId = s(c.body, "player_id");
        boolean known = store.pgsSessions.remove(playerId) != null;
        c.note("player " + playerId + (known ? " signed out" : " was not signed in"));
        return answer(known ? MocaaStore.OK : MocaaStore.INVALID_PARTNER);
    }
}
