// Stand-in for android.support.multidex: MultiDexApplication. On API 21+ the platform loads
// every dex file itself, so this is a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
