/*
 * Records a timestamp per URL in a named SharedPreferences file through the base class's
 * mPreferences, and treats a URL as blocked for one day after that time. A lazily created
 * singleton serves every caller.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.SharedPreferences;

class MocaaDoNotOpenTodayList extends MocaaDoNotOpenList {

    /**
     * Built with the Activity passed on the first call; later calls ignore their argument.
     */
    private static MocaaDoNotOpenTodayList sInstance;
    private static long kDURATION_MILLISECONDS = 86400*1000; // 1day
    private static final String kNAME_OF_PREFERENCE = "com.welbelor.mocaa.MocaaDoNotOpenTodayList";

    private MocaaDoNotOpenTodayList(final Activity activity){
        super(activity, kNAME_OF_PREFERENCE);
    }

    public static MocaaDoNotOpenTodayList getInstance(final Activity activity) {
        if( sInstance == null) {
            sInstance = new MocaaDoNotOpenTodayList(activity);
        }

        return sInstance;
    }


    /**
     * With a saved time T, a check at T + 86,400,000 ms still returns true because the comparison
     * is strict. One millisecond later the entry is removed with a synchronous commit and false is
     * returned; a URL with no entry also gives false.
     */
    @Override
    public boolean containsURL(String url) {
        if(mPreferences.contains(url)) {
            long savedTimeMillis = mPreferences.getLong(url,0);
            long currentTimeMillis = System.currentTimeMillis();
            boolean exceedKeepTime = currentTimeMillis > (savedTimeMillis + kDURATION_MILLISECONDS);

            if(exceedKeepTime) { // 유지 시간을 넘은 키,값은 제거
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.remove(url);
                editor.commit();
            } else {
                return true;
            }
        }
        return false;

    }


}
