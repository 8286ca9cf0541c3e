// Stand-in for android.support.multidex: MultiDex.install. On API 21+ the platform has already
// loaded every dex file, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
