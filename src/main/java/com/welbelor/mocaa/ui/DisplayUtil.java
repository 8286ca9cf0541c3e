/*
 * Static helpers that read the given activity's display and framework resources fresh on each
 * call, caching nothing. Sizes come from the display's real metrics, and bar heights from named
 * framework dimensions through one shared lookup. The cutout inset comes from the decor view's
 * root insets, and the orientation from the display rotation paired with the configuration's
 * orientation.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowInsets;

/**
 * Screen sizes and system bar heights in pixels, and the screen's current orientation.
 */
public class DisplayUtil {

    /**
     * Unknown covers any configuration orientation other than portrait or landscape, such as
     * undefined.
     */
    public enum Orientation {
        Unknown,
        Portrait,
        PortraitReverse,
        Landscape,
        LandscapeReverse
    }

    /**
     * Real metrics include the areas under the system bars, so the sizes are the whole display in
     * its current rotation, and width and height swap when it turns.
     */
    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    /**
     * getIdentifier returns 0 for a name the framework lacks, so a missing dimension reads as 0
     * pixels instead of failing.
     */
    private static int getSystemDimension(Activity activity, String name) {
        Resources res = activity.getResources();
        int resourceId = res.getIdentifier(name, "dimen", "android");
        return (resourceId > 0) ? res.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimension(activity, "status_bar_height");
    }

    public static int getNavBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Only an explicit false hides the bar; if the flag resource is absent, the height is
        // still looked up.
        if (showId > 0 && !res.getBoolean(showId)) {
            return 0;
        }
        // Any orientation other than portrait, including undefined, uses the landscape dimension
        // name.
        boolean portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return getSystemDimension(activity, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
    }

    /**
     * The cutout's top inset; 0 before API 28 or while the window is not attached.
     */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // Only the top safe inset counts, so a cutout on another edge alone gives 0.
                    return cutout.getSafeInsetTop();
                }
            }
        }
        return 0;
    }

    /**
     * Landscape is the screen turned so the navigation bar sits on the right (rotation 90),
     * LandscapeReverse so it sits on the left (rotation 270).
     */
    public static Orientation getOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Rotations 180 and 270 count as reverse in either orientation; 0 and 90 do not.
        boolean reverse = (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270);
        int orientation = activity.getResources().getConfiguration().orientation;

        // For example, a display whose natural orientation is landscape, turned to 90 with a
        // portrait configuration, gives Portrait, and turned to 270 it gives PortraitReverse.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return reverse ? Orientation.PortraitReverse : Orientation.Portrait;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return reverse ? Orientation.LandscapeReverse : Orientation.Landscape;
        }
        return Orientation.Unknown;
    }
}
