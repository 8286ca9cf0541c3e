/*
 * Part of the stand-in server (see StandInServer): the in-memory state behind the Mocaa answers:
 * game accounts and their partners, devices with their push settings and tags, logs, uploads,
 * products and web purchases, banners, coupons, notices, the maintenance switch, and the identities
 * the account pages issue. Everything is computed from this state and the requests; nothing persists.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;

public final class MocaaStore {
    /** Server return codes the SDK names in MocaaError. */
    public static final int OK = 1;
    public static final int INVALID_SERVICE = 90001;
    public static final int INVALID_PARTNER = 90002;
    public static final int NO_GAMEACCOUNT = 90104;
    public static final int PARTNER_CHANGE_FAILED = 90105;
    public static final int PARTNERUSERID_ALREADY_EXISTS = 90111;
    public static final int MULTI_LOGIN_AVAILABLE_LOAD = 90130;
    public static final int MULTI_LOGIN_AVAILABLE_MERGE = 90131;
    public static final int ANOTHER_PARTNER_ALREADY_EXISTS = 90132;
    public static final int USER_CANCEL_APPLE_LOGIN = 90135;
    public static final int INVALID_CASH_PRODUCT = 90212;
    public static final int INVALID_COUPON = 90303;
    public static final int USED_THIS_COUPON_ALREADY = 90302;
    public static final int PUSH_REGISTRATION_FAILED = 90401;
    public static final int PUSH_DELETE_FAILED = 90405;
    public static final int PUSH_CHANGE_FAILED = 90407;
    public static final int NO_BANNER_IN_PROGRESS = 90505;

    /** Partner codes of client.LoginProviderType. */
    public static final Map<String, String> PARTNERS = new LinkedHashMap<>();
    static {
        String[][] codes = {{"PTN001", "WELBELOR"}, {"PTN002", "FACEBOOK"}, {"PTN003", "NAVER"}, {"PTN004", "GOOGLE"},
                {"PTN005", "TWITTER"}, {"PTN006", "KAKAO"}, {"PTN007", "GUEST"}, {"PTN008", "WELBELOR_GLOBAL"},
                {"PTN010", "GOOGLE_PLAY_GAME_SERVICES"}, {"PTN011", "LINE"}, {"PTN012", "WELBELOR_JP"},
                {"PTN013", "NINTENDO_DEV"}, {"PTN014", "NINTENDO"}, {"PTN015", "APPLE"}};
        for (String[] c : codes) {
            PARTNERS.put(c[0], c[1]);
        }
    }
    public static final String GUEST = "PTN007";

    private static final SecureRandom RANDOM = new SecureRandom();

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }

    // ---- settings a test or run may change ----
    public final Set<String> services = ConcurrentHashMap.newKeySet();
    /** /contents/start's log_level; a run may set it with -Dstandin.logLevel (10 or more stops game logs). */
    public volatile int logLevel = Integer.getInteger("standin.logLevel", 1);
    public volatile boolean multiLogin = true;
    public volatile long tokenSeconds = 3600;
    /** OAuth clients: id → secret. An unlisted id with a non-empty secret is accepted. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();

    /** The maintenance switch; the CDN file, /contents/start and /contents/maintenance are computed from it. */
    public static final class Maintenance {
        public volatile boolean platform;           // mocaa_maintenance.mapi
        public final Set<String> games = ConcurrentHashMap.newKeySet();  // service codes under game maintenance (-Dstandin.maintenance=SVC005)
        public volatile long start;                 // 0: from now
        public volatile long end;                   // 0: one hour from now
        public volatile String message = "The game is under maintenance.";
        public final Set<String> whiteUuids = ConcurrentHashMap.newKeySet();
        public final AtomicInteger contentsAnswers = new AtomicInteger();  // /contents/maintenance answers given

        long start() {
            return start != 0 ? start : System.currentTimeMillis() - 60_000L;
        }

        long end() {
            return end != 0 ? end : System.currentTimeMillis() + 3_600_000L;
        }

        /** True when maintenance is on for the service (or the whole platform) right now. */
        public boolean activeFor(String serviceCode, String uuid) {
            long now = System.currentTimeMillis();
            boolean inWindow = now >= start() && now <= end();
            if (platform && inWindow) {
                return true;
            }
            return serviceCode != null && games.contains(serviceCode.toUpperCase()) && inWindow
                    && (uuid == null || !whiteUuids.contains(uuid));
        }
    }
    public final Maintenance maintenance = new Maintenance();

    // ---- accounts ----
    public static final class Account {
        public final int no;
        public final String serviceCode;
        public final String pinId = randomHex(12);
        public final Map<String, String> partners = new LinkedHashMap<>();   // partner code → partner user id
        public final Map<String, String> emails = new LinkedHashMap<>();
        public volatile boolean authBlock;
        public volatile boolean billingBlock;
        public volatile boolean identified;
        public volatile String lastReqId = "";
        public volatile String lastLoginToken = "";
        public volatile int logins;
        public volatile boolean loggedIn;
        public final Set<String> coupons = ConcurrentHashMap.newKeySet();
        public final List<String> mail = new CopyOnWriteArrayList<>();
        public final long created = System.currentTimeMillis();

        Account(int no, String serviceCode) {
            this.no = no;
            this.serviceCode = serviceCode;
        }

        public boolean guestOnly() {
            synchronized (partners) {
                return partners.size() == 1 && partners.containsKey(GUEST);
            }
        }
    }

    private final AtomicInteger nextAccountNo = new AtomicInteger(100001);
    public final Map<Integer, Account> accounts = new ConcurrentHashMap<>();
    /** (service, partner code, partner user id) → game account no. */
    public final Map<String, Integer> partnerIndex = new ConcurrentHashMap<>();

    static String partnerKey(String serviceCode, String partnerCode, String partnerUserId) {
        return serviceCode + "|" + partnerCode + "|" + partnerUserId;
    }

    public Account account(int no) {
        return accounts.get(no);
    }

    public Account accountOf(String serviceCode, String partnerCode, String partnerUserId) {
        Integer no = partnerIndex.get(partnerKey(serviceCode, partnerCode, partnerUserId));
        return no == null ? null : accounts.get(no);
    }

    public synchronized Account createAccount(String serviceCode, String partnerCode, String partnerUserId, String email) {
        Account account = new Account(nextAccountNo.getAndIncrement(), serviceCode);
        accounts.put(account.no, account);
        link(account, partnerCode, partnerUserId, email);
        return account;
    }

    public synchronized void link(Account account, String partnerCode, String partnerUserId, String email) {
        synchronized (account.partners) {
            String old = account.partners.put(partnerCode, partnerUserId);
            if (old != null) {
                partnerIndex.remove(partnerKey(account.serviceCode, partnerCode, old));
            }
            if (email != null && !email.isEmpty()) {
                account.emails.put(partnerCode, email);
            }
        }
        partnerIndex.put(partnerKey(account.serviceCode, partnerCode, partnerUserId), account.no);
    }

    /** Removes one partner; an account left with no partner is deleted. */
    public synchronized void unlink(Account account, String partnerCode) {
        String userId;
        synchronized (account.partners) {
            userId = account.partners.remove(partnerCode);
            account.emails.remove(partnerCode);
        }
        if (userId != null) {
            partnerIndex.remove(partnerKey(account.serviceCode, partnerCode, userId));
        }
        if (account.partners.isEmpty()) {
            accounts.remove(account.no);
        }
    }

    public synchronized void deleteAccount(Account account) {
        for (String code : new ArrayList<>(account.partners.keySet())) {
            unlink(account, code);
        }
        accounts.remove(account.no);
    }

    // ---- devices and push ----
    public static final class Device {
        public final String uuid;
        public volatile String token = "";
        public volatile int gameAccountNo;
        public volatile String pushKey = "";
        public volatile boolean pushAllow = true;
        public volatile boolean gamePushAllow = true;
        public volatile boolean nightPushAllow = true;
        public volatile boolean customPushAllow = true;
        public final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<>());
        public final List<Integer> opened = new CopyOnWriteArrayList<>();

        Device(String uuid) {
            this.uuid = uuid;
        }
    }
    public final Map<String, Device> devices = new ConcurrentHashMap<>();

    // ---- logs, uploads, sessions ----
    public static final class Entry {
        public final JsonObject body;

        Entry(JsonObject body) {
            this.body = body;
        }
    }
    /** Logs by path: "platform", "game", "device", "session". */
    public final Map<String, List<Entry>> logs = new ConcurrentHashMap<>();

    public int addLog(String kind, JsonObject body) {
        List<Entry> list = logs.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
        list.add(new Entry(body));
        return list.size();
    }

    public static final class Upload {
        public final int no;
        public final String name;
        public final byte[] data;
        public final int gameAccountNo;

        Upload(int no, String name, byte[] data, int gameAccountNo) {
            this.no = no;
            this.name = name;
            this.data = data;
            this.gameAccountNo = gameAccountNo;
        }
    }
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public synchronized Upload addUpload(String name, byte[] data, int gameAccountNo) {
        Upload upload = new Upload(uploads.size() + 1, name, data, gameAccountNo);
        uploads.add(upload);
        return upload;
    }

    /** Play Games sign-ins by player id: the partner user id and app id they came with. */
    public final Map<String, String[]> pgsSessions = new ConcurrentHashMap<>();

    // ---- products and purchases ----
    public static final class Product {
        public final int no;
        public final String storeProductId;
        public final String name;
        public final String type;
        public final double usd;
        public final long krw;
        public final Set<String> stores;

        public Product(int no, String storeProductId, String name, String type, double usd, long krw, String... stores) {
            this.no = no;
            this.storeProductId = storeProductId;
            this.name = name;
            this.type = type;
            this.usd = usd;
            this.krw = krw;
            this.stores = Set.of(stores);
        }

        public String currency(String country) {
            return "KR".equalsIgnoreCase(country) ? "KRW" : "USD";
        }

        public double price(String country) {
            return "KR".equalsIgnoreCase(country) ? krw : usd;
        }

        /** The price in minor units (cents, or won), as the unconsumed list sends it. */
        public long minorPrice(String country) {
            return "KR".equalsIgnoreCase(country) ? krw : Math.round(usd * 100);
        }
    }
    public final List<Product> products = new CopyOnWriteArrayList<>();

    public Product product(String storeProductId) {
        for (Product p : products) {
            if (p.storeProductId.equalsIgnoreCase(storeProductId)) {
                return p;
            }
        }
        return null;
    }

    /** A purchase made on the web billing page, unconsumed until the game's verify URL confirms it. */
    public static final class Purchase {
        public final String transactionId;
        public final String storeProductId;
        public final int gameAccountNo;
        public final long price;
        public final String currency;
        public volatile boolean delivered;

        Purchase(String transactionId, String storeProductId, int gameAccountNo, long price, String currency) {
            this.transactionId = transactionId;
            this.storeProductId = storeProductId;
            this.gameAccountNo = gameAccountNo;
            this.price = price;
            this.currency = currency;
        }
    }
    public final Map<String, Purchase> purchases = new ConcurrentHashMap<>();
    private final AtomicInteger nextTransaction = new AtomicInteger(1);

    public Purchase addPurchase(String transactionId, Product product, int gameAccountNo, String country) {
        String tid = transactionId == null || transactionId.isEmpty()
                ? String.format("tx%08d", nextTransaction.getAndIncrement()) : transactionId;
        Purchase purchase = new Purchase(tid, product.storeProductId, gameAccountNo, product.minorPrice(country), product.currency(country));
        purchases.put(tid, purchase);
        return purchase;
    }

    /** Orders the game's verify URL accepted: transaction id → the POSTed form. */
    public final Map<String, Map<String, String>> verifiedOrders = new ConcurrentHashMap<>();

    // ---- contents ----
    public static final class Banner {
        public final int id;
        public final String code;
        public final String type;      // BNT001 image, BNT002 html
        public final String name;
        public final String link;
        public final boolean closeCheckbox;
        public final int priority;
        public volatile boolean active = true;

        public Banner(int id, String code, String type, String name, String link, boolean closeCheckbox, int priority) {
            this.id = id;
            this.code = code;
            this.type = type;
            this.name = name;
            this.link = link;
            this.closeCheckbox = closeCheckbox;
            this.priority = priority;
        }
    }
    public final List<Banner> banners = new CopyOnWriteArrayList<>();

    public Banner banner(int id) {
        for (Banner b : banners) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    /** Coupon codes (upper case) → coupon id (lower case: the SDK lower-cases the result URL). */
    public final Map<String, String> coupons = new ConcurrentHashMap<>();
    /** Pages /contents/start leaves out of url{}, as if the service had none (-Dstandin.nopages=coupon,faq). */
    public final Set<String> noPages = ConcurrentHashMap.newKeySet();
    /** Notices and events: id → title. */
    public final Map<Integer, String> notices = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<Integer, String> events = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String[]> faq = new CopyOnWriteArrayList<>();

    // ---- identities the account pages issue ----
    public static final class Identity {
        public final String partnerCode;
        public final String userId;
        public final String email;
        public final String name;
        public final String idToken = randomHex(16);
        public final String accessToken = randomHex(16);
        public final String refreshToken = randomHex(16);
        public final long expiresAt;

        Identity(String partnerCode, String userId, String email, String name, long seconds) {
            this.partnerCode = partnerCode;
            this.userId = userId;
            this.email = email;
            this.name = name;
            this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
        }
    }
    /** By id token and by access token. */
    public final Map<String, Identity> identities = new ConcurrentHashMap<>();
    /** Welbelor authorization codes → identity (one use). */
    public final Map<String, Identity> authCodes = new ConcurrentHashMap<>();
    /** SSO member sessions: cookie value → identity. */
    public final Map<String, Identity> ssoSessions = new ConcurrentHashMap<>();

    public Identity issueIdentity(String partnerCode, String userId, String email, String name) {
        Identity identity = new Identity(partnerCode, userId, email, name, tokenSeconds);
        identities.put(identity.idToken, identity);
        identities.put(identity.accessToken, identity);
        return identity;
    }

    public Identity identity(String token) {
        Identity identity = token == null ? null : identities.get(token);
        return identity != null && identity.expiresAt > System.currentTimeMillis() ? identity : null;
    }

    // ---- page sessions: a page loaded with the SDK's web-view headers hands its account to its links ----
    public final Map<String, Integer> pageSessions = new ConcurrentHashMap<>();

    public MocaaStore() {
        services.add("SVC005");
        Arrays.stream(System.getProperty("standin.nopages", "").split(",")).filter(p -> !p.isEmpty()).forEach(noPages::add);
        Arrays.stream(System.getProperty("standin.maintenance", "").toUpperCase().split(",")).filter(s -> !s.isEmpty()).forEach(maintenance.games::add);
        clients.put("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        products.add(new Product(1, "gem_60", "60 Gems", "consumable", 0.99, 1200, "playstore", "onestore", "thirdparty"));
        products.add(new Product(2, "gem_330", "330 Gems", "consumable", 4.99, 5900, "playstore", "onestore", "thirdparty"));
        products.add(new Product(3, "monthly_card", "Monthly Card", "subscription", 9.99, 11000, "playstore", "thirdparty"));
        banners.add(new Banner(1, "BN001", "BNT002", "summer_event", "wmp://deeplink#event?id=1", true, 5));
        banners.add(new Banner(2, "BN002", "BNT001", "gem_sale", "market://details?id=com.welbelor.muorigin.global.google", false, 3));
        coupons.put("WELCOME", "cp-welcome");
        coupons.put("MUORIGIN2", "cp-muorigin2");
        notices.put(1, "Server maintenance finished");
        notices.put(2, "New class: Summoner");
        events.put(1, "Summer event: double drops");
        events.put(2, "Login bonus week");
        faq.add(new String[] {"How do I link my account?", "Open Settings, then Account, and pick a provider."});
        faq.add(new String[] {"Where is my purchase?", "Purchases arrive in the post box within a few minutes."});
    }
}
