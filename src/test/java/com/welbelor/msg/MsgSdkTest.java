package com.welbelor.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.kakaogame.KGSessionForCustomUI;
import com.welbelor.msg.common.constant.GuildChatDeleteType;
import com.welbelor.msg.common.constant.GuildChatLeaveType;
import com.welbelor.msg.common.constant.LoginType;
import com.welbelor.msg.common.constant.SocialDisconnectType;
import com.welbelor.msg.common.constant.SocialType;
import com.welbelor.msg.common.model.ResultBase;
import com.welbelor.msg.interfaces.model.MSGRequestConnect;
import com.welbelor.msg.interfaces.model.MSGRequestDeleteGuildChat;
import com.welbelor.msg.interfaces.model.MSGRequestDisconnect;
import com.welbelor.msg.interfaces.model.MSGRequestForceConnect;
import com.welbelor.msg.interfaces.model.MSGRequestGetConnectInfo;
import com.welbelor.msg.interfaces.model.MSGRequestGetProviderInfo;
import com.welbelor.msg.interfaces.model.MSGRequestLeaveGuildChat;
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogout;
import com.welbelor.msg.interfaces.model.MSGRequestViewGuildChat;
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo;
import com.welbelor.msg.interfaces.model.MSGResultGetProviderInfo;
import com.welbelor.msg.interfaces.model.MSGResultInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import app.auth.network.ResponseCallback;
import app.auth.network.SocialLinker;
import app.net.use.HttpResult;
import retrofit2.Call;
import retrofit2.Response;
import social.logout.SocialInitResultHandler;
import social.logout.SocialLogoutManager;
import social.logout.provider.platform.GuildChatHandlerHolder;
import war.war.war.prose.prose.KakaoGuildChatHandler;
import war.war.war.use.prose.PrefsStore;
import war.war.war.use.prose.SessionInfo;

