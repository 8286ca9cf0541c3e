package com.welbelor.muorigin.google;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welbelor.mocaa.TestSupport;
import com.welbelor.muorigin.sdk.MocaaSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The game's activity hands the SDK the results that come back to it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        MocaaSDKPlugin.Init();
        // The device log is the last request of the SDK's start.
        await(() -> server.mocaa.logs.get("device") != null);
    }

    @After
    public void tearDown() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(TestSupport.await(done));
    }

    @Test
    public void anActivityResultReachesTheSdk() throws Exception {
        MocaaSDKPlugin.Login("google");
        ShadowLooper.idleMainLooper();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The user backs out of Google's sign-in screen; the result comes back to the game's activity.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);

        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Login Fail"));
    }
}
