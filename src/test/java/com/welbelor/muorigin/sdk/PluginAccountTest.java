/*
 * Exercises the plugin's account calls through GameHarness. run() performs each call or "tap(...)"
 * step and returns what was printed. unity() then picks the last message of a callback: trimmed,
 * "" when the callback line carries nothing, null when none was printed. loggedIn() maps a
 * LoginCallback's game_account_no to the server's MocaaStore.Account, so each test checks the
 * game's view against the server's records.
 */
package com.welbelor.muorigin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welbelor.ams.Sdk;
import com.welbelor.ams.interfaces.model.RequestOnReceivePush;
import com.welbelor.mocaa.MocaaSDK;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import example.GameHarness;
import standin.MocaaStore;

/**
 * The plugin's account calls as the game makes them, against the stand-in server: Login for each platform,
 * PersistLogin, LoginOut and ReLogin, DeleteAccount, ChangeAccountToFormal and DeleteDevice.
 */
public class PluginAccountTest extends GameHarness {

    @Test
    public void loginGivesTheGameTheAccountOfEachPlatformAndAmsItsToken() throws Exception {
        // Each row holds the Login argument, the one partner code the account should get, and an
        // optional sign-in tap.
        String[][] logins = {{"Guest", "PTN007"}, {"google", "PTN004"}, {"facebook", "PTN002"}, {"naver", "PTN003"},
                {"apple", "PTN015", "tap(signin-tester1)"}, {"welbelor", "PTN008", "tap(signin-member1)"}};
        Set<Integer> accounts = new HashSet<>();
        for (String[] login : logins) {
            String call = "MocaaSDKPlugin.Login(" + login[0] + ")";
            // Rows with a third entry tap that entry before "tap(agree)".
            String printed = login.length > 2 ? run(call, login[2], "tap(agree)") : run(call, "tap(agree)");
            JSONObject info = new JSONObject(unity(printed, "LoginCallback"));
            MocaaStore.Account account = loggedIn(printed);
            // Each account has exactly that one partner.
            assertEquals(Set.of(login[1]), account.partners.keySet());
            assertEquals(account.pinId, info.getString("pin_id"));
            assertEquals(account.lastLoginToken, info.getString("login_token"));
            // Expects guest "1" only for a row whose partner code equals MocaaStore.GUEST.
            assertEquals(login[1].equals(MocaaStore.GUEST) ? "1" : "0", info.getString("guest"));
            // AMS keeps the login token for a push that proves this login (its req_id).
            String[] token = new String[1];
            // A push carrying this login's req_id should make AMS hand back the same login token.
            Sdk.onReceivePush(new RequestOnReceivePush().setPushData(new JSONObject().put("req_id", account.lastReqId)),
                    r -> token[0] = r.getToken());
            assertEquals(account.lastLoginToken, token[0]);
            accounts.add(account.no);
        }
        // Six distinct account numbers, so each provider got its own account.
        assertEquals(logins.length, accounts.size());
        // A second login of the same provider signs in to the same account.
        MocaaStore.Account again = loggedIn(run("MocaaSDKPlugin.Login(google)"));
        assertEquals(Set.of("PTN004"), again.partners.keySet());
        // The repeated google login added no account on the server.
        assertEquals(logins.length, server.mocaa.accounts.size());
    }

    @Test
    public void persistLoginSignsInAgainWithTheLastProvider() throws Exception {
        // With no earlier login, the LoginCallback line carries an empty message.
        assertEquals("", unity(run("MocaaSDKPlugin.PersistLogin"), "LoginCallback"));
        MocaaStore.Account account = loggedIn(run("MocaaSDKPlugin.Login(apple)", "tap(signin-tester2)", "tap(agree)"));
        JSONObject info = new JSONObject(unity(run("MocaaSDKPlugin.PersistLogin"), "LoginCallback"));
        assertEquals(account.no, info.getInt("game_account_no"));
        assertEquals(account.lastLoginToken, info.getString("login_token"));
        // Counts the Login and the PersistLogin.
        assertEquals(2, account.logins);
        // Another provider's sign-in page answers that provider, not the persisted one.
        String printed = run("MocaaSDK.login(NINTENDO)", "tap(signin-tester1)", "tap(agree)");
        assertEquals(Set.of("PTN014"), loggedIn(printed).partners.keySet());
    }

    @Test
    public void appleSignInThatReturnsNoCodeFailsTheLogin() throws Exception {
        // The redirect carries a state but no code.
        String printed = run("MocaaSDKPlugin.Login(apple)", "tap(com.welbelor.muorigin.global.google://mocaa?state=x)");
        assertEquals("", unity(printed, "LoginCallback"));
    }

    @Test
    public void loginOutAndReLoginEndTheSession() throws Exception {
        MocaaStore.Account guest = loggedIn(run("MocaaSDKPlugin.Login(guest)", "tap(agree)"));
        run("MocaaSDKPlugin.LoginOut");
        assertFalse(guest.loggedIn);
        assertFalse(GameUser.currentUser().getIsLogon());
        MocaaStore.Account google = loggedIn(run("MocaaSDKPlugin.Login(google)", "tap(agree)"));
        run("MocaaSDKPlugin.ReLogin");
        assertFalse(google.loggedIn);
        assertFalse(GameUser.currentUser().getIsLogon());
        // The SDK forgot the login too.
        assertEquals("", unity(run("MocaaSDKPlugin.PersistLogin"), "LoginCallback"));
    }

    @Test
    public void deleteAccountDeletesItAndTellsTheGame() throws Exception {
        MocaaStore.Account account = loggedIn(run("MocaaSDKPlugin.Login(guest)", "tap(agree)"));
        // DeleteAccount answers with an empty LoginOutCallback.
        assertEquals("", unity(run("MocaaSDKPlugin.DeleteAccount"), "LoginOutCallback"));
        assertNull(server.mocaa.account(account.no));
        assertFalse(GameUser.currentUser().getIsLogon());
        assertEquals("", unity(run("MocaaSDKPlugin.PersistLogin"), "LoginCallback"));
    }

    @Test
    public void changeAccountToFormalPutsTheProviderOnTheGuestAccount() throws Exception {
        MocaaStore.Account account = loggedIn(run("MocaaSDKPlugin.Login(guest)", "tap(agree)"));
        // A successful conversion reports "tof" through LoginCallback.
        assertEquals("tof", unity(run("MocaaSDKPlugin.ChangeAccountToFormal(facebook)"), "LoginCallback"));
        assertEquals(Set.of("PTN002"), account.partners.keySet());
        // The provider in use is refused, with a toast only.
        assertNull(unity(run("MocaaSDKPlugin.ChangeAccountToFormal(facebook)"), "LoginCallback"));
        // The next start signs in with the new provider to the same account.
        assertEquals(account, loggedIn(run("MocaaSDKPlugin.PersistLogin")));
    }

    @Test
    public void deleteDeviceRemovesThePushDevice() throws Exception {
        // Init in GameHarness setup has already registered this device.
        assertNotNull(server.mocaa.devices.get(MocaaSDK.getUUID()));
        run("MocaaSDKPlugin.DeleteDevice");
        assertNull(server.mocaa.devices.get(MocaaSDK.getUUID()));
    }
}
