package com.welbelor.mocaa;

import android.os.Bundle;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the SDK's tests share: the game's initialize options, and waiting while the main looper runs. */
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
}
