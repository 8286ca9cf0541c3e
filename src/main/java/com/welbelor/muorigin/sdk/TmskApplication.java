/*
 * Application class that calls MultiDex.install right after the base context is attached, before
 * other app code runs.
 */
package com.welbelor.muorigin.sdk;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class TmskApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
