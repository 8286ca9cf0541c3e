package example;

import android.app.Activity;

import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.muorigin.sdk.GameUser;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * For tests of the account jobs: the stand-in server, the game's activity initialized through the plugin, and
 * calls done by UnityHost (which also does the user's part), returning what they printed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected StandInServer server;
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        GameUser.releaseUser();
        UnityHost.quietMillis = 300;
        activity = UnityHost.open();
        run("MocaaSDKPlugin.Init");
    }

    @After
    public void stopServer() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /** Does the calls as UnityHost's {@code calls} setting does and returns what they printed. */
    protected String run(String... calls) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String call : calls) {
                UnityHost.call(call, activity);
            }
        } finally {
            System.setOut(console);
            console.print(printed);
        }
        return printed.toString();
    }

    /** The text after {@code start} on the last printed line beginning with it, or null. */
    protected static String last(String printed, String start) {
        String found = null;
        for (String line : printed.split("\n")) {
            if (line.startsWith(start)) {
                found = line.substring(start.length()).trim();
            }
        }
        return found;
    }

    /** The message of the last Unity callback of that name. */
    protected static String unity(String printed, String callback) {
        return last(printed, "UnitySendMessage SdkPluginLayer " + callback);
    }

    /** The result (its JSON) the last callback of that listener got, e.g. "ApiListener.onResult". */
    protected static JSONObject result(String printed, String listener) throws Exception {
        return (JSONObject) new JSONTokener(last(printed, "callback " + listener + "(")).nextValue();
    }

    /** The server part of the last ApiListener result. */
    protected static JSONObject response(String printed) throws Exception {
        return result(printed, "ApiListener.onResult").getJSONObject("Response");
    }

    /** The server's game account the last LoginCallback (or LoginApiListener result) named. */
    protected MocaaStore.Account loggedIn(String printed) throws Exception {
        String info = unity(printed, "LoginCallback");
        return server.mocaa.account(info != null ? new JSONObject(info).getInt("game_account_no")
                : result(printed, "LoginApiListener.onResult").getJSONObject("Response").getInt("game_account_no"));
    }

    protected MocaaStore.Account guestAccount() {
        return server.mocaa.accountOf("SVC005", MocaaStore.GUEST, MocaaSDK.getUUID());
    }
}
