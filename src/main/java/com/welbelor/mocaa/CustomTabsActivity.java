/*
 * Opens a login URL in a Custom Tab and turns a data URI with the fixed custom scheme into an
 * activity result. The first live instance is kept in the static mOwn. It launches the tab from
 * onResume, and when resumed again it reads code and state from its intent and finishes. Any other
 * instance copies its result into the intent of mOwn, restarts mOwn as single-top and finishes
 * itself. Results go to a static parent intent instead when setParentIntent has supplied one.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CustomTabsActivity extends Activity {
    private static final String TAG = MocaaLog.Module.MocaaInAppBrowser.toString();

    public static final String kKEY_URL = "kKEY_URL";
    /**
     * First live instance; onCreate claims it only when it is empty, and onDestroy releases it
     * only from that same instance.
     */
    private static CustomTabsActivity mOwn = null;
    private static boolean mChromeCustomTabsUsable = false;
    /**
     * When set, receives code and state in place of setResult.
     */
    private static Intent mParentIntent = null;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private final String PACKAGE_NAME_CHROME = "com.android.chrome";
    /**
     * Only URIs whose lower-cased scheme equals this are read as login results.
     */
    private final String FIXED_CUSTOM_SCHEME = "com.welbelor.mocaa.customtabs";

    private boolean mReady = true;

    public CustomTabsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_tabs);

        MocaaLog.logDebug(TAG, "call onCreate(): " + this);

        if(mOwn == null)
            mOwn = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MocaaLog.logDebug(TAG, "call onDestroy(): " + this);

        if(this == mOwn)
            mOwn = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MocaaLog.logDebug(TAG, "call onNewIntent(): " + this);

        // Only records the result on the current intent, because onResume runs next and reads
        // these extras.
        HashMap<String, String> result = getResult(intent);
        if(result.size() > 0) {
            getIntent().putExtra("BypassResult", true);
            getIntent().putExtra("code", result.get("code"));
            getIntent().putExtra("state", result.get("state"));
        } else {
            getIntent().putExtra("BypassResult", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MocaaLog.logDebug(TAG, "call onPause(): " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MocaaLog.logDebug(TAG, "call onResume(): " + this);

        if(this == mOwn) {
            String url = getIntent().getStringExtra(kKEY_URL);
            if(url != null) {
                // Removed before launching so the next resume takes the result branch instead of
                // opening the page again.
                getIntent().removeExtra(kKEY_URL);

                try {
                    showLoginPage(Uri.parse(url));

                    MocaaLog.logDebug(TAG, "remove open url, show login page: " + this);
                }
                catch(Exception e) {
                    // If the tab cannot be launched, the caller gets RESULT_CANCELED with no data.
                    MocaaLog.logError(TAG, "exception on onResume: " + e.getLocalizedMessage());
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            } else {
                HashMap<String, String> result = getResult(getIntent());
                if(result.size() > 0) {
                    // With a parent intent set, the result goes into it and setResult is not
                    // called; with none, nothing is recorded.
                    if(null != mParentIntent) {
                        mParentIntent.putExtra("code", result.get("code"));
                        mParentIntent.putExtra("state", result.get("state"));
                    }
                } else {
                    // Only the presence of BypassResult is checked, so either value leads to
                    // RESULT_OK, with null code and state when none were stored.
                    if(getIntent().hasExtra("BypassResult")) {
                        Intent data = new Intent();
                        data.putExtra("code", getIntent().getStringExtra("code"));
                        data.putExtra("state", getIntent().getStringExtra("state"));
                        setResult(RESULT_OK, data);
                    } else {
                        // Resumed with neither a URL nor any result, the caller gets
                        // RESULT_CANCELED.
                        setResult(RESULT_CANCELED, null);
                    }
                }

                finish();
            }
        } else { // other instance exists.
            // This instance only passes its data URI on: the intent of mOwn is updated and started
            // again so mOwn resumes with the result and finishes.
            HashMap<String, String> result = getResult(getIntent());
            if(result.size() > 0) {
                mOwn.getIntent().putExtra("BypassResult", true);
                mOwn.getIntent().putExtra("code", result.get("code"));
                mOwn.getIntent().putExtra("state", result.get("state"));
            } else {
                mOwn.getIntent().putExtra("BypassResult", false);
            }

            mOwn.getIntent().setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(mOwn.getIntent());
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        MocaaLog.logDebug(TAG, "call onStart(): " + this);

        // Only the owner binds, so other instances never hold a connection; onStop unbinds
        // whatever is bound.
        if(this == mOwn) {
            bindCustomTabsService(this);
        }
    }

    @Override
    protected void onStop() {
        unbindCustomTabsService(this);
        super.onStop();

        MocaaLog.logDebug(TAG, "call onStop(): " + this);
    }

    /**
     * Example: a data URI with the fixed scheme and query code=a&state=b gives {code=a, state=b};
     * any other scheme, or no data, gives an empty map, which callers read as no result.
     */
    private HashMap<String, String> getResult(Intent aIntent) {
        HashMap<String, String> result = new HashMap<String, String>();

        Uri uri = aIntent.getData();
        if(uri != null) {
            MocaaLog.logDebug(TAG, "login result - " + uri.toString() + ": " + this);

            String scheme = uri.getScheme().toLowerCase();
            if (android.text.TextUtils.equals(scheme, FIXED_CUSTOM_SCHEME)) {
                Set<String> queryParameters = uri.getQueryParameterNames();
                for (String qp : queryParameters) {
                    result.put(qp, uri.getQueryParameter(qp));
                }
            }
        }

        return result;
    }

    private void showLoginPage(Uri uri) {
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(Color.argb(255, 220, 0, 0))
                .enableUrlBarHiding();

        final CustomTabsIntent customTabsIntent = builder.build();
        // NO_HISTORY keeps the tab out of the back stack once the user leaves it.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.intent.setData(uri);

        PackageManager pm = getPackageManager();
        // If the package named in PACKAGE_NAME_CHROME can handle the URL, the intent is pinned to
        // it; otherwise the system picks a handler.
        List<ResolveInfo> customTaps = pm.queryIntentActivities(customTabsIntent.intent, PackageManager.MATCH_DEFAULT_ONLY);

        for(ResolveInfo info : customTaps) {
            if (android.text.TextUtils.equals(info.activityInfo.packageName, PACKAGE_NAME_CHROME)) {
                customTabsIntent.intent.setPackage(PACKAGE_NAME_CHROME);
                mChromeCustomTabsUsable = true;
            }
        }

        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(customTabsIntent.intent);
    }

    /**
     * Skipped while a client is bound; on connect the client is warmed up, and a disconnect drops
     * it so a later start can bind again.
     */
    private void bindCustomTabsService(Activity activity) {
        if (mClient != null)
            return;

        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0L);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(activity, PACKAGE_NAME_CHROME, mConnection);
    }

    /**
     * Does nothing if nothing was bound; otherwise it unbinds and clears both fields, so onStart
     * can bind afresh.
     */
    private void unbindCustomTabsService(Activity activity) {
        if (mConnection == null)
            return;
        activity.unbindService(mConnection);
        mClient = null;
        mConnection = null;
    }

    /**
     * Static and never cleared in this class, so the intent stays in use for later logins until it
     * is replaced.
     */
    public static void setParentIntent(Intent in) {
        mParentIntent = in;
    }
}
