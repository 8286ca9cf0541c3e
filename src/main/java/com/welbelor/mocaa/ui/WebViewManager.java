package com.welbelor.mocaa.ui;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welbelor.mocaa.MocaaError;
import com.welbelor.mocaa.MocaaLog;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.MocaaUtils;
import com.welbelor.mocaa.R;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager implements View.OnLayoutChangeListener
{
    private static final String TAG = MocaaLog.Module.MocaaOverlayManager.toString();

    /**
     * Set by init; every view lookup, runOnUiThread call and intent launch goes through it, so
     * init must run before loadUrl.
     */
    private Activity mActivity = null;

    /**
     * Listener for the WebView popup.
     */
    private MocaaListener.PopupListener mListener = null;

    /**
     * Listener for the billing WebView popup.
     */
    private MocaaListener.PopupBillingResultListener mBillingResultListener = null;

    /**
     * Lowest opacity the slider allows, on a 0–255 scale: 51 / 255 = 0.2, so the overlay never
     * fades out completely.
     */
    private final int ALPHA_MIN = 51;
    /**
     * Slider value restored on every loadUrl; 255 maps to an opacity of 1.0.
     */
    private final int ALPHA_INIT = 255;
    /**
     * Overlay container, inflated once and then reused; when it is non-null, its child view fields
     * were filled from it.
     */
    private View mFragment = null;
    private View mFragmentBackground = null;
    private OverlayWebView mWebView = null;
    private SeekBar mSeek = null;
    /**
     * Loading placeholder, made visible by loadUrl and hidden when a page finishes loading.
     */
    private View mViewLoading = null;

    /**
     * Header heights in dp, picked by resizeLayout from the screen shape and converted to pixels
     * in setHeaderHeight.
     */
    private final int HEIGHT_PORTRAIT = 66;
    private final int HEIGHT_LANDSCAPE = 38;

    /**
     * Last margins and orientation applied by resizeLayout; comparing against them skips updates
     * that would change nothing.
     */
    private Rect mPrevMargins = new Rect();
    private DisplayUtil.Orientation mPrevOrientation = DisplayUtil.Orientation.Unknown;

    /**
     * Last URL loaded or navigated to; loadUrl reloads instead of loading when it is given this
     * URL again, and remove resets it to empty.
     */
    private String mPrevUrl = "";
    private boolean mNeedReload = false;
    /**
     * Forces the next resizeLayout to apply layout params even when margins and orientation are
     * unchanged; set when the overlay is reshown, on resume, and on remove.
     */
    private boolean mSecondCall = false;
    private boolean mForceOverlay = false; // true: 항상 overlay 설정 표시, false: #overlay 가 넘어왔을 때만

    /**
     * Keeps controlSetting from registering the thumb-sizing pre-draw listener more than once.
     */
    private boolean mIsSetThumbSize = false;
    private boolean mIgnoreNavigationBarArea = false; // true: fullscreen 이 넘어왔을 때, false: fullscreen 이 없을 때
    private boolean mIsFloatingWebView = false; // true: rate 이 넘어왔을 때, false: rate 이 없을 때 : Activity 가운데 정렬

    /**
     * Removes every cookie before each load. On Lollipop and later, removal is asynchronous and
     * the store is flushed from the completion callback. Older versions use CookieSyncManager,
     * creating its instance when none exists, and sync after removal. Any exception is logged and
     * swallowed, so loadUrl goes on with the load.
     */
    private void clearCookies()
    {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().flush();
                        }
                    }
                });
            else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.getInstance();
                cookieSyncMngr = cookieSyncMngr == null ? CookieSyncManager.createInstance(mActivity) : cookieSyncMngr;
                cookieManager.removeAllCookie();
                cookieSyncMngr.sync();
            }
        }
        catch (Exception e) {
            MocaaLog.logError(TAG, "Exception : " + e);
        }
    }

    /**
     * Absolute path of the last temp image made for camera capture; onActivityResult reads it when
     * the chooser result carries no data URI.
     */
    private String mCameraPhotoPath;

    /**
     * Creates an empty temp JPEG in the app's external pictures directory, named from a "JPEG_", a
     * second-resolution timestamp and "_" plus the random suffix that createTempFile adds. It
     * records the path for onActivityResult, and any IOException goes to the caller.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCameraPhotoPath = imageFile.getAbsolutePath();

        return imageFile;
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view in the window
     * holds focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }


    private class InAppWebViewClient extends WebViewClient
    {
        /**
         * Prefixes are lowercased at comparison time and matched against the lowercased decoded
         * URL, so commands match in any case. Payloads are cut from the decoded URL, keeping their
         * case, by prefix length.
         */
        private static final String kSESSION_TIMEOUT_PREFIX = "wmp://SessionTimeout#";
        private static final String kCLOSE_PREFIX = "wmp://Close#";
        private static final String kCREATE_SHORT_CUT_PREFIX = "wmp://CreateShortCut#";
        private static final String kFORCE_CONSUME_PREFIX = "wmp://forceconsume#";
        private static final String kBILLING_RESULT = "wmp://Billing#Result=";
        private static final String kBILLING_CANCEL = "wmp://Billing#Cancel";

        /**
         * Only read by the debug logging in this class.
         */
        private String preUrl = "";

        ///////////////////////////////////////////////////////////////////////////////////////////////
        //                         Progress display 표시 시작
        ///////////////////////////////////////////////////////////////////////////////////////////////
        private void showProgress() {
            // mProgressBar stays null until loadUrl looks it up, hence the guard.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        private void hideProgress() {
            if (mProgressBar != null) {
                // The web view is also revealed here because loadUrl leaves it invisible until the
                // first page finishes or fails.
                mWebView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        }
        ///////////////////////////////////////////////////////////////////////////////////////////////
        //                         Progress display 표시 끝
        ///////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finished page, including pages reached by later navigation.
            mViewLoading.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MocaaLog.logDebug(TAG, "[star] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[star]     url : " + url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On an error the spinner is hidden and the web view is made visible, so a failed page
            // does not keep the spinner up.
            hideProgress();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        /**
         * wmp:// 스킴 URL 을 처리하고, 그 외 URL 은 기본 처리에 맡김.
         *
         * @param view WebView
         * @param url  로딩 URL
         * @return boolean
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            MocaaLog.logDebug(TAG, "[over] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[over]     url : " + url);

            boolean isEcho = true;
            String decodedUrl;
            String lcaseUrl;

            try {
                // url 이 인코딩된 상태로 전달되기 때문에 디코딩을 진행
                decodedUrl = URLDecoder.decode(url, "utf-8");
                lcaseUrl = decodedUrl.toLowerCase();
            } catch (Exception e) {
                // A URL that cannot be decoded, such as one with a malformed % escape, returns
                // false, and the WebView then loads it unchanged.
                MocaaLog.logError(TAG, "exception : " + e.getMessage());
                return false;
            }

            // Session timeout and close both go through remove, so the listener's onClosed fires.
            if (lcaseUrl.startsWith(kSESSION_TIMEOUT_PREFIX.toLowerCase())) {
                remove();
            }
            else if (lcaseUrl.startsWith(kCLOSE_PREFIX.toLowerCase())) {
                remove();
            }
            else if (lcaseUrl.startsWith(kFORCE_CONSUME_PREFIX.toLowerCase())) {
                // Asks the SDK to consume every purchased product. The toast and log show the
                // result plus the error reason on failure, and the overlay is closed only from
                // that callback.
                MocaaSDK.forceConsumeAllProducts(mActivity, new MocaaListener.ForceConsumeAllProductsListener() {
                    @Override
                    public void onResult(MocaaResult result) {
                        String qMsg = "";
                        boolean bSuccess = result.isSuccess();
                        if (bSuccess == false) {
                            qMsg = ", reason : " + result.getErrorDescription();
                        }
                        Toast.makeText(mActivity, String.format("forceConsumeAllProducts result : %s%s", bSuccess, qMsg), Toast.LENGTH_LONG).show();
                        MocaaLog.logDebug(TAG, String.format("forceConsumeAllProducts result :%s,%s", bSuccess, qMsg));

                        remove();
                    }
                });
            }
            else if (lcaseUrl.startsWith(kCREATE_SHORT_CUT_PREFIX.toLowerCase())) {
                String strJson = decodedUrl.substring(kCREATE_SHORT_CUT_PREFIX.length());
                try {
                    JSONObject jo = new JSONObject(strJson);
                    final String appName = jo.getString("app_name");
                    final String iconFullPath = jo.getString("icon_full_path");
                    final String linkUrl = jo.getString("link_url");

                    // Before Android O, the code broadcasts the launcher's install-shortcut
                    // intent. The work runs on a new thread because makeBitmap downloads the icon
                    // over the network.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        Thread th = new Thread() {
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                                Intent shortcut = new Intent();
                                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
                                Bitmap bitmap = makeBitmap(iconFullPath);
                                if (bitmap != null) {
                                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                                }
                                // Asks the launcher not to add a second copy of an existing
                                // shortcut.
                                shortcut.putExtra("duplicate", false);
                                shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                mActivity.sendBroadcast(shortcut);
                            }
                        };
                        th.start();
                    } else {
                        // From Android O, it uses a ShortcutManager pin request; the shortcut id
                        // is appName + "_shortcut", so the same name maps to the same id.
                        final ShortcutManager shortcutManager = mActivity.getSystemService(ShortcutManager.class);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        intent.setAction(Intent.ACTION_VIEW);

                        Thread th = new Thread() {
                            public void run() {
                                List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                                // A pin request is made only when the app has no pinned shortcuts
                                // yet.
                                if (pinnedShortcuts.size() < 1) {
                                    ArrayList<String> currentPinnedShortcutIds = new ArrayList();
                                    Iterator it = pinnedShortcuts.iterator();

                                    while (it.hasNext()) {
                                        ShortcutInfo info = (ShortcutInfo) it.next();
                                        currentPinnedShortcutIds.add(info.getId());
                                    }

                                    if (shortcutManager.isRequestPinShortcutSupported()) {
                                        Bitmap bitmap = makeBitmap(iconFullPath);
                                        final ShortcutInfo billingShortcutInfo = new ShortcutInfo.Builder(mActivity, appName + "_shortcut")
                                                .setShortLabel(appName)
                                                .setLongLabel(appName)
                                                .setIcon(bitmap != null ? Icon.createWithBitmap(bitmap) : Icon.createWithResource(mActivity, mActivity.getApplicationInfo().icon))
                                                .setIntent(intent)
                                                .build();

                                        Intent pinnedShortcutCallbackIntent =
                                                shortcutManager.createShortcutResultIntent(billingShortcutInfo);

                                        // The broadcast PendingIntent wraps the result intent
                                        // built by createShortcutResultIntent, and its sender is
                                        // handed to requestPinShortcut.
                                        PendingIntent successCallback = PendingIntent.getBroadcast(mActivity, 0,
                                                pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                                        shortcutManager.requestPinShortcut(billingShortcutInfo,
                                                successCallback.getIntentSender());
                                    }
                                }
                            }
                        };
                        th.start();
                    }
                } catch (JSONException e) {
                }
            }
            else if (lcaseUrl.startsWith(kBILLING_RESULT.toLowerCase())) {
                MocaaLog.logInfo(TAG, "[MOCAA][BILLING] mBillingResultListener != null : " + String.valueOf(mBillingResultListener != null));
                MocaaLog.logInfo(TAG, "[MOCAA][BILLING]" + "[" + lcaseUrl + "]");
                // Payload fields: return_code (1 means success), store_product_id, transaction_id
                // and price. The opt getters return 0 or "" for missing keys, so a missing
                // return_code is treated as a failure.
                String json = decodedUrl.substring(kBILLING_RESULT.length());
                MocaaLog.logInfo(TAG, "[MOCAA][BILLING] result : " + json);

                try {
                    JSONObject jo = new JSONObject(json);

                    int resultCode = jo.optInt("return_code");
                    final String storeProductId = jo.optString("store_product_id");
                    final String storeUniqueId = jo.optString("transaction_id");
                    long priceAmount = jo.optLong("price");

                    if (resultCode != 1) { // Failed
                        MocaaLog.logInfo(TAG, "[MOCAA][BILLING][ERROR][returnCode :" + resultCode + "]");

                        if (mBillingResultListener != null) {
                            // The store's own return code is passed into the error result so the
                            // listener can tell failures apart.
                            MocaaBillingResult result = MocaaBillingResult.resultFromStoreError(storeProductId, storeUniqueId, "", MocaaError.SDK_BILLING_STORE_ERROR, resultCode);
                            mBillingResultListener.onBillingResult(result);
                        }
                    } else {
                        MocaaLog.logInfo(TAG, "[MOCAA][BILLING][SUCESS]");
                        if (mBillingResultListener != null) {
                            // A success result is built from the whole JSON object, and the parsed
                            // price is attached to it afterwards.
                            MocaaBillingResult result = MocaaBillingResult.resultSuccessFromPruchaseData(storeProductId, storeUniqueId, "", jo);
                            result.setPriceAmount(priceAmount);
                            mBillingResultListener.onBillingResult(result);
                        }
                    }

                } catch (JSONException ex) {
                    MocaaLog.logInfo(TAG, "[MOCAA][BILLING][JSONException][ex :" + ex.getMessage() + "]");

                    if (mBillingResultListener != null) {
                        // Unparseable JSON is reported with empty ids and the parser's message.
                        MocaaBillingResult result = MocaaBillingResult.resultFromStoreError("", "", "", MocaaError.SDK_BILLING_EXCEPTION, ex.getLocalizedMessage());
                        mBillingResultListener.onBillingResult(result);
                    }
                }
                // Reached after a success, a failure or a parse error. removeForBilling hides the
                // overlay but does not call onClosed, clear the listeners or reset mPrevUrl.
                removeForBilling();
            }
            else if (lcaseUrl.startsWith(kBILLING_CANCEL.toLowerCase())) {
                MocaaLog.logInfo(TAG, "[MOCAA][BILLING][CANCEL]");
                // Unlike a billing result, a cancel closes through remove, so the listener gets
                // onClosed.
                remove();
            }
            else {
                // Stores the raw, still-encoded URL as mPrevUrl and shows the spinner; the default
                // handler lets the WebView load the URL in place.
                mPrevUrl = url;
                showProgress();
                isEcho = super.shouldOverrideUrlLoading(view, url);
            }

            return isEcho;
        }
    }

    /**
     * Handles window.open-style popups and file input requests from the overlay page.
     */
    private class InAppWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The child WebView is nested inside the overlay WebView and handed back through the
            // transport message. Its client sends every URL it is asked to load to an external
            // ACTION_VIEW activity and never loads it itself. A missing handler activity is only
            // logged.
            WebView newWebView = new WebView(mActivity);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MocaaLog.logError(TAG, e.toString());
                    }
                    return true;
                }
            });

            // True tells the WebView that a new window was supplied through the transport.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        /**
         * 파일 선택 요청 시 호출
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending request from an earlier chooser is ended with null first, so each
            // callback is answered once before a new one is stored.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            // On M and later the chooser opens right away only if camera permission is granted.
            // Otherwise PermissionsActivity is started, and its result comes back through
            // onActivityResult under REQUEST_PERMISSION_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 권한에 대한 팝업 처리
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    showImageChooser();
                } else {
                    // 권한 팝업 호출
                    Intent intent = new Intent(mActivity, PermissionsActivity.class);
                    mActivity.startActivityForResult(intent, REQUEST_PERMISSION_STORAGE);
                }
            } else {
                showImageChooser();
            }
            // True tells the WebView that this class owns mFilePathCallback and will answer it.
            return true;
        }
    }


    /**
     * Looked up from the overlay layout in loadUrl; the page-start and page-finish handlers show
     * and hide it.
     */
    ProgressBar mProgressBar; // progress 호출시 사용

    public void showImageChooser() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File file = null;

            try {
                file = createImageFile();
            } catch (IOException e) {
                MocaaLog.logError(TAG, e);
            }

            if (file != null) {
                Uri imageURI = FileProvider
                        .getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
            } else {
                // When the file cannot be created, the camera option is dropped and only content
                // selection is offered.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // An empty array leaves the chooser with only the content picker.
        Intent[] intentArray = (takePictureIntent != null) ? new Intent[] { takePictureIntent } : new Intent[0];
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        mActivity.startActivityForResult(chooserIntent, REQUEST_SELECT_FILE);
    }


    /**
     * The page's pending file request, or null when none is outstanding; onShowFileChooser sets it
     * and onActivityResult clears it after answering.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Request codes that the host activity must pass back into onActivityResult so the chooser and
     * permission flows can finish.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 101;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Turns system UI sizes into overlay margins in the order left, top, right, bottom. The top
     * always gets the status bar plus notch, and the navigation bar is placed on the side where it
     * sits in each orientation. Example: Portrait with status bar 24, notch 30 and nav bar 48
     * gives (0, 54, 0, 48), and with #fullscreen the nav bar counts as 0, giving (0, 54, 0, 0). An
     * unknown orientation gets only the top margin.
     */
    public Rect calcMargins(DisplayUtil.Orientation orientation) {
        int statusBarHeight = DisplayUtil.getStatusBarHeight(mActivity);
        int navigationBarHeight = (mIgnoreNavigationBarArea) ? 0 : DisplayUtil.getNavBarHeight(mActivity);
        int notchHeight = DisplayUtil.getNotchHeight(mActivity);
        Rect result = new Rect();

        statusBarHeight += notchHeight;

        switch (orientation) {
            case LandscapeReverse: // 왼쪽으로 회전
                result.set(navigationBarHeight, statusBarHeight, 0, 0);
                break;
            case Landscape: // 오른쪽으로 회전
                result.set(0, statusBarHeight, navigationBarHeight, 0);
                break;
            case PortraitReverse: // 거꾸로 회전
            case Portrait:
                result.set(0, statusBarHeight, 0, navigationBarHeight);
                break;
            default:
                result.set(0, statusBarHeight, 0, 0);
        }

        return result;
    }

    /**
     * Does nothing; init must be called before any other method.
     */
    public WebViewManager() {
    }

    /**
     * A listener of the billing subtype is stored only as mBillingResultListener, and any other
     * listener only as mListener. Returns this so loadUrl can be chained.
     */
    public WebViewManager init(Activity activity, MocaaListener.PopupListener popListener, boolean forceOverlay) {
        mActivity = activity;

        if (popListener instanceof MocaaListener.PopupBillingResultListener) {
            mBillingResultListener = (MocaaListener.PopupBillingResultListener) popListener;
        } else {
            mListener = popListener;
        }

        mForceOverlay = forceOverlay;

        return WebViewManager.this;
    }

    /**
     * Opens the overlay for a URL whose fragments act as flags: "#fullscreen" drops the
     * navigation-bar margin, "#rate" switches to the centered floating size, and "#overlay" (any
     * case) or forceOverlay shows the header with the opacity slider. The first call inflates the
     * views and adds them to the root last; later calls reuse and reshow them. Any exception is
     * logged and swallowed.
     */
    public void loadUrl(final String url) {
        try {
            clearCookies();

            // Computed before mPrevUrl is updated, so opening the same URL twice reloads the page
            // instead of loading it again.
            mNeedReload = mPrevUrl.equals(url);
            mIgnoreNavigationBarArea = url.contains("#fullscreen");
            mIsFloatingWebView = url.contains("#rate");

            final ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
            root.addOnLayoutChangeListener(this);

            mFragment = root.findViewById(R.id.fragmentLayout);
            mFragmentBackground = root.findViewById(R.id.fragmentBackground);
            // No overlay in the hierarchy yet, so both views are inflated without attaching; they
            // are added at the end, once configured.
            if (mFragment == null) {
                mFragment = mActivity.getLayoutInflater().inflate(R.layout.fragment_overlay, root, false);
                mFragmentBackground = mActivity.getLayoutInflater().inflate(R.layout.fragment_background, root, false);
                mFragmentBackground.setClickable(true);
                mFragmentBackground.setAlpha(1);

                mWebView = (OverlayWebView) mFragment.findViewById(R.id.web);
                mSeek = (SeekBar) mFragment.findViewById(R.id.seek);
                mViewLoading = mFragment.findViewById(R.id.view_loading);

                mFragment.setClickable(true);
                mWebView.setTouchEnable(true);
            } else {
                mFragmentBackground.setVisibility(View.VISIBLE);

                // Reusing views means the orientation and margins may be unchanged, so the next
                // resizeLayout is forced.
                mSecondCall = true;
                mFragment.setVisibility(View.VISIBLE);
            }
            mFragment.setAlpha(1);

            // The slider resets to full opacity, and the web view stays hidden behind the loading
            // view until hideProgress shows it.
            mSeek.setProgress(ALPHA_INIT);
            mViewLoading.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);

            if (mForceOverlay || url.toLowerCase().contains("#overlay")) {
                controlSetting(true);
            } else {
                controlSetting(false);
            }

            // New clients on every call, so their per-instance state starts fresh for each load.
            mWebView.setWebViewClient(new InAppWebViewClient());
            mWebView.setWebChromeClient(new InAppWebChromeClient());

            // An empty URL still shows the overlay but loads nothing.
            if (!TextUtils.isEmpty(url)) {
                if (mNeedReload) {
                    mWebView.reload();
                } else {
                    mPrevUrl = url;
                    // Loads with the extra request headers supplied by the SDK.
                    mWebView.loadUrl(url, MocaaSDK.getWebViewHeader());
                }
            }

            mProgressBar = mFragment.findViewById(R.id.proWebLoading);
            mProgressBar.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // Insets changes trigger a resize on the UI thread. The root's own
                // onApplyWindowInsets still runs first, so default inset handling is kept.
                root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        final WindowInsets result = root.onApplyWindowInsets(insets);

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resizeLayout();
                            }
                        });

                        return result;
                    }
                });
            }

            // Added only when detached. The background goes first so it sits beneath the overlay
            // in drawing order.
            if (mFragment.getParent() == null) {
                root.addView(mFragmentBackground);
                root.addView(mFragment);
            }
        } catch (Exception e) {
            MocaaLog.logError(TAG, e.toString());
        }
    }

    /**
     * false only hides the header. true shows it, binds the opacity slider, sizes the slider thumb
     * once, and wires the close button to remove.
     */
    public void controlSetting(boolean isShow) {
        RelativeLayout rlHeader = (RelativeLayout) mFragment.findViewById(R.id.rlHeader);

        if (!isShow) {
            rlHeader.setVisibility(View.GONE);
            return;
        }

        rlHeader.setVisibility(View.VISIBLE);

        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is clamped to ALPHA_MIN. Dragging to 20 snaps the slider back to 51, so
                // the overlay shows at 0.2 opacity.
                int alpha = Math.max(ALPHA_MIN, i);
                seekBar.setProgress(alpha);

                // Only at the slider's maximum do the overlay, web view and background take
                // touches; below it they stop consuming touches.
                boolean enabled = alpha >= seekBar.getMax();

                mFragment.setClickable(enabled);
                mWebView.setTouchEnable(enabled);
                // alpha / 255f maps progress to view opacity: 128 gives about 0.5.
                mWebView.setAlpha(alpha / 255f);

                mFragmentBackground.setClickable(enabled);
                mFragmentBackground.setAlpha(alpha / 255f);

                // The loading view fades with the slider only while it is showing.
                if (mViewLoading != null) {
                    if (mViewLoading.getVisibility() == View.VISIBLE) {
                        mViewLoading.setAlpha(alpha / 255f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // SeekBar Thumb 사이즈를 SeekBar 높이에 맞게 조절
        if (mIsSetThumbSize == false) {
            // Set before the listener runs, so later controlSetting calls do not stack more
            // listeners.
            mIsSetThumbSize = true;
            mSeek.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Waits until the slider has been measured, then makes a square thumb 78% of
                    // its height (a 40 px slider gives a 31 px thumb). The listener removes itself
                    // after that one pass.
                    if (mSeek.getHeight() > 0) {
                        int offSet = (int) (mSeek.getMeasuredHeight() * 0.78f);
                        Resources res = mActivity.getResources();
                        Bitmap src = ((BitmapDrawable) res.getDrawable(R.drawable.com_welbelor_mocaa_seekbar_thumb_png)).getBitmap();
                        Bitmap thumbBitmap = Bitmap.createScaledBitmap(src, offSet, offSet, true);
                        Drawable drawable = new BitmapDrawable(res, thumbBitmap);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        mSeek.setThumb(drawable);
                        mSeek.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }

        Button btnClose = (Button) mFragment.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });
    }

    /**
     * Downloads the image at the link with a blocking HTTP request and decodes it. It returns null
     * on any exception or undecodable data, and disconnects in every case. It does network I/O, so
     * it must not run on the main thread; the shortcut code calls it from worker threads.
     */
    private Bitmap makeBitmap(String aLink) {
        HttpURLConnection connection = null;
        Bitmap bitmap = null;

        try {
            URL url = new URL(aLink);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            bitmap = BitmapFactory.decodeStream(input);

        } catch (Exception e) {
            MocaaLog.logError(TAG, e.getLocalizedMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        return bitmap;
    }

    /**
     * Converts the dp size to pixels for the header's layout height.
     */
    private void setHeaderHeight(int aSize) {
        RelativeLayout rlHeader = (RelativeLayout) mFragment.findViewById(R.id.rlHeader);
        ViewGroup.LayoutParams param = rlHeader.getLayoutParams();

        param.height = (int) MocaaUtils.dpToPixel(mFragment.getContext(), aSize);
        rlHeader.setLayoutParams(param);
    }

    /**
     * Recomputes the overlay's layout, but applies it only when the orientation or margins changed
     * or mSecondCall forces it. The stored values are updated and mSecondCall is cleared before
     * applying. Without the check, each setLayoutParams would trigger onLayoutChange and run the
     * whole update again.
     */
    private void resizeLayout() {
        DisplayUtil.Orientation orientation = DisplayUtil.getOrientation(mActivity);
        Rect margins = calcMargins(orientation);

        boolean needResize = !orientation.equals(mPrevOrientation) || !margins.equals(mPrevMargins) || mSecondCall;
        mPrevMargins = margins;
        mPrevOrientation = orientation;

        mSecondCall = false;

        if (needResize) {
            final int screenWidth = DisplayUtil.getScreenWidth(mActivity);
            final int screenHeight = DisplayUtil.getScreenHeight(mActivity);
            // A square screen counts as landscape.
            boolean landscape = screenWidth < screenHeight ? false : true;

            FrameLayout.LayoutParams params;

            if (!mIsFloatingWebView) { // 전체 화면으로 보여주는 WebView
                // Full-size mode fills the root and keeps clear of the system bars by the margins
                // from calcMargins.
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(margins.left, margins.top, margins.right, margins.bottom);
            } else {
                /*
                    가로/세로 비율 (2 : 1) -> 2 * width = height
                    w = h / 2
                    h = 2w
                */

                int maxSize = Math.max(screenWidth, screenHeight);
                int minSize = Math.min(screenWidth, screenHeight);

                maxSize /= 2;
                // The base width is 90% of the smaller of half the long side and the short side,
                // and the height is twice that.
                float multiple = 0.9f;
                int width = (int)(Math.min(maxSize, minSize) * multiple);
                int height = width * 2;

                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                params.width = landscape ? width : height;
                // params.height takes whichever of the two sizes params.width did not take,
                // swapping them with the screen's orientation.
                params.height = width + height - params.width;
            }
            int headerSize = (landscape) ? HEIGHT_LANDSCAPE : HEIGHT_PORTRAIT;
            setHeaderHeight(headerSize);

            mFragment.setLayoutParams(params);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resizeLayout();
            }
        });
    }

    /**
     * Only when the overlay is visible, the next resize is forced, so layout params are applied
     * again after resume even if nothing measured differs.
     */
    public void onResume(Activity activity) {
        if (mFragment != null && mFragment.getVisibility() == View.VISIBLE) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSecondCall = true;
                    resizeLayout();
                }
            });
        }
    }

    /**
     * The host activity must forward its results here. For REQUEST_SELECT_FILE: a result with a
     * data URI passes that URI, an OK result without one passes the camera temp file's URI, and
     * any other result passes null. The callback is then cleared. For REQUEST_PERMISSION_STORAGE:
     * OK opens the chooser; any other result ends the request with null.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_SELECT_FILE) {

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getDataString() != null) {
                    results = new Uri[] { Uri.parse(data.getDataString()) };
                } else {
                    // If there is not data, then we may have taken a photo
                    File imageFile = new File(mCameraPhotoPath);
                    Uri fileUri = FileProvider
                            .getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", imageFile);
                    results = new Uri[] { fileUri };
                }
            }

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        } else if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (resultCode == Activity.RESULT_OK) {
                showImageChooser();
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    /**
     * Hides the overlay and background on the UI thread but keeps them in the hierarchy for
     * loadUrl to reuse. It clears mPrevUrl so the same URL loads fresh next time, and calls
     * onClosed once on whichever listener is set before dropping it. runOnUiThread runs the task
     * at once only on the UI thread, so true comes back only from a UI-thread call that actually
     * hid a shown overlay.
     */
    public boolean remove() {
        boolean ret = false;

        final List<Boolean> list = new ArrayList<>();

        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideKeyboard();

                    ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
                    // isShown also requires every ancestor to be visible, so an overlay that is
                    // already hidden triggers no callbacks.
                    if (mFragment != null && mFragment.isShown()) {
                        mPrevUrl = "";
                        mSecondCall = true;
                        mFragment.setVisibility(View.INVISIBLE);
                        mFragmentBackground.setVisibility(View.INVISIBLE);
                        list.add(true);

                        if (mBillingResultListener != null) {
                            mBillingResultListener.onClosed();

                            mBillingResultListener = null;
                        }

                        if (mListener != null) {
                            mListener.onClosed();

                            mListener = null;
                        }

                    }
                }
            });

        ret = !list.isEmpty();

        return ret;
    }

    /**
     * Billing-only close: it hides the same two views but leaves the listeners, mPrevUrl and
     * mSecondCall untouched and fires no onClosed, because the billing listener already received
     * its result.
     */
    public void removeForBilling() {
        if (mActivity != null)
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideKeyboard();

                    ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView().getRootView();
                    if (mFragment != null && mFragment.isShown()) {
                        mFragment.setVisibility(View.INVISIBLE);
                        mFragmentBackground.setVisibility(View.INVISIBLE);
                    }
                }
            });
    }
}