/**
 * instrumentedPackages names no real package; it only gives this class a sandbox of its own, so
 * the Retrofit platform that MsgHarness.start picks belongs to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.welbelor.msg.sandbox")
public class MsgSdkTest {
    private final SDK sdk = SDK.INSTANCE;
    /**
     * Results leave this queue oldest first, so a result nobody read would be taken by the next
     * wait as the answer to a later call.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private Activity activity;

    /** Each test starts from an initialised SDK with no game account set and nobody signed in to Kakao. */
    @Before
    public void setUp() throws Exception {
        MsgHarness.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears the player and the cancel flag, so a value set by an earlier test does not reach
        // this test's sign-in.
        System.clearProperty("kakaogame.player");
        System.clearProperty("kakaogame.cancel");
        // The logout's result is not awaited; its callback does nothing.
        KGSessionForCustomUI.logout(activity, r -> { });
        SocialLogoutManager.INSTANCE.getPartnerIdCache().clear();
        SocialLogoutManager.INSTANCE.setAccountIdentifier("");
        SocialLogoutManager.INSTANCE.setLoginType(LoginType.GUEST);
        // A test runs only after init has answered with code 1; any other code fails setUp.
        sdk.init(MsgHarness.init(activity, "SVC1", "uuid-1"), results::add);
        assertEquals(1, code());
    }

    /**
     * Waits up to 4 s; on a timeout await returns null and GetCode throws a NullPointerException
     * instead of failing an assertion.
     */
    private int code() throws InterruptedException {
        return ((ResultBase<?>) MsgHarness.await(results, 4000)).GetCode();
    }

    /**
     * Calling this again with other values is how a test switches the active account and
     * character; the login type is "other" and the world is "w1".
     */
    private void account(String account, String character) throws InterruptedException {
        sdk.setProperty(MsgHarness.property(account, character, "other", "w1"), results::add);
        assertEquals(1, code());
    }

    /**
     * Returns null when no reply comes within 4 s.
     */
    private MSGResultGetConnectInfo connectInfo() throws InterruptedException {
        sdk.getConnectInfo(new MSGRequestGetConnectInfo(activity, SocialType.KAKAO), results::add);
        return (MSGResultGetConnectInfo) MsgHarness.await(results, 4000);
    }

    private MSGResultGetProviderInfo providerInfo() throws InterruptedException {
        sdk.getProviderInfo(new MSGRequestGetProviderInfo(SocialType.KAKAO), results::add);
        return (MSGResultGetProviderInfo) MsgHarness.await(results, 4000);
    }

    /**
     * The listener reports 1 once the dialog opens; the 200 ms settle then lets the page load, so
     * that page() and click() can read it.
     */
    private void view(boolean master, String guild) throws InterruptedException {
        sdk.executeViewGuildChat(new MSGRequestViewGuildChat(activity, SocialType.KAKAO, master, "nick", guild, "Knights", "Arthur"),
                results::add);
        assertEquals(1, code());
        MsgHarness.settle(200);
    }

    /** G1, and calls before setProperty: the server's guild-chat pages are kept, and only setProperty opens the gate. */
    @Test
    public void initThenSetPropertyOpensTheCalls() throws Exception {
        assertTrue(((String) SessionInfo.INSTANCE.getSessionValues().get("kakao_guildchat_url")).startsWith(MsgHarness.server.url()));
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        ResultBase<?> early = (ResultBase<?>) MsgHarness.await(results, 4000);
        // Before setProperty, connect fails with 110006, and the message carries that code in
        // brackets.
        assertEquals(110006, early.GetCode());
        assertEquals("Not a valid social provider [110006]", early.GetMessage());
        assertEquals(110006, connectInfo().GetCode());
        sdk.disconnect(new MSGRequestDisconnect(SocialType.KAKAO, SocialDisconnectType.NORMAL), results::add);
        assertEquals(110006, code());
        sdk.executeLeaveGuildChat(new MSGRequestLeaveGuildChat(SocialType.KAKAO, GuildChatLeaveType.EXIT, false, "a", "c", "g"), results::add);
        // Leaving a guild chat without a property fails with 110004, not with the 110006 the other
        // calls give.
        assertEquals(110004, code());

        account("g1-acc", "c1");
        // Once an account is set and nobody is linked, getProviderInfo answers 110001.
        assertEquals(110001, providerInfo().GetCode());
    }

    /** G2: a Kakao sign-in links the character; a second account needs forceConnect; disconnect and logout undo it. */
    @Test
    public void connectLinksOneCharacterPerKakaoUser() throws Exception {
        System.setProperty("kakaogame.player", "21000001");
        account("g2-a", "c1");
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        assertEquals(1, code());
        MSGResultGetConnectInfo info = connectInfo();
        assertTrue(info.isConnected() && info.isLogined());
        assertEquals("21000001", providerInfo().getSocialProviderId());

        account("g2-b", "c2");
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        // The same Kakao user already links g2-a/c1, so connect for a second account fails with
        // 90803; forceConnect moves the link, and g2-a then reads as not connected.
        assertEquals(90803, code());
        sdk.forceConnect(new MSGRequestForceConnect(activity, SocialType.KAKAO), results::add);
        assertEquals(1, code());
        account("g2-a", "c1");
        assertFalse(connectInfo().isConnected());

        // Switches back to g2-b, which holds the link after forceConnect, before disconnecting.
        account("g2-b", "c2");
        sdk.disconnect(new MSGRequestDisconnect(SocialType.KAKAO, SocialDisconnectType.NORMAL), results::add);
        assertEquals(1, code());
        MSGRequestSocialLogout logout = new MSGRequestSocialLogout();
        logout.setActivity(activity);
        sdk.socialLogout(logout, results::add);
        assertEquals(1, code());
        assertEquals(110001, providerInfo().GetCode());
    }

    /** A Kakao sign-in the user cancels ends connect with Kakao's code, and nothing is linked. */
    @Test
    public void cancelledKakaoSignInLinksNothing() throws Exception {
        account("g2-cancel", "c1");
        System.setProperty("kakaogame.cancel", "true");
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        // 9001 is the code the cancelled sign-in ends connect with; getConnectInfo still answers
        // 1, with neither flag set.
        assertEquals(9001, code());
        MSGResultGetConnectInfo info = connectInfo();
        assertEquals(1, info.GetCode());
        assertFalse(info.isLogined() || info.isConnected());
    }

    /**
     * G3, and an expulsion without a target: the master creates the chat through the dialog (agreeing on the
     * page and in Kakao), a member joins, the master expels the member and deletes the chat. On a wide
     * screen the dialog, twice as wide as high, is 90% of the screen's height high.
     */
    @Test
    @Config(qualifiers = "w780dp-h360dp")
    public void guildChatCreateJoinExpelDelete() throws Exception {
        // Player 31000001 signs in as the master; the member later signs in as 32000002 in the
        // same test.
        System.setProperty("kakaogame.player", "31000001");
        account("g3-master", "c1");
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        assertEquals(1, code());
        view(true, "g3");
        WindowManager.LayoutParams size = ((KakaoGuildChatHandler) GuildChatHandlerHolder.INSTANCE.getKakaoHandler())
                .getDialog().getWindow().getAttributes();
        // The qualifiers give a 780x360 dp screen. With one pixel per dp, 90% of the 360 height is
        // 324, and the width is twice that, 648.
        assertEquals(324, size.height);
        assertEquals(648, size.width);
        // The master opens the dialog before any chat exists, so the manage page shows
        // isExistGuildChat=false.
        assertTrue(MsgHarness.page().contains("/page/manage?isExistGuildChat=false"));
        assertTrue(MsgHarness.click("create"));
        assertTrue(MsgHarness.page().contains("/page/agree"));
        assertTrue(MsgHarness.click("agree"));
        // After the agree link the dialog is closed, so page() returns null.
        assertNull(MsgHarness.page());

        // Signs out of Kakao and clears the partner cache, so the next connect signs in a second
        // Kakao user.
        KGSessionForCustomUI.logout(activity, r -> { });
        SocialLogoutManager.INSTANCE.getPartnerIdCache().clear();
        System.setProperty("kakaogame.player", "32000002");
        account("g3-member", "c2");
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        assertEquals(1, code());
        view(false, "g3");
        // The chat now exists, so the member's page is the chat page with isExistGuildChat=true.
        assertTrue(MsgHarness.page().contains("/page/chat?isExistGuildChat=true"));
        assertTrue(MsgHarness.click("join"));
        assertTrue(MsgHarness.click("agree"));
        assertNull(MsgHarness.page());

        account("g3-master", "c1");
        sdk.executeLeaveGuildChat(new MSGRequestLeaveGuildChat(SocialType.KAKAO, GuildChatLeaveType.EXILE, true, "g3-member", null, "g3"),
                results::add);
        // An expulsion with a null target character fails with 100108. The same expulsion with c2
        // succeeds, and a repeat fails with 90809 because the member has already left.
        assertEquals(100108, code());
        sdk.executeLeaveGuildChat(new MSGRequestLeaveGuildChat(SocialType.KAKAO, GuildChatLeaveType.EXILE, true, "g3-member", "c2", "g3"),
                results::add);
        assertEquals(1, code());
        sdk.executeLeaveGuildChat(new MSGRequestLeaveGuildChat(SocialType.KAKAO, GuildChatLeaveType.EXILE, true, "g3-member", "c2", "g3"),
                results::add);
        assertEquals(90809, code());
        sdk.executeDeleteGuildChat(new MSGRequestDeleteGuildChat(SocialType.KAKAO, true, "g3", GuildChatDeleteType.DELETE), results::add);
        assertEquals(1, code());
    }

    /** G4: an activity resume resumes the Kakao session and a pause pauses it; destroy closes the guild-chat dialog. */
    @Test
    public void lifecycleReachesKakaoInStep() throws Exception {
        System.setProperty("kakaogame.player", "41000001");
        account("g4", "c1");
        sdk.connect(new MSGRequestConnect(activity, SocialType.KAKAO), results::add);
        assertEquals(1, code());
        view(true, "g4");
        // Clears the log, so only what onResume writes under the handler's tag is checked.
        ShadowLog.clear();
        sdk.onResume(activity);
        assertTrue(kakaoLog().contains("On Resume") && !kakaoLog().contains("On Pause"));
        ShadowLog.clear();
        sdk.onPause(activity);
        assertTrue(kakaoLog().contains("On Pause") && !kakaoLog().contains("On Resume"));
        sdk.onDestroy(activity);
        // Lets the main looper run, so the dialog has closed before page() is read.
        MsgHarness.settle(100);
        assertNull(MsgHarness.page());
    }

    /**
     * Replies off the main path reach the caller: a plain-text error (to a stale stored token), a network failure
     * without a message, and an init reply without the optional kakao object. A delete type reads the same in Turkish.
     */
    @Test
    public void oddRepliesReachTheCaller() throws Exception {
        SharedPreferences prefs = PrefsStore.INSTANCE.getPreferences();
        // expires_in is in seconds, 600 past now, so the stored token counts as unexpired and the
        // call sends "stale".
        prefs.edit().putString("access_token", "stale").putLong("expires_in", System.currentTimeMillis() / 1000 + 600).commit();
        SocialLinker.INSTANCE.linkSocialAccount("PTN006", "p1", null, false, "a1", "c1", "w1", "normal", results::add);
        HttpResult refused = (HttpResult) MsgHarness.await(results, 4000);
        // Resets the expiry before the asserts, so a failed assert does not leave the stale token
        // for later tests.
        prefs.edit().putLong("expires_in", 0).commit();
        assertEquals(401, refused.getStatusCode());
        assertEquals("invalid token", refused.getResponseText());

        @SuppressWarnings("unchecked")
        Call<String> call = (Call<String>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] {Call.class}, (p, m, a) -> null);
        new ResponseCallback(results::add).onFailure(call, new IOException());
        // poll without waiting: the result is expected in the queue as soon as onFailure returns,
        // and an IOException without a message becomes 500.
        assertEquals(500, ((HttpResult) results.poll()).getStatusCode());
        new ResponseCallback(new SocialInitResultHandler(new MSGResultInit(), results::add, new HashMap<>()))
                .onResponse(call, Response.success("{\"return_code\":1,\"social_partners\":[\"kakao\"]}"));
        assertEquals(1, code());
        assertEquals("", SessionInfo.INSTANCE.getSessionValues().get("kakao_guildchat_url"));

        Locale locale = Locale.getDefault();
        // In the Turkish locale a default-locale lower-casing of "EXIT" yields a dotless i; the
        // value is taken there and the locale is restored before the assert, so a failure leaves
        // no Turkish default behind.
        Locale.setDefault(new Locale("tr", "TR"));
        String exit = GuildChatDeleteType.EXIT.value();
        Locale.setDefault(locale);
        assertEquals("exit", exit);
    }

    /**
     * Joins the messages logged under the guild-chat handler's tag, one per line, for the
     * lifecycle checks.
     */
    private static String kakaoLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("msg-KakaoGuildChatHandler")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
