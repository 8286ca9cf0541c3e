package com.welbelor.mocaa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the SDK's tests share: the game's initialize options, waiting while the main looper runs, answering a screen. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The options MocaaSDK.initialize gets, pointed at the stand-in server's alpha service SVC005. */
    public static Bundle options() {
        Bundle options = new Bundle();
        options.putString("CLIENT_ID", "YOUR_CLIENT_ID");
        options.putString("CLIENT_SECRET", "YOUR_CLIENT_SECRET");
        options.putString("SERVICE_CODE", "SVC005");
        options.putString("SERVER_MODE", "SERVER_ALPHA");
        options.putString("STORE_TYPE", "playstore");
        options.putString("MOCAA_REGION", "GLOBAL");
        return options;
    }

    /** Runs the main looper until done holds or 20 s have passed, and tells whether it holds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The user answers OK on the stand-in screen (sign-in, dialog or Games UI) the code opened for a result. */
    public static void answer(Activity activity) throws InterruptedException {
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
    }
}
