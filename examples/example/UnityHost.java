package example;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.FcmService;
import com.welbelor.muorigin.google.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part of the game under Robolectric: starts the game's activity, then calls static methods by
 * name as AndroidJavaClass.CallStatic does, and prints what comes back.
 * <p>
 * Calls come from the system property {@code calls}, separated by ';', for example
 * {@code MocaaSDKPlugin.Init; MocaaSDKPlugin.Login(guest); MocaaSDK.getUUID}. Arguments are strings, ints, longs,
 * booleans or enum constant names (a JSON object is one string argument, {@code {k=v&k2=v2}} a Map or a Bundle with
 * true/false as booleans, {@code <server>} in an argument the server's address); an Activity parameter gets the
 * current activity and an interface parameter a proxy that prints each callback (as AndroidJavaProxy does). Without
 * {@code welbelor.server} the stand-in server starts in-process.
 * A new toast, and log lines of the tags listed in the system property {@code logs} (e.g. {@code Sdk}, AMS's), are
 * printed after each call.
 * These calls do the user's part: {@code tap(id)} taps the link (or file input) with that id on the page the front
 * web view shows (or {@code tap(wmp://...)} a given link, or {@code tap(@id)} the front screen's view with that
 * resource id), {@code press(text)} presses the button with that text on the showing dialog, and {@code back}
 * presses the back button (leaving an outside app's screen opened for a result, else on a showing dialog first).
 * A started VIEW intent for an http(s) page is the browser: {@code tap} then taps on its page, and a redirect to an
 * app's scheme goes as a VIEW intent to the activity that handles it.
 * For push, {@code fcm(key=value, ...)}, {@code alarm}, {@code boot} and {@code tapNotification} do Firebase's and
 * Android's part (see android()).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final String[] PACKAGES = {"com.welbelor.muorigin.sdk.", "com.welbelor.mocaa.",
            "com.welbelor.orange.", "com.welbelor.ams.", ""};
    private static final Deque<Screen> screens = new ArrayDeque<>();
    /** Screens of outside apps started for a result and still open: the requester and the intent. */
    private static final Deque<Object[]> outside = new ArrayDeque<>();
    private static int pinned;
    private static ShadowActivity.PermissionsRequest answered;
    /** The page the browser shows (started by a VIEW intent), or null. */
    private static String browser;
    /** Per web view (the browser under null), the url it loaded last and the html that load got: one request per load. */
    private static final Map<WebView, String[]> pages = new HashMap<>();
    private static int logsShown;
    private static Toast toast;
    /** How long nothing must happen before a call counts as done (tests, which wait on nothing else, use less). */
    public static long quietMillis = 1000;

    public static void main(String[] args) throws Exception {
        if (System.getProperty("welbelor.server", "").isEmpty()) {
            System.setProperty("welbelor.server", StandInServer.start(0).url());
        }
        List<Failure> failures = JUnitCore.runClasses(UnityHost.class).getFailures();
        for (Failure failure : failures) {
            System.out.println(failure.getTrace());
        }
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = open();
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.trim().isEmpty()) {
                call(call.trim(), activity);
            }
        }
    }

    /** Starts the game's activity with no other screen open; tests start here too. */
    public static Activity open() {
        screens.clear();
        browser = null;
        pages.clear();
        logsShown = 0;
        toast = null;
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /** Does one call of the {@code calls} setting, lets the app settle and prints what came back. */
    public static Object call(String call, Activity activity) throws Exception {
        System.out.println("> " + call);
        Object result = call.startsWith("tap(") ? tap(call.substring(4, call.length() - 1))
                : call.startsWith("press(") ? press(call.substring(6, call.length() - 1))
                : call.equals("back") ? back() : invoke(call, activity);
        settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            if (Arrays.asList(System.getProperty("logs", "").split(",")).contains(logs.get(logsShown).tag)) {
                System.out.println("log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
            }
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("< " + call + " returned " + result);
        return result;
    }

    private static Object invoke(String call, Activity activity) throws Exception {
        if (call.startsWith("fcm(") || call.equals("alarm") || call.equals("boot") || call.equals("tapNotification")) {
            return android(call, activity);
        }
        int open = call.indexOf('(');
        String target = open < 0 ? call : call.substring(0, open);
        List<String> values = new ArrayList<>();
        if (open >= 0 && call.indexOf(')') > open + 1) {
            String text = call.substring(open + 1, call.lastIndexOf(')')).replace("<server>", System.getProperty("welbelor.server"));
            for (String value : text.startsWith("{") ? new String[]{text} : text.split(",")) {
                values.add(value.trim());
            }
        }
        String methodName = target.substring(target.lastIndexOf('.') + 1);
        Class<?> type = find(target.substring(0, target.lastIndexOf('.')));
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
        methods.addAll(Arrays.asList(type.getDeclaredMethods())); // CallStatic (JNI) reaches non-public methods too
        // Of overloads taking the same values, the one with a callback (more parameters) goes first.
        methods.sort((a, b) -> b.getParameterCount() - a.getParameterCount());
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            List<Class<?>> given = new ArrayList<>(Arrays.asList(params));
            given.removeIf(p -> Activity.class.isAssignableFrom(p) || p.isInterface());
            if (!method.getName().equals(methodName) || given.size() != values.size()
                    || !given.stream().allMatch(p -> p.isPrimitive() || p.isEnum() || p.isAssignableFrom(String.class)
                    || Map.class.isAssignableFrom(p) || p == Bundle.class || p == Integer.class || p == Long.class || p == Boolean.class)) {
                continue;
            }
            Object[] arguments = new Object[params.length];
            try {
                for (int i = 0, v = 0; i < params.length; i++) {
                    if (Activity.class.isAssignableFrom(params[i])) {
                        arguments[i] = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : activity;
                    } else if (params[i].isInterface()) {
                        arguments[i] = printingProxy(params[i]);
                    } else {
                        arguments[i] = convert(params[i], values.get(v++));
                    }
                }
            } catch (IllegalArgumentException notThisOverload) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(null, arguments);
        }
        throw new NoSuchMethodException(call);
    }

    /**
     * Android's and Firebase's part for push: {@code fcm(key=value, ...)} hands FcmService a data message,
     * {@code alarm} fires the next alarm, {@code boot} drops the alarms and broadcasts BOOT_COMPLETED, and
     * {@code tapNotification} taps the newest notification posted.
     */
    private static Object android(String call, Activity activity) throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (call.startsWith("fcm(")) {
            RemoteMessage.Builder message = new RemoteMessage.Builder("standin-sender");
            for (String pair : call.substring(4, call.length() - 1).split(",")) {
                message.addData(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
            Robolectric.buildService(FcmService.class).create().get().onMessageReceived(message.build());
        } else if (call.equals("alarm")) {
            PendingIntent fired = shadowOf(alarms).peekNextScheduledAlarm().operation;
            alarms.cancel(fired);
            broadcast(activity, shadowOf(fired).getSavedIntent());
        } else if (call.equals("boot")) {
            shadowOf(alarms).getScheduledAlarms().forEach(alarm -> alarms.cancel(alarm.operation));
            broadcast(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
            return shadowOf(alarms).getScheduledAlarms().size() + " alarm(s) set";
        } else {
            List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            Notification newest = posted.stream().max(Comparator.comparingLong(n -> n.when)).get();
            System.out.println("taps notification '" + newest.extras.get(Notification.EXTRA_TITLE) + "'");
            newest.contentIntent.send();
        }
        return null;
    }

    /** Delivers a broadcast to the receivers the manifest declares for it, as Android does. */
    private static void broadcast(Context context, Intent intent) throws Exception {
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            System.out.println("delivers " + intent + " to " + receiver.activityInfo.name);
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(context.getApplicationContext(), intent);
        }
    }

    private static Activity front() {
        return screens.isEmpty() ? UnityPlayer.currentActivity : screens.getLast().activity;
    }

    private static Object back() {
        if (!outside.isEmpty()) {
            Object[] left = outside.removeLast();
            System.out.println("leaves " + left[1] + " with result " + Activity.RESULT_CANCELED);
            shadowOf((Activity) left[0]).receiveResult((Intent) left[1], Activity.RESULT_CANCELED, null);
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return null;
        }
        front().onBackPressed();
        return null;
    }

    /** Presses the button with that text on the showing dialog. */
    private static Object press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog != null && dialog.isShowing() ? button(dialog.getWindow().getDecorView(), text) : null;
        if (button == null) {
            throw new IllegalArgumentException("no button " + text + " on a showing dialog");
        }
        System.out.println("presses " + text);
        button.performClick();
        return null;
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a link on the page the browser shows, or else on the page of the newest web view of the showing dialog
     * or of the front activity, as that page's load got it. Server redirects are followed as the web view or browser
     * follows them; each page is requested once per load (one the code loaded itself, at the first tap on it).
     */
    private static Object tap(String link) throws Exception {
        if (link.startsWith("@")) {
            System.out.println("taps view " + link + " on " + front().getClass().getSimpleName());
            return front().findViewById(front().getResources().getIdentifier(link.substring(1), "id", front().getPackageName())).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<WebView> webViews = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), webViews);
        }
        if (webViews.isEmpty()) { // a waiting indicator shows over the page
            collect(front().getWindow().getDecorView(), webViews);
        }
        WebView web = browser != null ? null : webViews.get(webViews.size() - 1);
        String page = browser != null ? browser : shadowOf(web).getLastLoadedUrl();
        String url = link;
        if (!link.contains("://")) {
            if (pages.get(web) == null || pages.get(web)[0] != page) { // the same url object is the same load
                pages.put(web, new String[]{page, new String(fetch(web, page).getInputStream().readAllBytes(), StandardCharsets.UTF_8)});
            }
            String html = pages.get(web)[1];
            if (html.contains("<input type=\"file\" id=\"" + link + "\"")) {
                System.out.println("taps file input " + link + " on " + page);
                return shadowOf(web).getWebChromeClient().onShowFileChooser(web,
                        files -> System.out.println("page gets files " + Arrays.toString(files)), null);
            }
            Matcher anchor = Pattern.compile("<a id=\"" + Pattern.quote(link) + "\" href=\"([^\"]*)\"").matcher(html);
            if (!anchor.find()) {
                throw new IllegalArgumentException("no link " + link + " on " + page);
            }
            String href = anchor.group(1).replace("&amp;", "&");
            url = href.contains("://") ? href : new URL(new URL(page), href).toString();
        }
        System.out.println("taps " + url + " on " + page);
        while (url != null) {
            if (web != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url);
            }
            if (!url.startsWith("http") || web != null && !url.equals(shadowOf(web).getLastLoadedUrl())) {
                return web != null ? null : deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            HttpURLConnection connection = fetch(web, url);
            connection.setInstanceFollowRedirects(false);
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            browser = web == null ? url : null;
            if (location != null) {
                System.out.println("redirects to " + location);
            } else if (connection.getResponseCode() < 400) {
                pages.put(web, new String[]{url, new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)});
            }
            url = location;
        }
        return null;
    }

    /** A connection to a page as the web view asks for it, with the headers the code gave the web view. */
    private static HttpURLConnection fetch(WebView web, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, String> headers = web == null ? null : shadowOf(web).getLastAdditionalHttpHeaders();
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        return connection;
    }

    /** Hands a link to an app's scheme to the activity that handles it: an open one gets it as a new intent. */
    private static Object deliver(Intent intent) {
        browser = null;
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("browser hands " + intent.getData() + " to " + info.activityInfo.name);
        for (Screen screen : screens) {
            if (screen.activity.getClass().getName().equals(info.activityInfo.name)) {
                screen.controller.pause().newIntent(intent).resume();
                return null;
            }
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        UnityPlayer.currentActivity.startActivity(intent);
        return null;
    }

    private static void collect(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new ClassNotFoundException(name);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Class<?> type, String value) {
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, value);
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (Map.class.isAssignableFrom(type) || type == Bundle.class) {
            Map<String, String> map = new HashMap<>();
            Bundle bundle = new Bundle();
            for (String pair : value.replaceAll("[{}]", "").split("&")) {
                if (pair.contains("=")) {
                    map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            map.forEach((k, v) -> {
                if (v.matches("true|false")) {
                    bundle.putBoolean(k, Boolean.parseBoolean(v));
                } else {
                    bundle.putString(k, v);
                }
            });
            return type == Bundle.class ? bundle : map;
        }
        return value;
    }

    private static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : type.getSimpleName() + " proxy";
            }
            StringBuilder text = new StringBuilder("callback " + type.getSimpleName() + "." + method.getName() + "(");
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                Method toJson = null;
                try {
                    toJson = arg == null ? null : arg.getClass().getMethod("toJSON");
                } catch (NoSuchMethodException ignored) {
                }
                text.append(i > 0 ? ", " : "").append(toJson != null ? toJson.invoke(arg) : arg);
            }
            System.out.println(text.append(")"));
            return null;
        });
    }

    /**
     * Runs the main looper and waits for the SDK's background work until nothing has happened for a second.
     * Meanwhile it does Android's part: opens the screens that were started, hands a closed screen's result
     * to the screen that asked for it, answers stand-in sign-in screens, permission requests (allowed) and the file
     * chooser (a picture) as the user would, and shows pinned shortcuts.
     */
    private static void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < deadline) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            busy |= start(front());
            ShadowActivity.PermissionsRequest asked = shadowOf(front()).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                busy = true;
                System.out.println("allows " + Arrays.toString(asked.requestedPermissions));
                shadowOf(front().getApplication()).grantPermissions(asked.requestedPermissions);
                front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            List<ShortcutInfo> pins = front().getSystemService(ShortcutManager.class).getPinnedShortcuts();
            for (; pinned < pins.size(); pinned++, busy = true) {
                System.out.println("pins shortcut " + pins.get(pinned).getShortLabel() + " " + pins.get(pinned).getIntent());
            }
            for (Iterator<Screen> it = screens.descendingIterator(); it.hasNext(); ) {
                Screen screen = it.next();
                if (screen.activity.isFinishing()) {
                    it.remove();
                    busy = true;
                    int code = shadowOf(screen.activity).getResultCode();
                    System.out.println("closes " + screen.activity.getClass().getSimpleName() + " with result " + code);
                    if (screen.forResult) {
                        shadowOf(screen.requester).receiveResult(screen.request, code, shadowOf(screen.activity).getResultIntent());
                    }
                    screen.controller.pause().stop().destroy();
                }
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /**
     * Starts the screens asked for since the last look, oldest first; the front screen asked for them (Robolectric
     * keeps one list for all, newest last). Screens these start in turn wait for the next look.
     */
    private static boolean start(Activity requester) {
        ShadowActivity shadow = shadowOf(requester);
        Deque<Object[]> pending = new ArrayDeque<>();
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent.filterEquals(started)) {
                shadow.getNextStartedActivityForResult();
            } else {
                forResult = null;
            }
            pending.addFirst(new Object[] {started, forResult});
        }
        for (Object[] next : pending) {
            open(requester, shadow, (Intent) next[0], (ShadowActivity.IntentForResult) next[1]);
        }
        return !pending.isEmpty();
    }

    private static void open(Activity requester, ShadowActivity shadow, Intent started, ShadowActivity.IntentForResult forResult) {
        if (started.getComponent() != null && (started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && started.getComponent().getClassName().equals(requester.getClass().getName())) {
            System.out.println("hands " + started.getExtras() + " to " + requester.getClass().getSimpleName() + ".onNewIntent");
            ReflectionHelpers.callInstanceMethod(Activity.class, requester, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
        } else if (started.getComponent() != null) {
            System.out.println("opens " + started.getComponent().getShortClassName() + " " + started.getExtras());
            Screen screen = new Screen();
            screen.requester = requester;
            screen.request = started;
            screen.forResult = forResult != null;
            screen.controller = Robolectric.buildActivity(activityClass(started), started).setup();
            screen.activity = screen.controller.get();
            screens.add(screen);
        } else if (forResult != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
            System.out.println("picks content://media/external/images/media/1 in " + started.getStringExtra(Intent.EXTRA_TITLE));
            shadow.receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        } else if (Intent.ACTION_VIEW.equals(started.getAction()) && String.valueOf(started.getData()).startsWith("http")) {
            browser = started.getData().toString();
            System.out.println("browser shows " + browser);
        } else if (forResult != null && started.toUri(0).contains("standin")) {
            System.out.println("signs in on " + started.getAction());
            shadow.receiveResult(started, Activity.RESULT_OK, started);
        } else {
            System.out.println("starts " + started);
            if (forResult != null) {
                outside.add(new Object[]{requester, started});
            }
        }
    }

    /** A screen the code started, and who started it. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Activity requester;
        Intent request;
        boolean forResult;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
