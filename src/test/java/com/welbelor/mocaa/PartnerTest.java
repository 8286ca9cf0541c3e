/*
 * Exercises MocaaSDK's partner and account calls as a game would, through GameHarness. Its run()
 * takes scripted steps, either SDK calls by name or taps on shown pages, and returns the printed
 * listener output, which loggedIn, response and result parse. Each test logs in first, then checks
 * the parsed replies. It also checks the Account objects held by server.mocaa, which are compared
 * directly and whose partner maps are read after later steps, so they show the server's state at
 * that point.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.client.LoginProviderType;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Set;

import example.GameHarness;
import standin.MocaaStore;

/**
 * MocaaSDK's partner and account calls after a plugin login, against the stand-in server: addPartner with its
 * three outcomes (added, another account to load, another account to merge) and what follows each
 * (getAddedPartners, logout by provider, loadPartner, cancelPartner, overwritePartner), getAccountInfo and
 * checkIdentification, and sign-in through each provider the plugin does not name.
 */
public class PartnerTest extends GameHarness {

    @Test
    public void addedPartnerJoinsTheAccountAndLogsOutAlone() throws Exception {
        // The plugin login shows an agreement page, so every fresh login script ends with
        // tap(agree).
        MocaaStore.Account account = loggedIn(run("MocaaSDKPlugin.Login(google)", "tap(agree)"));
        assertEquals(1, response(run("MocaaSDK.addPartner(LINE)")).getInt("return_code"));
        // The account now holds two partner codes, and getAddedPartners reports the same two.
        assertEquals(Set.of("PTN004", "PTN011"), account.partners.keySet());
        assertEquals(2, response(run("MocaaSDK.getAddedPartners")).getInt("total_count"));
        // The same provider again is refused before any sign-in.
        assertEquals(100208, result(run("MocaaSDK.addPartner(LINE)"), "ApiListener.onResult").getInt("ResultCode"));
        // Logging out one provider leaves the other as the login.
        assertTrue(response(run("MocaaSDK.logout(" + account.no + ", LINE)")).getBoolean("is_remain_auth"));
        assertEquals(LoginProviderType.GOOGLE, MocaaSDK.getLastLoginProvider());
        // A persisted login still resolves to the same server account after the partial logout.
        assertEquals(account, loggedIn(run("MocaaSDKPlugin.PersistLogin")));
    }

    @Test
    public void guestLoadsTheAccountTheAddedPartnerIsOn() throws Exception {
        MocaaStore.Account google = loggedIn(run("MocaaSDKPlugin.Login(google)", "tap(agree)"));
        MocaaStore.Account guest = loggedIn(run("MocaaSDKPlugin.LoginOut", "MocaaSDKPlugin.Login(guest)", "tap(agree)"));
        // The partner being added already belongs to the account created by the earlier login. The
        // reply offers that account for loading and names its number.
        JSONObject added = response(run("MocaaSDK.addPartner(GOOGLE)"));
        assertEquals(MocaaStore.MULTI_LOGIN_AVAILABLE_LOAD, added.getInt("return_code"));
        assertEquals(google.no, added.getInt("game_account_no"));
        // loadPartner takes the number from the addPartner reply.
        assertEquals(1, result(run("MocaaSDK.loadPartner(" + google.no + ")"), "LoadPartnerListener.onResult").getInt("ResultCode"));
        // The guest left its account, which had nothing else; the device plays the loaded one.
        assertNull(server.mocaa.account(guest.no));
        assertEquals(google.no, MocaaSDK.getSdk().getGameAccountNo());
        assertEquals(google, loggedIn(run("MocaaSDKPlugin.PersistLogin")));
    }

    @Test
    public void loginTheServerRejectsSignsNoPartnerIn() throws Exception {
        // Sets up an account holding two partners before the second login is tried.
        run("MocaaSDKPlugin.Login(google)", "tap(agree)", "MocaaSDK.addPartner(LINE)");
        run("MocaaSDK.login(APPLE)", "tap(signin-tester1)");
        server.mocaa.identities.clear(); // the server no longer knows the Apple sign-in
        // The agreement tap completes the login; the server answers INVALID_PARTNER and an empty
        // add_partner_user_info array.
        JSONObject response = result(run("tap(agree)"), "LoginApiListener.onResult").getJSONObject("Response");
        assertEquals(MocaaStore.INVALID_PARTNER, response.getInt("return_code"));
        assertEquals(0, response.getJSONArray("add_partner_user_info").length());
    }

