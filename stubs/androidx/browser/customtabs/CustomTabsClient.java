// Stand-in for androidx.browser: CustomTabsClient. bindCustomTabsService binds the browser's
// Custom Tabs service through the platform; the client itself does no work.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;

public class CustomTabsClient {
    CustomTabsClient() {
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        intent.setPackage(packageName);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Nothing is warmed up by the stand-in, so this answers false. */
    public boolean warmup(long flags) {
        return false;
    }
}
