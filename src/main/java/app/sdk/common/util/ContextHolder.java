package app.sdk.common.util;

import android.content.Context;

/**
 * Application context, set by Sdk.init.
 */
public class ContextHolder {
    public static Context context;
}