    @Test
    public void lineLoggedOutKeepsNoTokenAndIsNoLongerAuthenticated() throws Exception {
        run("MocaaSDK.login(LINE)", "tap(agree)");
        // After this login the SDK's current auth provider is the one just signed in.
        AuthProvider line = MocaaSDK.getSdk().getCurrentAuth();
        assertFalse(line.getToken(null).isEmpty());
        boolean[] done = new boolean[1];
        // The flag is set only when logout reports auth result code 1; TestSupport.await polls it.
        line.logout(UnityPlayer.currentActivity, result -> done[0] = result.getAuthResultCode() == 1);
        assertTrue(TestSupport.await(() -> done[0]));
        assertEquals(AuthProvider.AuthStatus.Initialized, line.getStatus());
        // After logout the provider is back to Initialized, and its token reads as an empty
        // string.
        assertEquals("", line.getToken(null));
    }

    @Test
    public void partnerOfAnotherAccountIsCancelledOrMovedOver() throws Exception {
        MocaaStore.Account google = loggedIn(run("MocaaSDKPlugin.Login(google)", "tap(agree)"));
        MocaaStore.Account naver = loggedIn(run("MocaaSDKPlugin.LoginOut", "MocaaSDKPlugin.Login(naver)", "tap(agree)"));
        // Here the partner's account can be merged rather than loaded, and cancelPartner leaves
        // that account's partners as they were.
        assertEquals(MocaaStore.MULTI_LOGIN_AVAILABLE_MERGE, response(run("MocaaSDK.addPartner(GOOGLE)")).getInt("return_code"));
        assertEquals(1, result(run("MocaaSDK.cancelPartner"), "CancelPartnerListener.onResult").getInt("ResultCode"));
        assertEquals(Set.of("PTN004"), google.partners.keySet());
        // Adding the partner again reopens the merge offer. overwritePartner then moves the
        // partner onto the current account, and the server drops the account that is left.
        run("MocaaSDK.addPartner(GOOGLE)");
        assertEquals(naver.no, response(run("MocaaSDK.overwritePartner")).getInt("game_account_no"));
        assertEquals(Set.of("PTN003", "PTN004"), naver.partners.keySet());
        assertNull(server.mocaa.account(google.no));
    }

    @Test
    public void accountInfoAndIdentificationAreTheServersForThatAccount() throws Exception {
        MocaaStore.Account account = loggedIn(run("MocaaSDKPlugin.Login(guest)", "tap(agree)"));
        // The flag is set on the server's own Account object, so checkIdentification reads it from
        // there.
        account.identified = true;
        JSONObject me = response(run("MocaaSDK.getAccountInfo(" + account.no + ")"));
        assertEquals(account.pinId, me.getString("pin_id"));
        assertEquals(MocaaStore.GUEST, me.getJSONArray("partner_list").getJSONObject(0).getString("partner_code"));
        assertTrue(response(run("MocaaSDK.checkIdentification")).getBoolean("is_identification"));
        // Account number 1 was never created, so account info for it fails with NO_GAMEACCOUNT.
        assertEquals(MocaaStore.NO_GAMEACCOUNT, response(run("MocaaSDK.getAccountInfo(1)")).getInt("return_code"));
    }

    @Test
    public void everyOtherProviderSignsInThroughItsStandIn() throws Exception {
        // Each row names a provider type and the partner code its account should get. A third
        // entry, where present, is the sign-in tap needed before the agreement.
        String[][] logins = {{"KAKAO", "PTN006"}, {"LINE", "PTN011"}, {"TWITTER", "PTN005"},
                {"GOOGLE_PLAY_GAME_SERVICES", "PTN010"}, {"NINTENDO", "PTN014", "tap(signin-tester1)"},
                {"WELBELOR", "PTN001", "tap(signin-member1)"}};
        for (String[] login : logins) {
            String call = "MocaaSDK.login(" + login[0] + ")";
            String printed = login.length > 2 ? run(call, login[2], "tap(agree)") : run(call, "tap(agree)");
            MocaaStore.Account account = loggedIn(printed);
            String userId = result(printed, "LoginApiListener.onResult").getJSONObject("Response")
                    .getJSONObject("thirdparty_user_info").getString("user_id");
            // The partner code maps to the user_id from the login reply's thirdparty_user_info.
            assertEquals(userId, account.partners.get(login[1]));
        }
        // Each provider's login created its own account, one per row.
        assertEquals(logins.length, server.mocaa.accounts.size());
        // Leaving the member page without signing in is a cancel.
        String cancelled = run("MocaaSDK.login(WELBELOR_GLOBAL)", "tap(cancel)");
        assertEquals(100202, result(cancelled, "LoginApiListener.onResult").getInt("ResultCode"));
        // Each provider type parses back from its own key and code names.
        for (LoginProviderType type : LoginProviderType.values()) {
            // Parsing accepts both the key name and the code name, for every enum value.
            assertEquals(type, LoginProviderType.parse(type.getLoginTypeKeyName()));
            assertEquals(type, LoginProviderType.parse(type.getLoginTypeCodeName()));
        }
    }
}
