package com.welbelor.msg;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.welbelor.msg.common.constant.LoginType;
import com.welbelor.msg.common.constant.ServerMode;
import com.welbelor.msg.common.constant.ServerRegion;
import com.welbelor.msg.interfaces.model.MSGRequestInit;
import com.welbelor.msg.interfaces.model.MSGRequestSetProperty;

import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import social.logout.provider.platform.GuildChatHandlerHolder;
import standin.StandInServer;
import war.war.war.prose.prose.KakaoGuildChatHandler;

/**
 * What the MSG tests and the MSG example share: one stand-in server per sandbox, the setting that points
 * the code at it, and waiting for results while the main looper runs.
 * Classes using it run with @Config(instrumentedPackages = "com.welbelor.msg.sandbox"): that package does
 * not exist, it only gives them a sandbox of their own, so that Retrofit's platform below is theirs.
 */
final class MsgHarness {
    static StandInServer server;

    private MsgHarness() {
    }

    static void start() throws IOException, ClassNotFoundException {
        if (server == null) {
            server = StandInServer.start(0);
            // Retrofit chooses its platform once, by java.vm.name. On a device ("Dalvik") it hands each
            // result to the main thread, where KakaoGuildChatHandler makes its dialog; OkHttp stays on
            // its JVM platform, as under any Robolectric test.
            okhttp3.internal.platform.Platform.get();
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform");
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
        System.setProperty("welbelor.server", server.url());
    }

    /** Runs the main looper until a result comes or the time is up (then null). */
    static <T> T await(BlockingQueue<T> queue, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(20, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main looper for a while, so that calls without a listener can finish. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static MSGRequestInit init(Activity activity, String service, String uuid) {
        return new MSGRequestInit(activity, service, ServerMode.ALPHA, ServerRegion.GLOBAL, "msg-client", "msg-secret", "adid-1", uuid);
    }

    static MSGRequestSetProperty property(String account, String character, String login, String world) {
        return new MSGRequestSetProperty(account, character, LoginType.Companion.fromString(login), world);
    }

    /** The url of the page the open guild-chat dialog shows, or null when no dialog is open. */
    static String page() {
        KakaoGuildChatHandler handler = (KakaoGuildChatHandler) GuildChatHandlerHolder.INSTANCE.getKakaoHandler();
        Dialog dialog = handler == null ? null : handler.getDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // A browser sends the spaces the url may hold as %20.
        return Shadows.shadowOf(handler.getWebView()).getLastLoadedUrl().replace(" ", "%20");
    }

    /**
     * The user taps the wmp:// link of that name (create, join, leave, delete, agree, close) on the page
     * the dialog shows, as fetched from the stand-in server; false when the page has no such link.
     */
    static boolean click(String link) throws Exception {
        String href = null;
        Matcher links = Pattern.compile("href=\"(wmp://[^\"]*)\"").matcher(fetch(page()));
        while (links.find()) {
            String host = Uri.parse(links.group(1)).getHost();
            if (host.equalsIgnoreCase("guildChat" + link) || host.equalsIgnoreCase(link)) {
                href = links.group(1);
            }
        }
        if (href == null) {
            return false;
        }
        WebView web = ((KakaoGuildChatHandler) GuildChatHandlerHolder.INSTANCE.getKakaoHandler()).getWebView();
        Uri uri = Uri.parse(href);
        web.getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        settle(1000);
        return true;
    }

    static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
