/*
 * Holds one process-wide instance. The first getInstance call builds it from that activity's
 * application context and a fixed preference file name, and later calls ignore their activity.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;

/**
 * Singleton like MocaaDoNotOpenTodayList, but an added URL never expires.
 */
class MocaaDoNotOpenNeverList extends MocaaDoNotOpenList {

    private static MocaaDoNotOpenNeverList sInstance;
    private static final String kNAME_OF_PREFERENCE = "com.welbelor.mocaa.MocaaDoNotOpenNeverList";

    private MocaaDoNotOpenNeverList(final Activity activity){
        super(activity, kNAME_OF_PREFERENCE);
    }

    public static MocaaDoNotOpenNeverList getInstance(final Activity activity) {
        if( sInstance == null) {
            sInstance = new MocaaDoNotOpenNeverList(activity);
        }

        return sInstance;
    }

    @Override
    public boolean containsURL(String url) {
        // Any stored key matches, whatever time was saved with it.
        return mPreferences.contains(url);
    }
}
