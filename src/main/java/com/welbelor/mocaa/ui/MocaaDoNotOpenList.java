package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A list of page URLs the user asked not to see again, kept in its own preference file. Each URL
 * maps to the time (ms) it was added; subclasses decide how long that holds.
 */
abstract class MocaaDoNotOpenList {

    protected SharedPreferences mPreferences;

    protected MocaaDoNotOpenList(final Activity activity, final String prefName) {
        mPreferences = activity.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public abstract boolean containsURL(String url);

    public void addURL(String url) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(url, System.currentTimeMillis());
        editor.commit();
    }
}
