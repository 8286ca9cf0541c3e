/*
 * Part of the stand-in server (see StandInServer): the MSG social server, /v2/social/*.
 * The API calls come through the MSG codec (mirrored from war/war/war/use/prose/CryptoUtil.kt and
 * app/auth/network/AuthInterceptor.kt): the body is Base64 of AES-GCM (128-bit tag) with the key
 * md5hex(salt + bearer token + UUID header) as ASCII; requests use the salt as nonce, replies the other nonce.
 * It keeps the links between game characters and Kakao users and the guild chats, and serves the
 * guild-chat pages whose wmp:// links the game's dialog handles. It also takes the note of the Kakao
 * stand-in that a Kakao user agreed to guild chats (POST kakao-agreement, plain body: the player id),
 * which stands for what the MSG server would learn from Kakao.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MsgApi implements HttpHandler {
    private static final String PREFIX = "/v2/social/";
    private static final String SALT = "PLATFORM_SALT_PLACEHOLDER";
    private static final String REQUEST_NONCE = "PLATFORM_SALT_PLACEHOLDER";
    private static final String REPLY_NONCE = "EXAMPLE-MOBILE-PLATFORM";

    private static final int OK = 1;
    private static final int NO_SERVICE = 90801;
    private static final int NO_PARTNER_USER = 90802;
    private static final int PARTNER_LINKED_ELSEWHERE = 90803;
    private static final int CHARACTER_LINKED_ELSEWHERE = 90804;
    private static final int NOT_CONNECTED = 90805;
    private static final int NOT_GUILD_MASTER = 90806;
    private static final int CHAT_EXISTS = 90807;
    private static final int NO_CHAT = 90808;
    private static final int NOT_MEMBER = 90809;
    private static final int NOT_AGREED = 90824;

    private static final class GuildChat {
        final String description;
        final String master;
        final Set<String> members = ConcurrentHashMap.newKeySet();

        GuildChat(String description, String master) {
            this.description = description;
            this.master = master;
            members.add(master);
        }
    }

    private final StandInServer server;
    /** service|account|character|world -> Kakao user (partner_user_id). */
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** service|world|guild -> chat; members are account|character. */
    private final Map<String, GuildChat> chats = new ConcurrentHashMap<>();
    /** Kakao users who agreed to guild chats. */
    private final Set<String> agreed = ConcurrentHashMap.newKeySet();

    public MsgApi(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (name.startsWith("page/")) {
            String query = exchange.getRequestURI().getRawQuery();
            StandInServer.send(exchange, 200, "text/html", page(name.substring(5), StandInServer.form(query)));
            return;
        }
        if (name.equals("kakao-agreement")) {
            String player = StandInServer.body(exchange).trim();
            agreed.add(player);
            StandInServer.log("msg kakao-agreement " + player);
            StandInServer.send(exchange, 200, "text/plain", "ok");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String uuid = exchange.getRequestHeaders().getFirst("UUID");
        if (!server.tokens.valid(auth) || uuid == null) {
            StandInServer.log("msg " + name + " refused: token");
            StandInServer.send(exchange, 401, "text/plain", "invalid token");
            return;
        }
        byte[] key = md5hex(SALT + auth.substring(7).trim() + uuid).getBytes(StandardCharsets.US_ASCII);
        String text = crypt(Cipher.DECRYPT_MODE, key, REQUEST_NONCE, StandInServer.body(exchange));
        if (text == null) {
            StandInServer.send(exchange, 400, "text/plain", "bad body");
            return;
        }
        JsonObject req = JsonParser.parseString(text).getAsJsonObject();
        JsonObject reply = answer(name, req);
        StandInServer.log("msg " + name + " " + req + " -> " + reply);
        if (reply == null) {
            StandInServer.send(exchange, 404, "text/plain", "no such call");
            return;
        }
        StandInServer.send(exchange, 200, "text/plain", crypt(Cipher.ENCRYPT_MODE, key, REPLY_NONCE, reply.toString()));
    }

    private JsonObject answer(String name, JsonObject req) {
        String service = str(req, "service_code");
        String character = str(req, "game_account_no") + "|" + str(req, "character_no");
        String link = service + "|" + character + "|" + str(req, "world_key");
        String partner = str(req, "partner_user_id");
        GuildChat chat = chats.get(service + "|" + str(req, "world_key") + "|" + str(req, "guild_id"));
        switch (name) {
            case "start": {
                if (service.isEmpty()) {
                    return code(NO_SERVICE, "no service");
                }
                String pages = server.url() + PREFIX + "page/";
                JsonObject kakao = new JsonObject();
                kakao.addProperty("guildchat_url", pages + "chat");
                kakao.addProperty("guildchat_agree_url", pages + "agree");
                kakao.addProperty("guildchat_manage_url", pages + "manage");
                kakao.addProperty("guildchat_result_url", pages + "result");
                JsonArray partners = new JsonArray();
                partners.add("kakao");
                JsonObject reply = code(OK, "");
                reply.add("social_partners", partners);
                reply.add("kakao", kakao);
                return reply;
            }
            case "connect": {
                if (partner.isEmpty()) {
                    return code(NO_PARTNER_USER, "no partner user");
                }
                boolean force = "forceconnect".equals(str(req, "connect_type"));
                String current = links.get(link);
                if (current != null && !current.equals(partner) && !force) {
                    return code(CHARACTER_LINKED_ELSEWHERE, "this character is linked to another Kakao account");
                }
                for (Map.Entry<String, String> e : links.entrySet()) {
                    if (e.getValue().equals(partner) && !e.getKey().equals(link) && e.getKey().startsWith(service + "|")) {
                        if (!force) {
                            return code(PARTNER_LINKED_ELSEWHERE, "this Kakao account is linked to another character");
                        }
                        links.remove(e.getKey());
                    }
                }
                links.put(link, partner);
                return code(OK, "connected");
            }
            case "disconnect":
                return links.remove(link) == null ? code(NOT_CONNECTED, "not connected") : code(OK, "disconnected");
            case "check-connect": {
                JsonObject reply = code(OK, "");
                reply.addProperty("is_connect", links.containsKey(link));
                return reply;
            }
            case "verify-chat": {
                if (!partner.equals(links.get(link))) {
                    return code(NOT_CONNECTED, "not connected");
                }
                JsonObject reply = code(OK, "");
                reply.addProperty("is_exist_chat", chat != null);
                reply.addProperty("guild_description", chat == null ? "" : chat.description);
                return reply;
            }
            case "register-chat":
                if (!partner.equals(links.get(link))) {
                    return code(NOT_CONNECTED, "not connected");
                }
                if (!bool(req, "is_guild_master")) {
                    return code(NOT_GUILD_MASTER, "only the guild master can do this");
                }
                if (chat != null) {
                    return code(CHAT_EXISTS, "the guild chat exists");
                }
                if (!agreed.contains(partner)) {
                    return code(NOT_AGREED, "agreement needed");
                }
                chats.put(service + "|" + str(req, "world_key") + "|" + str(req, "guild_id"),
                        new GuildChat(str(req, "guild_description"), character));
                return code(OK, "guild chat created");
            case "join-chat":
                if (!partner.equals(links.get(link))) {
                    return code(NOT_CONNECTED, "not connected");
                }
                if (chat == null) {
                    return code(NO_CHAT, "no guild chat");
                }
                if (!agreed.contains(partner)) {
                    return code(NOT_AGREED, "agreement needed");
                }
                chat.members.add(character);
                return code(OK, "joined");
            case "leave-chat":
                if (chat == null) {
                    return code(NO_CHAT, "no guild chat");
                }
                if (!chat.members.remove(character)) {
                    return code(NOT_MEMBER, "not a member");
                }
                return code(OK, "expulsion".equals(str(req, "leave_type")) ? "expelled" : "left");
            case "delete-chat":
                if (chat == null) {
                    return code(NO_CHAT, "no guild chat");
                }
                if (!chat.master.equals(character)) {
                    return code(NOT_GUILD_MASTER, "only the guild master can do this");
                }
                chats.remove(service + "|" + str(req, "world_key") + "|" + str(req, "guild_id"));
                return code(OK, "guild chat deleted (" + str(req, "delete_type") + ")");
            default:
                return null;
        }
    }

    /** The guild-chat pages; their wmp:// links are what the game's dialog acts on. */
    private static String page(String name, Map<String, String> q) {
        StringBuilder body = new StringBuilder();
        boolean exists = "true".equals(q.get("isExistGuildChat"));
        switch (name) {
            case "chat":
                body.append(p("Guild chat of " + q.get("guildName") + " (master " + q.get("guildMasterCharacterName") + ")"));
                if (exists) {
                    body.append(p(q.get("guildDescription"))).append(a("wmp://guildChatJoin", "Join"))
                            .append(a("wmp://guildChatLeave", "Leave"));
                } else {
                    body.append(p("Your guild master has not opened a guild chat yet."));
                }
                break;
            case "manage":
                body.append(p("Guild chat of " + q.get("guildName")));
                if (exists) {
                    body.append(p(q.get("guildDescription"))).append(a("wmp://guildChatJoin", "Open"))
                            .append(a("wmp://guildChatDelete", "Delete"));
                } else {
                    String description = "Guild chat of " + q.get("guildName");
                    body.append(a("wmp://guildChatCreate?description="
                            + URLEncoder.encode(description, StandardCharsets.UTF_8).replace("+", "%20"), "Create"));
                }
                break;
            case "agree":
                body.append(p("Guild chats run in KakaoTalk. Agree to share your guild name and nickname with it."))
                        .append(a("wmp://guildChatAgree", "Agree"));
                break;
            case "result":
                body.append(p(q.get("message") + " [" + q.get("returnCode") + "]"));
                break;
            default:
                body.append(p("No such page"));
        }
        body.append(a("wmp://close", "Close"));
        return "<!DOCTYPE html><html><body>" + body + "</body></html>";
    }

    private static String p(String text) {
        return "<p>" + (text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;")) + "</p>";
    }

    private static String a(String href, String text) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static JsonObject code(int code, String memo) {
        JsonObject reply = new JsonObject();
        reply.addProperty("return_code", code);
        reply.addProperty("memo", memo);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String md5hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-GCM, 128-bit tag, no AAD; the text side is Base64. Null when a body does not decrypt. */
    private static String crypt(int mode, byte[] key, String nonce, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, nonce.getBytes(StandardCharsets.US_ASCII)));
            if (mode == Cipher.DECRYPT_MODE) {
                return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
            }
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
