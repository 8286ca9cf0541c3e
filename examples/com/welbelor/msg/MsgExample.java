/*
 * Runs SDK calls named on the command line inside a Robolectric JUnit test that main launches
 * through JUnitCore. main passes the words to the test through the msg.calls system property.
 * Run.run splits them into named calls with their key=value maps and hands each to call. Every SDK
 * listener feeds one shared results queue, and call waits on that queue for one result per call,
 * while lifecycle calls only let the app settle. The process exits 0 only if the test passed.
 */
package com.welbelor.msg;

import android.app.Activity;
import android.app.Application;

import com.welbelor.msg.common.constant.GuildChatDeleteType;
import com.welbelor.msg.common.constant.GuildChatLeaveType;
import com.welbelor.msg.common.constant.ServerMode;
import com.welbelor.msg.common.constant.ServerRegion;
import com.welbelor.msg.common.constant.SocialDisconnectType;
import com.welbelor.msg.common.constant.SocialType;
import com.welbelor.msg.interfaces.model.MSGRequestConnect;
import com.welbelor.msg.interfaces.model.MSGRequestDeleteGuildChat;
import com.welbelor.msg.interfaces.model.MSGRequestDisconnect;
import com.welbelor.msg.interfaces.model.MSGRequestForceConnect;
import com.welbelor.msg.interfaces.model.MSGRequestGetConnectInfo;
import com.welbelor.msg.interfaces.model.MSGRequestGetProviderInfo;
import com.welbelor.msg.interfaces.model.MSGRequestInit;
import com.welbelor.msg.interfaces.model.MSGRequestLeaveGuildChat;
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogout;
import com.welbelor.msg.interfaces.model.MSGRequestViewGuildChat;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The MSG SDK example: runs the SDK calls given on the command line against the stand-in server (started
 * in-process) under Robolectric, and prints each listener's result. A word without '=' starts a call, the
 * key=value words after it are its values, for example:
 *   init service=SVC1 uuid=dev-1  setProperty account=1001 character=11 login=other world=w1  connect
 * Calls: init, setProperty, connect, forceConnect, disconnect [type=normal|withdraw], getConnectInfo,
 * getProviderInfo, socialLogout, viewGuildChat master= guild= name= nick= masterName=, leaveGuildChat
 * type=exit|exile master= guild= targetAccount= targetCharacter=, deleteGuildChat master= guild=
 * type=delete|exit|mandate|shutdown, onStart/onResume/onPause/onStop/onDestroy/onBackPressed.
 * The user's part: click link=create|join|leave|delete|agree|close taps a link on the guild-chat page
 * shown, kakaoUser id= makes the next Kakao sign-in another test user.
 */
