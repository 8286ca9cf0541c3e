/*
 * Part of the stand-in server (see StandInServer): the web pages the SDK opens (the url{} section of
 * /contents/start, banners, policy pages), the maintenance CDN file and uploaded files.
 * Pages are plain HTML; every action is an <a id="..." href="..."> whose href is one of the wmp://
 * links the SDK's web views handle (HostActivity/InAppBrowserActivity, WebViewManager,
 * IdentificationDialog), or a link back here whose answer page carries the resulting wmp:// link
 * under id "result". A page loaded with the SDK's web-view headers (MocaaSDK.getWebViewHeader) knows
 * the game account; its links carry a page session "ps" so the follow-up pages know it too.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.MocaaStore.Account;
import standin.MocaaStore.Identity;

public final class Pages implements HttpHandler {
    /** Pages named in /contents/start url{} as <name>_url. */
    static final String[] START_PAGES = {"notice", "event", "cs", "faq", "coupon", "post", "community", "agreement",
            "identification", "billing_online"};

    private final StandInServer server;
    private final MocaaStore store;

    public Pages(StandInServer server) {
        this.server = server;
        this.store = server.mocaa;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    static String link(String id, String href, String text) {
        return "<p><a id=\"" + id + "\" href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String closeLinks(boolean options) {
        return link("close", "wmp://Close#", "Close")
                + (options ? "\n" + link("close-today", "wmp://Close#today=true", "Do not show again today")
                + "\n" + link("close-never", "wmp://Close#never=true", "Do not show again") : "");
    }

    /** An answer page: the wmp:// link under id "result", which a browser also follows at once. */
    private static String resultPage(String title, String text, String wmp) {
        return html(title, "<p>" + esc(text) + "</p>\n" + link("result", wmp, "Continue")
                + "\n<script>location.href = \"" + wmp.replace("\\", "\\\\").replace("\"", "\\\"") + "\";</script>");
    }

    /** Who is looking at a page: from the page session, the web-view headers or the SSO cookie. */
    private final class Viewer {
        Account account;
        Identity member;
        String session = "";
        boolean expired;

        Viewer(HttpExchange exchange, Map<String, String> query) {
            String ps = query.get("ps");
            Integer no = ps == null ? null : store.pageSessions.get(ps);
            if (no != null) {
                session = ps;
                account = store.account(no);
            }
            String authorization = exchange.getRequestHeaders().getFirst("X-WELBELOR-Authorization");
            String uuid = exchange.getRequestHeaders().getFirst("X-WELBELOR-UUID");
            String gameAccountNo = exchange.getRequestHeaders().getFirst("X-WELBELOR-GameAccountNo");
            if (authorization != null && account == null) {
                if (!server.tokens.valid(authorization)) {
                    expired = true;
                } else if (gameAccountNo != null && uuid != null) {
                    try {
                        String plain = MocaaCodec.decryptHeader(gameAccountNo, authorization.substring(7).trim(), uuid);
                        account = plain.isEmpty() ? null : store.account(Integer.parseInt(plain));
                    } catch (GeneralSecurityException | RuntimeException e) {
                        account = null;
                    }
                }
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("WSSO")) {
                        member = store.ssoSessions.get(kv[1]);
                    }
                }
            }
            if (account == null && member != null) {
                for (Account a : store.accounts.values()) {
                    if (member.userId.equals(a.partners.get(member.partnerCode))) {
                        account = a;
                    }
                }
            }
            if (account != null && session.isEmpty()) {
                session = MocaaStore.randomHex(8);
                store.pageSessions.put(session, account.no);
            }
        }

        String describe() {
            return account != null ? "account " + account.no : member != null ? "member " + member.userId : "no account";
        }

        String ps() {
            return session.isEmpty() ? "" : "ps=" + session + "&";
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String lower = path.toLowerCase();
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        if (lower.equals("/maintenance/configuration.json")) {
            cdn(exchange);
            return;
        }
        if (lower.startsWith("/files/")) {
            file(exchange, lower.substring("/files/".length()));
            return;
        }
        String page = lower.startsWith("/page/") ? lower.substring("/page/".length()) : lower;
        if (page.equals("icon.png") || (page.startsWith("banner/") && page.endsWith(".png"))) {
            image(exchange, page);
            return;
        }
        Viewer viewer = new Viewer(exchange, query);
        if (viewer.expired && !page.equals("maintenance")) {  // the maintenance page opens before any token
            send(exchange, page + ": session timeout", html("Session expired", "<p>Your session has expired.</p>\n"
                    + link("session-timeout", "wmp://SessionTimeout#", "Close")));
            return;
        }
        String base = StandInServer.base(exchange);
        switch (page) {
            case "notice": notice(exchange, query, viewer); break;
            case "event": event(exchange, viewer); break;
            case "faq": faq(exchange); break;
            case "cs": cs(exchange, viewer); break;
            case "coupon": coupon(exchange, query, viewer); break;
            case "coupon/use": useCoupon(exchange, query, viewer); break;
            case "post": post(exchange, viewer); break;
            case "community": community(exchange, base, viewer); break;
            case "shortcut": shortcut(exchange, base); break;
            case "agreement": agreement(exchange); break;
            case "identification": identification(exchange, viewer); break;
            case "identification/verify": verify(exchange, query, viewer); break;
            case "billing_online": billing(exchange, query, viewer); break;
            case "billing_online/pay": pay(exchange, query, viewer); break;
            case "maintenance": send(exchange, "maintenance page", html("Maintenance", "<p>" + esc(store.maintenance.message) + "</p>\n" + closeLinks(false))); break;
            case "policy": policy(exchange, query); break;
            default:
                if (page.startsWith("banner/")) {
                    banner(exchange, page.substring("banner/".length()));
                } else {
                    StandInServer.log("GET " + path + ": 404");
                    StandInServer.send(exchange, 404, "text/html", html("Not found", "<p>No page " + esc(path) + ".</p>\n" + closeLinks(false)));
                }
        }
    }

    private static void send(HttpExchange exchange, String summary, String html) throws IOException {
        StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": " + summary);
        StandInServer.send(exchange, 200, "text/html", html);
    }

    // ---- popup pages ----

    private void notice(HttpExchange exchange, Map<String, String> query, Viewer viewer) throws IOException {
        int id = MocaaApi.i(jsonOf(query), "id");
        StringBuilder body = new StringBuilder();
        String title = id != 0 ? store.notices.get(id) : null;
        if (title != null) {
            body.append("<h2>").append(esc(title)).append("</h2>\n").append(link("back", "/page/notice?" + viewer.ps(), "All notices")).append('\n');
        } else {
            synchronized (store.notices) {
                store.notices.forEach((no, t) -> body.append(link("notice-" + no, "/page/notice?" + viewer.ps() + "id=" + no, t)).append('\n'));
            }
        }
        body.append(closeLinks(true));
        send(exchange, (title != null ? "notice " + id : store.notices.size() + " notices") + ", " + viewer.describe(), html("Notice", body.toString()));
    }

    private void event(HttpExchange exchange, Viewer viewer) throws IOException {
        StringBuilder body = new StringBuilder();
        synchronized (store.events) {
            store.events.forEach((no, t) -> body.append(link("event-" + no, "wmp://deeplink#event?id=" + no, t)).append('\n'));
        }
        body.append(closeLinks(true));
        send(exchange, store.events.size() + " events, " + viewer.describe(), html("Events", body.toString()));
    }

    private void faq(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<dl>\n");
        for (String[] qa : store.faq) {
            body.append("<dt>").append(esc(qa[0])).append("</dt><dd>").append(esc(qa[1])).append("</dd>\n");
        }
        body.append("</dl>\n").append(closeLinks(false));
        send(exchange, store.faq.size() + " questions", html("FAQ", body.toString()));
    }

    private void cs(HttpExchange exchange, Viewer viewer) throws IOException {
        String who = viewer.account != null ? "account " + viewer.account.no : viewer.member != null ? "member " + viewer.member.userId : null;
        StringBuilder body = new StringBuilder("<p id=\"who\">" + (who == null ? "Not signed in." : "Signed in as " + esc(who)
                + (viewer.member != null ? " (SSO)" : "") + ".") + "</p>\n");
        body.append(closeLinks(false));
        send(exchange, "CS, " + (who == null ? "not signed in" : who), html("Customer service", body.toString()));
    }

    private void coupon(HttpExchange exchange, Map<String, String> query, Viewer viewer) throws IOException {
        String nonce = query.getOrDefault("nonce", "0");
        String keep = "/page/coupon/use?" + viewer.ps() + "nonce=" + AccountPages.enc(nonce) + "&code=";
        StringBuilder body = new StringBuilder("<p>Enter a coupon code.</p>\n");
        body.append("<form id=\"coupon\" method=\"get\" action=\"/page/coupon/use\">")
                .append(viewer.session.isEmpty() ? "" : "<input type=\"hidden\" name=\"ps\" value=\"" + viewer.session + "\">")
                .append("<input type=\"hidden\" name=\"nonce\" value=\"").append(esc(nonce)).append("\">")
                .append("<input name=\"code\"><button type=\"submit\">Use</button></form>\n");
        for (String code : store.coupons.keySet()) {
            body.append(link("use-" + code.toLowerCase(), keep + AccountPages.enc(code), "Use " + code)).append('\n');
        }
        body.append(closeLinks(false));
        send(exchange, "coupon page, nonce " + nonce + ", " + viewer.describe(), html("Coupon", body.toString()));
    }

    private void useCoupon(HttpExchange exchange, Map<String, String> query, Viewer viewer) throws IOException {
        String code = query.getOrDefault("code", "").trim().toUpperCase();
        String couponId = store.coupons.get(code);
        int returnCode;
        if (viewer.account == null) {
            returnCode = MocaaStore.NO_GAMEACCOUNT;
        } else if (couponId == null) {
            returnCode = MocaaStore.INVALID_COUPON;
        } else if (!viewer.account.coupons.add(code)) {
            returnCode = MocaaStore.USED_THIS_COUPON_ALREADY;
        } else {
            returnCode = MocaaStore.OK;
            viewer.account.mail.add("Coupon " + code + " reward");
        }
        JsonObject result = new JsonObject();
        result.addProperty("return_code", returnCode);
        if (returnCode == MocaaStore.OK) {
            result.addProperty("coupon_id", couponId);
        }
        result.addProperty("nonce", MocaaApi.i(jsonOf(query), "nonce"));
        String wmp = "wmp://Coupon#" + AccountPages.enc(result.toString());
        send(exchange, "coupon '" + code + "' for " + viewer.describe() + ": return_code " + returnCode,
                resultPage("Coupon", returnCode == MocaaStore.OK ? "Coupon accepted." : "Coupon not accepted (" + returnCode + ").", wmp));
    }

    private void post(HttpExchange exchange, Viewer viewer) throws IOException {
        StringBuilder body = new StringBuilder();
        if (viewer.account == null) {
            body.append("<p>Sign in to see your post box.</p>\n");
        } else {
            body.append("<p id=\"who\">Account ").append(viewer.account.no).append(": ").append(viewer.account.mail.size()).append(" item(s).</p>\n");
            for (String item : viewer.account.mail) {
                body.append("<p class=\"mail\">").append(esc(item)).append("</p>\n");
            }
        }
        body.append(closeLinks(false));
        send(exchange, "post box, " + viewer.describe() + (viewer.account == null ? "" : ", " + viewer.account.mail.size() + " item(s)"),
                html("Post box", body.toString()));
    }

    private void community(HttpExchange exchange, String base, Viewer viewer) throws IOException {
        String body = "<p>Community board" + (viewer.account == null ? "" : " for account " + viewer.account.no) + ".</p>\n"
                + link("deeplink", "wmp://deeplink#community?board=1", "Open board 1 in the game") + "\n"
                + link("shortcut", shortcutLink(base), "Add a shortcut") + "\n"
                + "<form id=\"post\"><input type=\"file\" id=\"attach\" name=\"image\" accept=\"image/*\"></form>\n" + closeLinks(false);
        send(exchange, "community, " + viewer.describe(), html("Community", body));
    }

    private static String shortcutLink(String base) {
        JsonObject shortcut = new JsonObject();
        shortcut.addProperty("app_name", "MU Origin");
        shortcut.addProperty("icon_full_path", base + "/page/icon.png");
        shortcut.addProperty("link_url", base + "/page/community");
        return "wmp://CreateShortCut#" + AccountPages.enc(shortcut.toString());
    }

    private void shortcut(HttpExchange exchange, String base) throws IOException {
        String body = link("shortcut", shortcutLink(base), "Add a shortcut") + "\n"
                + link("forceconsume", "wmp://forceconsume#", "Consume all purchases") + "\n" + closeLinks(false);
        send(exchange, "shortcut page", html("Shortcuts", body));
    }

    private void agreement(HttpExchange exchange) throws IOException {
        String body = "<p>Terms of service and privacy policy of the stand-in service.</p>\n"
                + link("agree", "wmp://Agreement#agree=true", "Agree") + "\n" + link("disagree", "wmp://Agreement#agree=false", "Disagree");
        send(exchange, "agreement page", html("Agreement", body));
    }

    private void identification(HttpExchange exchange, Viewer viewer) throws IOException {
        String verify = "/page/identification/verify?" + viewer.ps();
        StringBuilder body = new StringBuilder("<p>Confirm your identity" + (viewer.account == null ? "" : " for account " + viewer.account.no) + ".</p>\n");
        body.append("<form id=\"identify\" method=\"get\" action=\"/page/identification/verify\">")
                .append(viewer.session.isEmpty() ? "" : "<input type=\"hidden\" name=\"ps\" value=\"" + viewer.session + "\">")
                .append("<input name=\"name\"><input name=\"birth\" placeholder=\"yyyymmdd\"><button type=\"submit\">Confirm</button></form>\n");
        body.append(link("identify-adult", verify + "name=Tester&birth=19900101", "Confirm as Tester, born 1990-01-01")).append('\n');
        body.append(link("identify-minor", verify + "name=Young&birth=" + (java.time.Year.now().getValue() - 10) + "0101", "Confirm as Young, aged 10")).append('\n');
        body.append(link("cancel", "wmp://close#result=cancel", "Cancel"));
        send(exchange, "identification page, " + viewer.describe(), html("Identification", body.toString()));
    }

    private void verify(HttpExchange exchange, Map<String, String> query, Viewer viewer) throws IOException {
        String name = query.getOrDefault("name", "").trim();
        String birth = query.getOrDefault("birth", "").trim();
        boolean ok = false;
        if (viewer.account != null && !name.isEmpty() && birth.matches("\\d{8}")) {
            int year = Integer.parseInt(birth.substring(0, 4));
            ok = java.time.Year.now().getValue() - year >= 14;
        }
        if (ok) {
            viewer.account.identified = true;
        }
        send(exchange, "identification of " + viewer.describe() + ": " + (ok ? "success" : "fail"),
                resultPage("Identification", ok ? "Identity confirmed." : "Identity not confirmed.", "wmp://close#result=" + (ok ? "success" : "fail")));
    }

    private void billing(HttpExchange exchange, Map<String, String> query, Viewer viewer) throws IOException {
        String productId = query.getOrDefault("store_product_id", "");
        MocaaStore.Product product = store.product(productId);
        String country = query.getOrDefault("country", "");
        StringBuilder body = new StringBuilder();
        if (product == null) {
            body.append("<p>Unknown product '").append(esc(productId)).append("'.</p>\n");
            JsonObject result = new JsonObject();
            result.addProperty("return_code", MocaaStore.INVALID_CASH_PRODUCT);
            result.addProperty("store_product_id", productId);
            body.append(link("result", "wmp://Billing#Result=" + AccountPages.enc(result.toString()), "Continue")).append('\n');
        } else {
            body.append("<p>").append(esc(product.name)).append(": ").append(product.price(country)).append(' ').append(product.currency(country)).append("</p>\n");
            StringBuilder pay = new StringBuilder("/page/billing_online/pay?" + viewer.ps());
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (!e.getKey().equals("ps")) {
                    pay.append(AccountPages.enc(e.getKey())).append('=').append(AccountPages.enc(e.getValue())).append('&');
                }
            }
            body.append(link("pay", pay.substring(0, pay.length() - 1), "Pay")).append('\n');
        }
        body.append(link("cancel", "wmp://Billing#Cancel", "Cancel")).append('\n').append(closeLinks(false));
        send(exchange, "web billing for '" + productId + "', " + viewer.describe(), html("Billing", body.toString()));
    }

    private void pay(HttpExchange exchange, Map<String, String> query, Viewer viewer) throws IOException {
        MocaaStore.Product product = store.product(query.getOrDefault("store_product_id", ""));
        String country = query.getOrDefault("country", "");
        JsonObject result = new JsonObject();
        String summary;
        if (product == null || viewer.account == null) {
            int code = product == null ? MocaaStore.INVALID_CASH_PRODUCT : MocaaStore.NO_GAMEACCOUNT;
            result.addProperty("return_code", code);
            result.addProperty("store_product_id", query.getOrDefault("store_product_id", ""));
            summary = "return_code " + code;
        } else {
            MocaaStore.Purchase purchase = store.addPurchase(query.get("transaction_id"), product, viewer.account.no, country);
            result.addProperty("return_code", MocaaStore.OK);
            result.addProperty("store_product_id", product.storeProductId);
            result.addProperty("transaction_id", purchase.transactionId);
            result.addProperty("price", purchase.price);
            result.addProperty("currency_code", purchase.currency);
            summary = "paid " + product.storeProductId + " as " + purchase.transactionId;
        }
        send(exchange, "web payment for " + viewer.describe() + ": " + summary,
                resultPage("Billing", summary, "wmp://Billing#Result=" + AccountPages.enc(result.toString())));
    }

    private void policy(HttpExchange exchange, Map<String, String> query) throws IOException {
        String kind = "privacy".equals(query.get("kind")) ? "Privacy policy" : "Terms of service";
        String lang = query.getOrDefault("lang", "en");
        send(exchange, kind + " (" + lang + ")", html(kind, "<p lang=\"" + esc(lang) + "\">" + kind + " of the stand-in service.</p>\n" + closeLinks(false)));
    }

    private void banner(HttpExchange exchange, String idText) throws IOException {
        MocaaStore.Banner banner;
        try {
            banner = store.banner(Integer.parseInt(idText));
        } catch (NumberFormatException e) {
            banner = null;
        }
        if (banner == null || !banner.active) {
            StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": 404 no banner");
            StandInServer.send(exchange, 404, "text/html", html("Banner", "<p>No such banner.</p>\n" + closeLinks(false)));
            return;
        }
        String body = "<p>" + esc(banner.name) + "</p>\n" + link("banner-link", banner.link, "Open") + "\n" + closeLinks(banner.closeCheckbox);
        send(exchange, "banner " + banner.id + " " + banner.name, html("Banner", body));
    }

    // ---- files ----

    private void image(HttpExchange exchange, String page) throws IOException {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int seed = page.hashCode();
        g.setColor(new Color(0x40 + (seed & 0x7f), 0x40 + ((seed >> 8) & 0x7f), 0x40 + ((seed >> 16) & 0x7f)));
        g.fillRect(0, 0, 320, 120);
        g.setColor(Color.WHITE);
        g.fillRect(20, 40, 280, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        sendBytes(exchange, "image/png", out.toByteArray(), "image " + page);
    }

    private void file(HttpExchange exchange, String noText) throws IOException {
        MocaaStore.Upload upload = null;
        try {
            int no = Integer.parseInt(noText);
            upload = no >= 1 && no <= store.uploads.size() ? store.uploads.get(no - 1) : null;
        } catch (NumberFormatException e) {
            upload = null;
        }
        if (upload == null) {
            StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": 404 no file");
            StandInServer.send(exchange, 404, "text/plain", "no such file");
            return;
        }
        sendBytes(exchange, "application/octet-stream", upload.data, "file #" + upload.no + " '" + upload.name + "'");
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] data, String summary) throws IOException {
        StandInServer.log("GET " + exchange.getRequestURI().getPath() + ": " + summary + ", " + data.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** GET {cdn}/maintenance/configuration.json, in the shape MocaaMaintenance reads, from the maintenance switch. */
    private void cdn(HttpExchange exchange) throws IOException {
        String base = StandInServer.base(exchange);
        MocaaStore.Maintenance m = store.maintenance;
        JsonObject root = new JsonObject();
        JsonObject platform = new JsonObject();
        platform.add("mapi", unit(base, m, m.platform));
        root.add("mocaa_maintenance", platform);
        JsonObject games = new JsonObject();
        for (String service : store.services) {
            games.add(service.toLowerCase(), unit(base, m, m.games.contains(service.toUpperCase())));
        }
        root.add("game_maintenance", games);
        StandInServer.log("GET /maintenance/configuration.json: platform " + (m.platform ? "on" : "off") + ", games under maintenance " + m.games);
        StandInServer.send(exchange, 200, "application/json", root.toString());
    }

    private static JsonObject unit(String base, MocaaStore.Maintenance m, boolean on) {
        JsonObject unit = new JsonObject();
        unit.addProperty("maintenance", on);
        JsonObject url = new JsonObject();
        url.addProperty("default", base + "/page/maintenance");
        unit.add("url", url);
        JsonObject message = new JsonObject();
        message.addProperty("default", m.message);
        unit.add("message", message);
        unit.addProperty("start", m.start());
        unit.addProperty("end", m.end());
        JsonArray white = new JsonArray();
        m.whiteUuids.forEach(white::add);
        unit.add("whiteuuidlist", white);
        return unit;
    }

    private static JsonObject jsonOf(Map<String, String> query) {
        JsonObject o = new JsonObject();
        query.forEach(o::addProperty);
        return o;
    }
}
