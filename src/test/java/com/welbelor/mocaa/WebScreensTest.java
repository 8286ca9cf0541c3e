/*
 * Drives the SDK's web screens under Robolectric against StandInServer pages, acting as the user
 * would. Robolectric records started activities without launching them, so open builds the next
 * started activity from its intent and remembers that intent in requests. returnResult later
 * delivers a finished screen's result to its starter with the same intent. go runs a url through
 * the SDK's WebViewClient first and loads it only when the client does not take it. href fetches
 * the shown page over HTTP with the web view's last headers and pulls out a link by its id. Each
 * test first initializes the SDK or runs the plugin's Init, sometimes logs in, and then checks
 * listener calls, view visibility and server records.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.PermissionsActivity;
import com.welbelor.muorigin.google.UnityPlayerNativeActivity;
import com.welbelor.muorigin.sdk.MocaaSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * The SDK's web screens against the stand-in server's pages: HostActivity and InAppBrowserActivity
 * popups, banners and coupons, the identification dialog, the maintenance check and the overlay.
 * Screens the code starts are opened as Android would, and links are followed as the page gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private StandInServer server;
    private Activity game;
    /**
     * Maps each screen open built to the intent that started it; returnResult needs that intent to
     * match the result to its request.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        // The game activity is built through setup, so the screens it starts can be read from its
        // shadow.
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(TestSupport.await(done));
    }

    /**
     * The extra options are merged over TestSupport's defaults, and a key present in both takes
     * the extra value. The method fails unless initialize reports 1.
     */
    private void initialize(Bundle extra) throws InterruptedException {
        Bundle options = TestSupport.options();
        options.putAll(extra);
        List<MocaaResult> results = new ArrayList<>();
        MocaaSDK.initialize(game, options, (result, isOpen, message) -> results.add(result));
        await(() -> !results.isEmpty());
        assertEquals(1, results.get(0).getResultCode());
    }

    /** The plugin's Init, as the game calls it; the last step of the SDK's initialize keeps the device token. */
    private void pluginInit() throws InterruptedException {
        MocaaSDKPlugin.Init();
        // The config is checked for null before its token is read, so the wait does not throw
        // while Init is still running.
        await(() -> MocaaSDK.getSdk().getConfig() != null && !MocaaSDK.getSdk().getConfig().getDeviceToken().isEmpty());
    }

    /** Signs in as the given partner's user, whose game account the server already has. */
    private void login(LoginProviderType type, String userId) throws InterruptedException {
        // The server account is made before login, so the login reaches an existing game account;
        // the last argument is empty.
        server.mocaa.createAccount("SVC005", type.getLoginTypeCodeName(), userId, "");
        List<MocaaApiResult> results = new ArrayList<>();
        MocaaSDK.login(game, type, (result, id, email) -> results.add(result));
        await(() -> !results.isEmpty());
        assertEquals(1, results.get(0).getResultCode());
    }

    /** Opens the screen started last, as Android does. */
    private Activity open() {
        // Each call takes one started intent off the shadow's record, so two calls in a row open
        // two different screens.
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity screen;
        try {
            // asSubclass throws if the named class is not an Activity, and setup runs the screen's
            // full start with its intent.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        requests.put(screen, intent);
        return screen;
    }

    /** The closed screen's result goes back to the screen that started it. */
    private void returnResult(Activity screen, Activity requester) {
        // Only a screen that has called finish has a final result to hand back.
        assertTrue(screen.isFinishing());
        shadowOf(requester).receiveResult(requests.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.webContentView);
    }

    /** Follows a link as the web view would: the SDK's client first, else the page loads. */
    private static void go(WebView web, String url) {
        // A true answer means the SDK's client handled the link itself, for example a close or
        // deep link, and the page is not loaded.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /** The href of the link with that id on the page the web view shows, fetched with its headers. */
    private static String href(WebView web, String id) throws Exception {
        String page = shadowOf(web).getLastLoadedUrl();
        // The page is fetched again outside the web view, with the same extra headers, so pages
        // that need them answer the same way.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The pattern needs id directly before href inside the tag. The id is inserted as regex
        // text, so it should hold no regex metacharacters.
        Matcher link = Pattern.compile("<a id=\"" + id + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(id + " on " + page, link.find());
        String url = link.group(1).replace("&amp;", "&");
        // Relative links are resolved against the page; on server.url() + "/page/notice", the link
        // "close?day=1" becomes server.url() + "/page/close?day=1".
        return url.contains("://") ? url : new URL(new URL(page), url).toString();
    }

    @Test
    public void popupsShowTheirPagesAndCloseOnTheirLinks() throws Exception {
        initialize(new Bundle());
        List<String> heard = new ArrayList<>();
        MocaaSDK.registerDeepLinkHandler(game, (accountNo, link) -> heard.add(accountNo + " " + link));

        // The notice: top bar, the page loaded with the web-view headers; closed for today.
        MocaaSDK.showNotice(game, () -> heard.add("notice closed"));
        // showNotice starts a host screen, which starts the page screen; they are opened in that
        // order.
        Activity host = open();
        Activity page = open();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutTop).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layoutBottom).getVisibility());
        assertEquals(server.url() + "/page/notice", shadowOf(web(page)).getLastLoadedUrl());
        String bearer = shadowOf(web(page)).getLastAdditionalHttpHeaders().get("X-WELBELOR-Authorization");
        // The authorization header the page was loaded with must be a token the server issued.
        assertTrue(server.tokens.valid(bearer));
        // A file input: with the permissions refused the page gets no file; granted, the camera writes to a content URI.
        List<Uri[]> files = new ArrayList<>();
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), files::add, null);
        assertNotNull(shadowOf(page).getNextStartedActivity()); // the system's permission request, refused
        // Request code 101 with the grant result -1, a refusal, ends the chooser with a null
        // value.
        page.onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(1, files.size());
        assertNull(files.get(0));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registering a camera app lets the chooser include a capture intent among its
        // EXTRA_INITIAL_INTENTS.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), files::add, null);
        Intent capture = (Intent) shadowOf(page).getNextStartedActivity().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The close-today link finishes the page, and the host finishes once it gets the page's
        // result.
        go(web(page), href(web(page), "close-today"));
        returnResult(page, host);
        assertTrue(host.isFinishing());
        MocaaSDK.showNotice(game, () -> heard.add("notice not shown today"));
        // A second notice on the same day opens a host that finishes at once and starts no page,
        // though the listener is still called.
        assertTrue(open().isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());

        // The event: bottom bar; an event link is a deep link for the game, then the page closes.
        MocaaSDK.showEvent(game, () -> heard.add("event closed"));
        host = open();
        page = open();
        assertEquals(View.GONE, page.findViewById(R.id.layoutTop).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutBottom).getVisibility());
        // The event link reaches the deep-link handler as account 0 and "event?id=2" before the
        // page closes.
        go(web(page), href(web(page), "event-2"));
        returnResult(page, host);
        MocaaSDK.showEvent(game, () -> heard.add("event closed for good"));
        host = open();
        page = open();
        // close-never makes the next showEvent open a host that finishes at once.
        go(web(page), href(web(page), "close-never"));
        returnResult(page, host);
        MocaaSDK.showEvent(game, () -> heard.add("event not shown again"));
        assertTrue(open().isFinishing());

        assertEquals(Arrays.asList("notice closed", "notice not shown today", "0 event?id=2", "event closed",
                "event closed for good", "event not shown again"), heard);
        // The language is passed through for "ko", while "fr" becomes "en" in the privacy url.
        assertEquals(server.url() + "/page/policy?kind=service&lang=ko", MocaaSDK.getPolicyUrl("ko").getString("servicePolicy"));
        assertEquals(server.url() + "/page/policy?kind=privacy&lang=en", MocaaSDK.getPolicyUrl("fr").getString("privacyPolicy"));
    }

    @Test
    public void csOpensSignedInThroughTheMemberSso() throws Exception {
        Bundle sso = new Bundle();
        sso.putBoolean("WELBELOR_SSO_USE", true);
        initialize(sso);
        List<String> heard = new ArrayList<>();
        // Before a Welbelor member signs in there is no SSO, so no page.
        login(LoginProviderType.GUEST, MocaaDevice.getCachedUUID());
        // For a guest, showCS calls its listener at once and starts no screen.
        MocaaSDK.showCS(game, () -> heard.add("closed"));
        assertEquals(Arrays.asList("closed"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());

        MocaaStore.Identity member = server.mocaa.issueIdentity("PTN001", "member1", "member1@example.com", "Member One");
        // The member's access token is written to the preferences file named after the WELBELOR
        // key before that login runs.
        game.getSharedPreferences("com.welbelor.mocaa.tokenstore." + LoginProviderType.WELBELOR.getLoginTypeKeyName(), Activity.MODE_PRIVATE)
                .edit().putString("ACCESS_TOKEN", member.accessToken).commit();
        login(LoginProviderType.WELBELOR, "member1");
        MocaaSDK.showCS(game, () -> heard.add("cs closed"));
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity host = open();
        Activity page = open();
        String cookie = shadowOf(web(page)).getLastAdditionalHttpHeaders().get("Cookie");
        assertNotNull(cookie);
        // The cookie value after the first '=' is the SSO session id; for "sid=abc" that is "abc",
        // and the server maps it to member1.
        assertEquals("member1", server.mocaa.ssoSessions.get(cookie.substring(cookie.indexOf('=') + 1)).userId);
        go(web(page), href(web(page), "close"));
        returnResult(page, host);
        assertEquals(Arrays.asList("closed", "cs closed"), heard);
    }

    @Test
    public void bannersOpenTogetherAndClosingThemOpensTheNotice() throws Exception {
        pluginInit();
        // ShowBanner starts its host later, so the test waits for a started activity.
        MocaaSDKPlugin.ShowBanner();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity host = open();
        // Both banners open at once, the higher priority first, so the other lies on top.
        Activity image = open();
        Activity html = open();
        assertEquals(server.url() + "/page/banner/2.png", shadowOf(web(image)).getLastLoadedUrl());
        assertEquals(server.url() + "/page/banner/1", shadowOf(web(html)).getLastLoadedUrl());
        // The image banner shows the don't-open-today checkbox and no top bar.
        assertEquals(View.VISIBLE, image.findViewById(R.id.chkDontOpenToday).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.layoutTop).getVisibility());

        // The image banner is closed with its close button, the other with its page's today link.
        image.findViewById(R.id.btnCloseWindowBottom).performClick();
        returnResult(image, host);
        // The host stays open while a banner is still showing.
        assertFalse(host.isFinishing());
        // A store link on a device without a store app leaves the banner open.
        shadowOf(game.getApplication()).checkActivities(true);
        go(web(html), "market://details?id=com.welbelor.other");
        shadowOf(game.getApplication()).checkActivities(false);
        assertFalse(html.isFinishing());
        go(web(html), href(web(html), "close-today"));
        returnResult(html, host);
        assertTrue(host.isFinishing());
        // When the last banner closes, the host finishes and the notice's host starts with the
        // notice url in kKEY_URL; the second open is its page.
        assertEquals(server.url() + "/page/notice", open().getIntent().getStringExtra("kKEY_URL"));
        assertNotNull(open());

        // The banner closed for today stays away.
        MocaaSDKPlugin.ShowBanner();
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        open();
        // The second ShowBanner opens only the image banner, because the html one was closed for
        // today.
        assertEquals(server.url() + "/page/banner/2.png", shadowOf(web(open())).getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void couponPageGivesTheCouponIdToCDKeyCallback() throws Exception {
        pluginInit();
        login(LoginProviderType.GUEST, MocaaDevice.getCachedUUID());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured so the plugin's UnitySendMessage line can be checked; finally puts
        // System.out back even if an assertion fails.
        System.setOut(new PrintStream(out, true));
        try {
            // CheckCDkey answers "-1" at once, and the coupon page opens afterwards.
            assertEquals("-1", MocaaSDKPlugin.CheckCDkey(0, ""));
            await(() -> shadowOf(game).peekNextStartedActivity() != null);
            Activity host = open();
            Activity page = open();
            WebView web = web(page);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/page/coupon?nonce="));
            // Following the welcome coupon's link and then the result link records the coupon; the
            // back press then closes the page.
            go(web, href(web, "use-welcome"));
            go(web, href(web, "result"));
            page.onBackPressed();
            returnResult(page, host);
            assertTrue(host.isFinishing());
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString(), out.toString().contains("UnitySendMessage SdkPluginLayer CDKeyCallback cp-welcome\n"));

        // A service without a coupon page answers at once.
        server.mocaa.noPages.add("coupon");
        initialize(new Bundle());
        List<MocaaCouponResult> results = new ArrayList<>();
        MocaaSDK.showCoupon(game, 1, new MocaaListener.CouponListener() {
            @Override
            public void onResult(MocaaCouponResult result) {
                results.add(result);
            }

            @Override
            public void onClosed() {
            }
        });
        // The result is already in the list when showCoupon returns, and no screen was started.
        assertEquals(100106, results.get(0).getResultCode());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void identificationDialogEndsWithItsCloseLink() throws Exception {
        initialize(new Bundle());
        login(LoginProviderType.GUEST, MocaaDevice.getCachedUUID());
        List<Integer> codes = new ArrayList<>();
        // The back press must report 100902, and the adult identification followed by the result
        // link must report 1.
        for (String choice : new String[] {"back", "identify-adult"}) {
            MocaaSDK.showIdentification(game, result -> codes.add(result.getResultCode()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            WebView web = dialog.findViewById(R.id.webview);
            assertEquals(server.url() + "/page/identification", shadowOf(web).getLastLoadedUrl());
            if (choice.equals("back")) {
                dialog.onBackPressed();
            } else {
                go(web, href(web, choice));
                go(web, href(web, "result"));
            }
            // Idling the looper lets the dialog's dismissal run before it is checked.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList(100902, 1), codes);
        // The server's account for the device, found under PTN007, is now marked identified.
        assertTrue(server.mocaa.accountOf("SVC005", "PTN007", MocaaDevice.getCachedUUID()).identified);
    }

    @Test
    public void maintenanceComesFromTheCdnFileAndForWhiteListedDevicesFromTheServer() throws Exception {
        Bundle cdn = new Bundle();
        cdn.putBoolean("MAINTENANCE_WEBVIEW_OPEN", false);
        initialize(cdn);
        List<MocaaApiResult> results = new ArrayList<>();
        // Three checks in turn: no maintenance, then the game under maintenance, then the same
        // game with this device white-listed.
        MocaaSDK.checkMaintenance(game, results::add);
        await(() -> results.size() == 1);
        server.mocaa.maintenance.games.add("SVC005");
        MocaaSDK.checkMaintenance(game, results::add);
        await(() -> results.size() == 2);
        server.mocaa.maintenance.whiteUuids.add(MocaaDevice.getCachedUUID());
        MocaaSDK.checkMaintenance(game, results::add);
        await(() -> results.size() == 3);

        assertTrue(results.get(0).getResponse().getBoolean("is_open"));
        assertFalse(results.get(1).getResponse().getBoolean("is_open"));
        assertEquals("The game is under maintenance.", results.get(1).getResponse().getString("message"));
        // The CDN file names no maintenance for a white-listed device; only then /contents/maintenance decides.
        assertTrue(results.get(2).getResponse().getBoolean("is_open"));
        // The /contents/maintenance answer count shows that only the white-listed check reached
        // that endpoint.
        assertEquals(1, server.mocaa.maintenance.contentsAnswers.get());
    }

    @Test
    public void overlayHandlesShortcutFileChooserAndClose() throws Exception {
        initialize(new Bundle());
        List<String> heard = new ArrayList<>();
        // The overlay is shown inside the game activity itself, so its views are found on game.
        MocaaSDK.showWebView(game, "shortcut", new HashMap<>(), () -> heard.add("shortcut closed"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.fragmentLayout).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.rlHeader).getVisibility());
        WebView web = game.findViewById(R.id.web);
        // The page url carries from=Game and the #overlay fragment.
        assertEquals(server.url() + "/page/shortcut?from=Game&#overlay", shadowOf(web).getLastLoadedUrl());

        go(web, href(web, "shortcut"));
        ShortcutManager shortcuts = game.getSystemService(ShortcutManager.class);
        // The shortcut is pinned later, so the test waits for ShortcutManager to list it.
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("MU Origin", pinned.getShortLabel().toString());
        assertEquals(Uri.parse(server.url() + "/page/community"), pinned.getIntent().getData());
        go(web, href(web, "close"));
        // The close link hides the overlay and calls the shortcut listener.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.fragmentLayout).getVisibility());

        HashMap<String, String> board = new HashMap<>();
        board.put("board", "2");
        MocaaSDK.showOverlayCommunity(game, board, () -> heard.add("community closed"));
        // The map's entry becomes the query string board=2.
        assertEquals(server.url() + "/page/community?board=2", shadowOf(web).getLastLoadedUrl());
        // A file input asks for the camera through PermissionsActivity, then offers the chooser.
        List<Uri[]> files = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files::add, null);
        Activity permissions = open();
        assertTrue(permissions instanceof PermissionsActivity);
        // A request the system interrupts (no results) refuses, and the page gets no file.
        permissions.onRequestPermissionsResult(101, new String[0], new int[0]);
        returnResult(permissions, game);
        assertNull(files.remove(0));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files::add, null);
        permissions = open();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera granted, the game then starts a chooser, and its OK result with a data
        // URI reaches the page as the chosen file.
        permissions.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        returnResult(permissions, game);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, files.get(0)[0]);

        // The community overlay is never closed, so its listener is not called.
        assertEquals(Arrays.asList("shortcut closed"), heard);
    }

    @Test
    public void overlayPinsAShortcutWhoseIconFailsAndLeavesPopupLinksNoAppOpens() throws Exception {
        initialize(new Bundle());
        MocaaSDK.showWebView(game, "shortcut", new HashMap<>(), () -> { });
        WebView web = game.findViewById(R.id.web);
        // The CreateShortCut link carries a JSON fragment whose icon url the server does not
        // serve; the shortcut must still be pinned with its label.
        go(web, "wmp://CreateShortCut#" + Uri.encode("{\"app_name\":\"MU Origin\",\"icon_full_path\":\"" + server.url()
                + "/page/missing.png\",\"link_url\":\"" + server.url() + "/page/community\"}"));
        ShortcutManager shortcuts = game.getSystemService(ShortcutManager.class);
        await(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        assertEquals("MU Origin", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());

        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        // onCreateWindow puts a popup web view into the message's transport.
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message);
        shadowOf(game.getApplication()).checkActivities(true);
        // A link no app can open is still reported as handled by the popup's client, and the
        // overlay stays visible.
        assertTrue(shadowOf(transport.getWebView()).getWebViewClient().shouldOverrideUrlLoading(transport.getWebView(), "noapp://open"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.fragmentLayout).getVisibility());
    }
}