public final class MsgExample {
    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so the words travel joined by newlines and
        // run() splits them back; a word that itself contains a newline would be split in two.
        System.setProperty("msg.calls", String.join("\n", args));
        org.junit.runner.Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Each failure's trace is printed before the exit, so a failed run shows why it failed and
        // ends with status 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * instrumentedPackages makes Robolectric instrument the com.welbelor.msg.sandbox classes as
     * well as the Android ones.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class, instrumentedPackages = "com.welbelor.msg.sandbox")
    public static class Run {
        /**
         * Each SDK call gets results::add as its listener, and call drains one item per call with
         * MsgHarness.await, so every listener's output is read through this single queue.
         */
        private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
        private Activity activity;

        @Test
        public void run() throws Exception {
            // The harness must be started before the activity and any SDK call, and its server is
            // stopped only after the last call.
            MsgHarness.start();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            String name = null;
            Map<String, String> values = new HashMap<>();
            // A word without '=' flushes the pending call and starts a new one. For example, "init
            // service=SVC1 connect" gives call("init", {service=SVC1}) and then call("connect",
            // {}). key=value words before the first name land in a map that gets replaced, so they
            // are dropped. With no arguments, the single empty word becomes a call named "" that
            // prints "unknown call".
            for (String word : System.getProperty("msg.calls", "").split("\n")) {
                if (!word.contains("=")) {
                    if (name != null) {
                        call(name, values);
                    }
                    name = word;
                    values = new HashMap<>();
                } else {
                    // The split is at the first '=', so "a=b=c" stores key a with value "b=c". A
                    // repeated key keeps its last value.
                    values.put(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                }
            }
            // The last call has no following name word to flush it, so it is made here.
            if (name != null) {
                call(name, values);
            }
            MsgHarness.server.stop();
        }

        private void call(String name, Map<String, String> v) throws Exception {
            System.out.println("> " + name + " " + v);
            SDK sdk = SDK.INSTANCE;
            // This is read for every call but used only by getConnectInfo and getProviderInfo.
            // disconnect, leaveGuildChat and deleteGuildChat read the same "type" key again as
            // their own enum.
            SocialType type = SocialType.Companion.fromString(v.getOrDefault("type", "kakao"));
            switch (name) {
                case "init":
                    sdk.init(new MSGRequestInit(activity, v.getOrDefault("service", "SVC1"),
                            ServerMode.Companion.fromString(v.getOrDefault("mode", "live")),
                            ServerRegion.Companion.fromString(v.getOrDefault("region", "global")),
                            v.getOrDefault("clientId", "msg-client"), v.getOrDefault("clientSecret", "msg-secret"),
                            v.get("adid"), v.get("uuid")), results::add);
                    break;
                case "setProperty":
                    // Missing keys default to account "", login "other" and world "", while
                    // character stays null when not given.
                    sdk.setProperty(MsgHarness.property(v.getOrDefault("account", ""), v.get("character"), v.getOrDefault("login", "other"),
                            v.getOrDefault("world", "")), results::add);
                    break;
                case "connect":
                    // connect, forceConnect, disconnect and the guild-chat calls always pass
                    // SocialType.KAKAO, whatever "type" says.
                    sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
                    break;
                case "forceConnect":
                    sdk.forceConnect(new MSGRequestForceConnect(activity, SocialType.KAKAO), results::add);
                    break;
                case "disconnect":
                    sdk.disconnect(new MSGRequestDisconnect(SocialType.KAKAO,
                            SocialDisconnectType.Companion.fromString(v.getOrDefault("type", "normal"))), results::add);
                    break;
                case "getConnectInfo":
                    sdk.getConnectInfo(new MSGRequestGetConnectInfo(activity, type), results::add);
                    break;
                case "getProviderInfo":
                    sdk.getProviderInfo(new MSGRequestGetProviderInfo(type), results::add);
                    break;
                case "socialLogout": {
                    MSGRequestSocialLogout logout = new MSGRequestSocialLogout();
                    logout.setActivity(activity);
                    sdk.socialLogout(logout, results::add);
                    break;
                }
                case "viewGuildChat":
                    // Boolean.parseBoolean makes master false unless it is "true" in any case,
                    // including when it is missing. name falls back to the guild value.
                    sdk.executeViewGuildChat(new MSGRequestViewGuildChat(activity, SocialType.KAKAO,
                            Boolean.parseBoolean(v.get("master")), v.getOrDefault("nick", "nick"), v.get("guild"),
                            v.getOrDefault("name", v.get("guild")), v.get("masterName")), results::add);
                    break;
                case "leaveGuildChat":
                    sdk.executeLeaveGuildChat(new MSGRequestLeaveGuildChat(SocialType.KAKAO,
                            GuildChatLeaveType.Companion.fromString(v.getOrDefault("type", "exit")),
                            Boolean.parseBoolean(v.get("master")), v.get("targetAccount"), v.get("targetCharacter"),
                            v.get("guild")), results::add);
                    break;
                case "deleteGuildChat":
                    sdk.executeDeleteGuildChat(new MSGRequestDeleteGuildChat(SocialType.KAKAO,
                            Boolean.parseBoolean(v.get("master")), v.get("guild"),
                            GuildChatDeleteType.Companion.fromString(v.getOrDefault("type", "delete"))), results::add);
                    break;
                case "onStart": sdk.onStart(activity); break;
                case "onResume": sdk.onResume(activity); break;
                case "onPause": sdk.onPause(activity); break;
                case "onStop": sdk.onStop(activity); break;
                case "onDestroy": sdk.onDestroy(activity); break;
                case "onBackPressed": sdk.onBackPressed(); break;
                // These two cases touch no SDK method, so they return before the wait for a
                // listener result. System.setProperty rejects a null value, so kakaoUser needs
                // id=.
                case "kakaoUser":
                    System.setProperty("kakaogame.player", v.get("id"));
                    return;
                case "click":
                    click(v.get("link"));
                    return;
                default:
                    System.out.println("  unknown call");
                    return;
            }
            // The lifecycle names, onBackPressed included, give no listener result, so they only
            // settle for 200 instead of waiting on the queue.
            if (name.startsWith("on")) {
                MsgHarness.settle(200);
                return;
            }
            // This takes the first result queued within 4000, and null means nothing arrived in
            // that time.
            Object result = MsgHarness.await(results, 4000);
            System.out.println("  " + (result == null ? "(no result)" : result));
            // viewGuildChat opens a page, so after its result the app is given time to settle
            // before the page is printed.
            if (name.equals("viewGuildChat")) {
                MsgHarness.settle(300);
                showPage();
            }
        }

        private void click(String link) throws Exception {
            // This reports either that no dialog is open or that the link is missing from the
            // page, and it reprints the page only after a successful tap.
            if (MsgHarness.page() == null) {
                System.out.println("  (no guild-chat dialog open)");
            } else if (!MsgHarness.click(link)) {
                System.out.println("  (no " + link + " link on the page)");
            } else {
                showPage();
            }
        }

        private void showPage() throws Exception {
            String url = MsgHarness.page();
            // The url must contain "/page/", which is where the printed path starts. Each anchor
            // becomes [href], other tags become spaces and whitespace runs collapse. For example,
            // <p>Hi <a href="/page/join">Join</a></p> prints as "Hi [/page/join]".
            System.out.println(url == null ? "  (no guild-chat dialog open)" : "  dialog shows " + url.substring(url.indexOf("/page/"))
                    + "\n    " + MsgHarness.fetch(url).replaceAll("<a href=\"([^\"]*)\">[^<]*</a>", "[$1]")
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
    }
}
