/*
 * Part of the stand-in server (see StandInServer): the AMS captcha API, v1/oauth/token, v1/common/init and
 * v1/recaptcha/{check-show,verify,log}. Bodies of the v1 calls go through the AMS codec (Enc-Mode AESGCM),
 * mirrored from app.sdk.common.util.PayloadCodec: AES-GCM, 128-bit tag, key = UTF-8 bytes of
 * MD5hex(salt + bearer token + UUID header), nonce = UTF-8 bytes of a fixed label, Base64 text.
 * Rule for check-show: an account is shown the captcha until it has passed a verify once.
 * Verify accepts the tokens of the reCAPTCHA stand-in, "03AStandIn.<site key>.<action>.<32 hex>",
 * for the site key this server gave the service in its init reply, each token once.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AmsApi implements HttpHandler {
    static final String SALT = "AMS_KEY_SALT_PLACEHOLDER";
    static final String NONCE = "AMS-MOBILE-PLATFORM";
    static final Pattern TOKEN = Pattern.compile("03AStandIn\\.([^.]+)\\.([a-z_]+)\\.[0-9a-f]{32}");

    private final StandInServer server;
    /** Minutes an init stays valid, as sent in the init reply. */
    public volatile int duration = 60;
    /** Site key per service code, made on its first init. */
    public final Map<String, String> siteKeys = new ConcurrentHashMap<>();
    /** "service_code/game_account_no" of the accounts that passed a verify. */
    public final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Set<String> usedTokens = ConcurrentHashMap.newKeySet();

    public AmsApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = StandInServer.body(exchange);
        if (path.equals("/v1/oauth/token")) {
            Map<String, String> form = StandInServer.form(body);
            form.putAll(StandInServer.form(exchange.getRequestURI().getRawQuery()));
            StandInServer.log("AMS token " + form.get("client_id"));
            if (!"client_credentials".equals(form.get("grant_type")) || isEmpty(form.get("client_id")) || isEmpty(form.get("client_secret"))) {
                StandInServer.send(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
                return;
            }
            StandInServer.send(exchange, 200, "application/json",
                    obj("access_token", server.tokens.issue(3600), "expires_in", 3600).toString());
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!server.tokens.valid(auth)) {
            StandInServer.log("AMS " + path + " 401");
            StandInServer.send(exchange, 401, "text/plain", "unauthorized");
            return;
        }
        byte[] key = key(auth.substring("Bearer ".length()).trim(), exchange.getRequestHeaders().getFirst("UUID"));
        JsonObject request;
        try {
            request = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, key, body)).getAsJsonObject();
        } catch (Exception e) {
            StandInServer.send(exchange, 400, "text/plain", "bad body");
            return;
        }
        JsonObject reply = answer(path, request);
        StandInServer.log("AMS " + path + " " + request + " -> " + reply);
        if (reply == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such path");
            return;
        }
        try {
            StandInServer.send(exchange, 200, "text/plain", crypt(Cipher.ENCRYPT_MODE, key, reply.toString()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject answer(String path, JsonObject request) {
        String serviceCode = string(request, "service_code");
        String account = serviceCode + "/" + string(request, "game_account_no");
        switch (path) {
            case "/v1/common/init":
                if (isEmpty(serviceCode)) {
                    return obj("return_code", 0, "message", "service_code missing");
                }
                String siteKey = siteKeys.computeIfAbsent(serviceCode, c -> "site" + UUID.randomUUID().toString().replace("-", ""));
                return obj("return_code", 1, "duration", duration, "site_key", siteKey);
            case "/v1/recaptcha/check-show":
                return obj("return_code", 1, "is_show", !verified.contains(account));
            case "/v1/recaptcha/verify":
                Matcher m = TOKEN.matcher(string(request, "token"));
                if (m.matches() && m.group(1).equals(siteKeys.get(serviceCode)) && usedTokens.add(m.group())) {
                    verified.add(account);
                    return obj("return_code", 1);
                }
                return obj("return_code", 0, "message", "invalid token");
            case "/v1/recaptcha/log":
                return obj("return_code", 1);
            default:
                return null;
        }
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                json.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof Boolean) {
                json.addProperty((String) pairs[i], (Boolean) value);
            } else {
                json.addProperty((String) pairs[i], String.valueOf(value));
            }
        }
        return json;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static byte[] key(String accessToken, String uuid) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((SALT + accessToken + uuid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String crypt(int mode, byte[] key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, NONCE.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
