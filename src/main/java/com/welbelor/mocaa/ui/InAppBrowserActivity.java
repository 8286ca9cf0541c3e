package com.welbelor.mocaa.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welbelor.mocaa.MocaaLog;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.MocaaUtils;
import com.welbelor.mocaa.R;
import com.welbelor.mocaa.client.LoginProviderType;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InAppBrowserActivity extends Activity {
    /**
     * Public so callers can build the launching Intent with them; each key's value equals its own
     * name.
     */
    public static final String kKEY_LOGIN = "kKEY_LOGIN";
    public static final String kKEY_PROPERTY = "kKEY_PROPERTY";
    public static final String kKEY_LINK_TARGET = "kKEY_LINK_TARGET";

    public static final String kKEY_ACTIVITY_TYPE = "kKEY_ACTIVITY_TYPE";

    /**
     * createWebViewClient picks the WebViewClient from this value, and any value outside 0 to 3
     * makes it throw IllegalArgumentException.
     */
    public static final int kACTIVITY_TYPE_VIEW = 0;
    public static final int kACTIVITY_TYPE_LOGIN = 1;
    public static final int kACTIVITY_TYPE_COUPON = 2;
    public static final int kACTIVITY_TYPE_AGREEMENT = 3;

    //Coupon
    public static final String kKEY_COUPON_NONCE = "kKEY_COUPON_NONCE";
    public static final String kKEY_COUPON_RESULT = "kKEY_COUPON_RESULT";

    /**
     * When kIS_BANNER is true, the id and code are read in initData. They are put back into the
     * cancel result and tag every platform log entry this activity writes.
     */
    public static final String kIS_BANNER = "kIS_BANNER";
    public static final String kBANNER_ID = "kBANNER_ID";
    public static final String kBANNER_CODE = "kBANNER_CODE";


    public static final String kKEY_URL = "kKEY_URL";

    /**
     * These flags are read only when the content URL has no clearview=true query parameter;
     * otherwise all five are forced false.
     */
    public static final String kKEY_USE_TOP_FRAME = "kKEY_USE_TOP_FRAME";
    public static final String kKEY_USE_BOTTOM_FRAME = "kKEY_USE_BOTTOM_FRAME";
    public static final String kKEY_USE_IMAGE_HTML_FRAME = "kKEY_USE_IMAGE_HTML_FRAME";
    public static final String kKEY_USE_DO_NOT_OPEN_AGAIN = "kKEY_USE_DO_NOT_OPEN_AGAIN";
    public static final String kKEY_USE_DO_NOT_OPEN_TODAY = "kKEY_USE_DO_NOT_OPEN_TODAY";
    public static final String kKEY_USE_USE_SCROLL_TOP = "kKEY_USE_USE_SCROLL_TOP";



    /**
     * Heights in dp kept free above and below the WebView when the top or bottom frame is shown;
     * setupView converts them to pixels.
     */
    private final static int kMARGIN_TOP_DP = 44;
    private final static int kMARGIN_BOTTOM_DP = 44;
    /**
     * Length of the scroll-to-top animation in milliseconds.
     */
    private final static int kDURATION_SCROLL_TOP = 700;
    private final static String TAG = MocaaLog.Module.MocaaInAppBrowser.toString();

    /**
     * Result code used when loadUrl throws; the result Intent carries the exception as JSON under
     * "exception" if it could be serialized.
     */
    public static final int kRESULT_CODE_EXCEPTION = 3000;

    /**
     * When true, loadUrl sends the headers from MocaaSDK.getWebViewHeader with the first request.
     */
    public static final String kKEY_AUTH_HEADER = "kKEY_AUTH_HEADER";

    private boolean mUseTopFrame;
    private boolean mUseBottomFrame;
    private boolean mUseDoNotOpenAgain;
    private boolean mUseDoNotOpenToday;
    private boolean mUseScrollTop;
    private boolean mAuthHeader;

    private int mActivityType;
    private String mContentUrl;
    private String mLogin;
    private int mBannerId;
    private String mBannerCode;
    private boolean mIsBanner;
    /**
     * Set on the first onPageFinished of a banner, so the "view" log entry is written once per
     * activity instance and not once per page.
     */
    private boolean mLoadedBannerUrl;


    /**
     * REQUEST_SELECT_FILE tags the chooser that showImageChooser starts and is the only code
     * onActivityResult handles. REQUEST_PERMISSION_STORAGE tags the runtime permission request.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    public static final int REQUEST_PERMISSION_STORAGE = 101;
    /**
     * Pending WebView file-chooser callback, held between onShowFileChooser and the permission or
     * activity result. The result callbacks answer it and then set it to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private Uri outputFileUri;
    /**
     * "file:" plus the absolute path of the camera temp file; onActivityResult returns it when the
     * result Intent is null.
     */
    private String mCameraPhotoPath;
    /**
     * Holds this activity for getStatusBarHeight and for the auth dialog built inside the login
     * client.
     */
    private Activity mActivity;

    WebView webView;
    Button btnCloseWindow;
    Button btnBack;
    ProgressBar proLoadingProgress;
    CheckBox chkDontOpenToday;
    /**
     * finish reads the checked state of these two boxes to decide which do-not-open list gets the
     * URL.
     */
    CheckBox chkDontOpenNaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because initData may call findViewById to swap
        // the login logo.
        setContentView(R.layout.activity_wzinappbrowser);

        mActivity = this;

        // Order matters: setupView and loadUrl read the fields that initData sets, and setupView
        // creates the WebView reference that loadUrl uses.
        initData();
        setupView();
        loadUrl();
    }


    /**
     * Removes all WebView cookies before the first load. From API 21 the removal is asynchronous,
     * and flush runs in its callback to write the empty store. Below 21, the synchronous
     * removeAllCookie is followed by CookieSyncManager.sync, and the sync manager is created if
     * none is returned. Exceptions are only logged, so loadUrl still goes on to load the page.
     */
    private void clearCookies() {
        try {

            CookieManager cookieManager = CookieManager.getInstance();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            CookieManager.getInstance().flush();
                    }
                });
            }
            else{
                CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
                if(cookieSyncManager == null)
                    cookieSyncManager = CookieSyncManager.createInstance(this);

                cookieManager.removeAllCookie();
                cookieSyncManager.sync();
            }

        }catch (Exception e){
            MocaaLog.logError(TAG, "Exception : " + e);
        }


    }

    /**
     * Requires extras on the launching Intent and a kKEY_URL value, because the URL is parsed
     * right away.
     */
    private void initData(){
        Bundle bundle = getIntent().getExtras();
        mActivityType = bundle.getInt(kKEY_ACTIVITY_TYPE);
        mContentUrl = bundle.getString(kKEY_URL);
        // Defaults to "" so the equals checks here and in setupView need no null test.
        mLogin = bundle.getString(kKEY_LOGIN, "");

        // For the two login types checked here, the logo image in the layout is replaced with
        // another drawable.
        if (mLogin.equals(LoginProviderType.NINTENDO_DEV.getLoginTypeKeyName()) ||
                mLogin.equals(LoginProviderType.NINTENDO.getLoginTypeKeyName())) {
            ImageView imgLoginLogo = (ImageView)findViewById(R.id.layoutLoginLogo);
            imgLoginLogo.setImageResource(R.drawable.nintendo);
        }

        Uri uri = Uri.parse(mContentUrl);
        Map<String, String> parameters = new HashMap<String, String>();

        boolean blnClearView = false;

        // Parameter names match case-insensitively, but the clearview value must be exactly
        // "true". safetycolor is a hex color without '#': safetycolor=FF0000 becomes "#FF0000" and
        // paints the window's root view red.
        for (String key : uri.getQueryParameterNames()) {
            switch (key.toLowerCase()){
                case "clearview": {
                    blnClearView = uri.getQueryParameter(key).equals("true");
                    break;
                }
                case "safetycolor" : {
                    String color = uri.getQueryParameter(key);
                    this.getWindow().getDecorView().getRootView().setBackgroundColor(Color.parseColor(String.format("#%s", color)));
                }
            }
        }

        // clearview=true gives a bare page with no frames, checkboxes or scroll button, whatever
        // the extras say.
        if (blnClearView == true) {
            mUseTopFrame = false;
            mUseBottomFrame = false;
            mUseDoNotOpenAgain = false;
            mUseDoNotOpenToday = false;
            mUseScrollTop = false;
        } else {
            mUseTopFrame = bundle.getBoolean(kKEY_USE_TOP_FRAME);
            mUseBottomFrame = bundle.getBoolean(kKEY_USE_BOTTOM_FRAME);
            mUseDoNotOpenAgain = bundle.getBoolean(kKEY_USE_DO_NOT_OPEN_AGAIN);
            mUseDoNotOpenToday = bundle.getBoolean(kKEY_USE_DO_NOT_OPEN_TODAY);
            mUseScrollTop = bundle.getBoolean(kKEY_USE_USE_SCROLL_TOP);
        }
        // These are read whether or not clearview is set.
        mAuthHeader = bundle.getBoolean(kKEY_AUTH_HEADER);
        mIsBanner = bundle.getBoolean(kIS_BANNER);
        // For non-banners, mBannerId stays 0 and mBannerCode stays null.
        if (mIsBanner) {
            mBannerId = bundle.getInt(kBANNER_ID);
            mBannerCode = bundle.getString(kBANNER_CODE);
        }
    }

    /**
     * Finds the views, installs click handlers, applies the frame flags, configures the WebView
     * and sets its top and bottom margins in pixels.
     */
    private void setupView(){
        proLoadingProgress = (ProgressBar)findViewById(R.id.proWebLoading);
        proLoadingProgress.setVisibility(View.GONE);

        btnCloseWindow = (Button)findViewById(R.id.btnCloseWindow);
        // Both close buttons cancel the activity; for a banner, the result Intent also carries its
        // id and code back to the caller.
        btnCloseWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBanner == false) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent bannerIntent = new Intent();
                    bannerIntent.putExtra(kBANNER_ID, mBannerId);
                    bannerIntent.putExtra(kBANNER_CODE, mBannerCode);
                    setResult(RESULT_CANCELED, bannerIntent);
                }
                finish();
            }
        });
        Button btnCloseWindowBottom = (Button)findViewById(R.id.btnCloseWindowBottom);
        btnCloseWindowBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsBanner == false) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent bannerIntent = new Intent();
                    bannerIntent.putExtra(kBANNER_ID, mBannerId);
                    bannerIntent.putExtra(kBANNER_CODE, mBannerCode);
                    setResult(RESULT_CANCELED, bannerIntent);
                }
                finish();
            }
        });
        Button btnScrollTop = (Button)findViewById(R.id.btnScrollTop);
        btnScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTopScroll();
            }
        });
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back only within the WebView history and never closes the activity.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        chkDontOpenToday = (CheckBox)findViewById(R.id.chkDontOpenToday);
        chkDontOpenNaver = (CheckBox)findViewById(R.id.chkDontOpenNaver);
        TextView txtDontOpenToday = (TextView)findViewById(R.id.txtDontOpenToday);
        TextView txtDontOpenNaver = (TextView)findViewById(R.id.txtDontOpenNaver);



        webView = (WebView)findViewById(R.id.webContentView);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setWebViewClient(createWebViewClient());

        // Only view and coupon pages get the chrome client, so the file chooser and new-window
        // handling below apply only to them.
        if (mActivityType == kACTIVITY_TYPE_VIEW || mActivityType == kACTIVITY_TYPE_COUPON) {
            webView.setWebChromeClient(new InAppWebChromeClient());
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // With multiple windows supported, window.open and target=_blank requests reach
        // onCreateWindow instead of replacing the current page.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        View layoutTop = findViewById(R.id.layoutTop);
        View layoutBottom = findViewById(R.id.layoutBottom);

        // Margins are in dp; each shown frame adds 44.
        float marginTop = 0;
        float marginBottom = 0;

        if (mUseTopFrame == false) {
            layoutTop.setVisibility(View.GONE);
        } else {
            marginTop = kMARGIN_TOP_DP;
        }

        if (mUseBottomFrame == false) {
            layoutBottom.setVisibility(View.GONE);
        } else {
            // With a bottom frame, the floating scroll-top button is hidden even when
            // mUseScrollTop is true.
            btnScrollTop.setVisibility(View.GONE);
            marginBottom = kMARGIN_BOTTOM_DP;
        }

        if (mUseScrollTop == false) {
            btnScrollTop.setVisibility(View.GONE);
        }

        if (mUseDoNotOpenAgain == false) {
            chkDontOpenNaver.setVisibility(View.GONE);
            txtDontOpenNaver.setVisibility(View.GONE);
        }

        if (mUseDoNotOpenToday == false) {
            chkDontOpenToday.setVisibility(View.GONE);
            txtDontOpenToday.setVisibility(View.GONE);
        }

        // Starts as the top of the visible display frame in pixels. From API 28 in portrait, a
        // display cutout replaces it with the sum of its four safe insets; for example, top 80 px
        // and the rest 0 gives 80.
        int statusBarHeight = getStatusBarHeight();
        RelativeLayout.LayoutParams webViewLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 28) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)  {
                WindowInsets windowInsets = this.getWindow().getDecorView().getRootView().getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        statusBarHeight = cutout.getSafeInsetBottom() +
                                cutout.getSafeInsetRight() +
                                cutout.getSafeInsetLeft() +
                                cutout.getSafeInsetTop();
                    }
                }
            }
        }

        // Dividing by density turns pixels into dp so the value can be added to the dp margin. For
        // example, 72 px at density 3.0 adds 24 dp, so with a top frame marginTop becomes 68 dp
        // before MocaaUtils.dpToPixel turns it back into pixels.
        marginTop += statusBarHeight / getResources().getDisplayMetrics().density;

        webViewLayoutParams.setMargins(0, (int)MocaaUtils.dpToPixel(this, marginTop), 0, (int)MocaaUtils.dpToPixel(this, marginBottom));

        // For this login type, overlays a 20 dp close button over all content, 12 dp from the top
        // and 18 dp from the right edge; it cancels the activity.
        if (mLogin.equals(LoginProviderType.APPLE.getLoginTypeKeyName())) {
            Button button = new Button(this);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            RelativeLayout relativeLayout = new RelativeLayout(this);

            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            relativeLayout.setLayoutParams(rLayoutParams);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(convertDpToPixel(20, getApplicationContext()), convertDpToPixel(20, getApplicationContext()));

            button.setLayoutParams(buttonParams);

            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.topMargin = convertDpToPixel(12, getApplicationContext());
            buttonParams.rightMargin = convertDpToPixel(18, getApplicationContext());

            button.setBackground(ContextCompat.getDrawable(this, R.drawable.com_welbelor_mocaa_overlay_close));

            relativeLayout.addView(button);

            this.addContentView(relativeLayout, rLayoutParams);


        }
    }

    /**
     * Maps mActivityType to a client. The default branch throws, which ends onCreate with the
     * exception.
     */
    private WebViewClient createWebViewClient() {
        WebViewClient result;
        switch (mActivityType) {
            case kACTIVITY_TYPE_VIEW: result = new InAppWebViewClient(); break;
            case kACTIVITY_TYPE_LOGIN: result = new InAppWebLoginClient(); break;
            case kACTIVITY_TYPE_COUPON: result = new InAppWebCouponClient(); break;
            case kACTIVITY_TYPE_AGREEMENT: result = new InAppWebAgreementClient(); break;
            default: throw new IllegalArgumentException();
        }

        return result;
    }

    private void loadUrl() {
        try {
        // Both branches clear cookies before loading, so the first request starts from an empty
        // cookie store apart from any supplied headers.
        if (mAuthHeader == false) {
            clearCookies();
            webView.loadUrl(mContentUrl);
        } else {
            // The headers carry the member SSO cookie, so they are read before the cookies are cleared.
            Map<String, String> headers = MocaaSDK.getWebViewHeader();
            clearCookies();
            webView.loadUrl(mContentUrl, headers);
        }
        } catch (Exception e) {
            // Any exception while loading ends the activity with kRESULT_CODE_EXCEPTION. If
            // serializing the exception fails, the Intent is returned without the "exception"
            // extra.
            Intent intent = new Intent();
            try {
                intent.putExtra("exception", MocaaUtils.exceptionToJson(e, null).toString());
            } catch (Exception e1) {}
            setResult(kRESULT_CODE_EXCEPTION, intent);
            finish();
        }
    }

    /**
     * Returns, in pixels, the top edge of the window's visible display frame; the area above it is
     * treated as the status bar.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }


    private class InAppWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Only one chooser request is kept. An earlier unanswered callback is answered with
            // null so its page is not left waiting.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            // From API 23, all three permissions must already be granted to show the chooser now;
            // otherwise all three are requested and onRequestPermissionsResult continues.
            // Returning true tells WebView the callback will be answered later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    showImageChooser();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_PERMISSION_STORAGE);
                }
            } else {
                showImageChooser();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup WebView is added as a child of the opener, and the transport message hands
            // it to WebView; it gets no settings of its own.
            final WebView newWebView = new WebView(InAppBrowserActivity.this);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            // Each URL the popup tries to load goes to an external ACTION_VIEW activity and is
            // consumed, so popup links open outside this activity. A missing handler is only
            // printed.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            // For banners, each popup window logs a "link" event.
            if (mIsBanner) {
                MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "link", null);
            }
            return true;
        }
    }

    /**
     * Client for kACTIVITY_TYPE_VIEW pages.
     */
    private class InAppWebViewClient extends WebViewClient {
        private static final String kCLOSE_PREFIX = "wmp://Close#";
        private static final String kSESSION_TIMEOUT_PREFIX = "wmp://SessionTimeout#";

        private String preUrl = "";
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
            // Only the first finished page of a banner logs "view"; later pages in the same
            // activity do not.
            if (mIsBanner && !mLoadedBannerUrl) {
                mLoadedBannerUrl = true;
                MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "view", null);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MocaaLog.logDebug(TAG, "[star] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MocaaLog.logDebug(TAG, "[over] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[over]     url : " + url);

            boolean blnResult = false;
            String tempUrl;

            try {
                tempUrl = URLDecoder.decode(url, "utf-8");
                tempUrl = tempUrl.toLowerCase();
            } catch (Exception e){
                MocaaLog.logError(TAG, "exception : " + e.getMessage());
                return false;
            }

            if (tempUrl.startsWith(kSESSION_TIMEOUT_PREFIX.toLowerCase()) == true) {
                // A session timeout closes without setting a result, so the caller gets the
                // default cancel.
                finish();

                blnResult = true;
            } else if (tempUrl.startsWith(kCLOSE_PREFIX.toLowerCase()) == true) {
                if (tempUrl.toLowerCase().contains("today=true") == true) {
                    mUseDoNotOpenToday = true;
                    chkDontOpenToday.setChecked(true);
                }

                if (tempUrl.toLowerCase().contains("never=true") == true) {
                    mUseDoNotOpenAgain = true;
                    chkDontOpenNaver.setChecked(true);
                }

                finish();

                blnResult = true;
            } else if (mIsBanner && url != null && url.startsWith("intent://")) {
                blnResult = true;
                try {
                    // Parsed with the intent scheme, the component and selector are cleared and
                    // BROWSABLE is added, so only activities that accept browsable links can
                    // receive it. If the target package has no launch intent, its market details
                    // page opens instead. Failures are printed, and the URL stays consumed because
                    // blnResult was set first.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);

                    Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
                    if (existPackage != null) {
                        startActivity(intent);

                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                        startActivity(marketIntent);
                    }
                    MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "link", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mIsBanner && url != null && url.startsWith("market://")) {
                blnResult = true;
                try {
                    // Failures to parse or to find an activity are printed, and the "link" log is
                    // then skipped because it follows startActivity inside the try.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if(intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    }
                    MocaaSDK.writePlatformLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, "link", null);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            else if (url != null && url.toLowerCase().startsWith("wmp://deeplink#")) {
                blnResult = true;
                try {
                    Map<String, Object> deepLink = new HashMap<>();
                    deepLink.put("deep_link", URLDecoder.decode(url,"utf-8"));
                    MocaaSDK.notifyDeepLink(deepLink);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other URLs get the base WebViewClient result, so WebView loads them in place.
                blnResult = super.shouldOverrideUrlLoading(view, url);
            }

            return blnResult;
        }
    }

    /**
     * Client for kACTIVITY_TYPE_LOGIN pages; it ends when the page redirects to the app's own
     * scheme.
     */
    private class InAppWebLoginClient extends WebViewClient {
        private String preUrl = "";

        String finishUrlPrefix() {
            return getApplicationContext().getPackageName() + "://mocaa";
        }

        boolean isFinishUrl(String url) {
            boolean blnResult = false;
            if (url != null) {
                String tempPrefix = finishUrlPrefix();
                String uppercasePrefix = tempPrefix.toUpperCase();
                // Only the exact prefix or its fully uppercased form matches; a mixed-case prefix
                // does not.
                if (url.startsWith(tempPrefix) == true || url.startsWith(uppercasePrefix) == true) {
                    blnResult = true;
                }
            }

            return blnResult;
        }

        /**
         * Reads the "code" query parameter of the finish URL. For example,
         * "<package>://mocaa?code=abc" returns RESULT_OK with code "abc", and a URL without the
         * parameter returns a null code.
         */
        private  void finishWithCode(String url) {
            String relativeUrl = url.substring(finishUrlPrefix().length());

            Uri uriParsed = Uri.parse(url);
            String codeString = uriParsed.getQueryParameter("code");

            Intent intent = new Intent();
            intent.putExtra("code", codeString);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MocaaLog.logDebug(TAG, "[star] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {
            String username = null;
            String password = null;

            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
                if (credentials != null && credentials.length == 2) {
                    username = credentials[0];
                    password = credentials[1];
                }
            }

            if (username != null && password != null) {
                handler.proceed(username, password);
            } else {
                showHttpAuthDialog(view, handler, host, realm);
            }
        }

        @SuppressLint("InflateParams")
        private void showHttpAuthDialog(final WebView view, final HttpAuthHandler handler, final String host,final String realm) {

            final View textEntryView = LayoutInflater.from(mActivity).inflate(R.layout.activity_wzinappbrowser_basicauth_form, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(realm).setView(textEntryView).setCancelable(false);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    EditText id = (EditText) textEntryView.findViewById(R.id.txtId);
                    EditText password = (EditText) textEntryView.findViewById(R.id.txtPassword);

                    String uid = id.getText().toString();
                    String pwd = password.getText().toString();

                    // Saved so a later request for the same host and realm is answered by
                    // onReceivedHttpAuthRequest without the dialog.
                    view.setHttpAuthUsernamePassword(host, realm, uid, pwd);

                    handler.proceed(uid, pwd);

                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MocaaLog.logDebug(TAG, "[over] pre url : " + preUrl);
                MocaaLog.logDebug(TAG, "[over]     url : " + url);
            boolean blnResult = false;

            String tempUrl = null;
            try {
                tempUrl = URLDecoder.decode(url, "utf-8");
            } catch (Exception e){
            }

            if (isFinishUrl(tempUrl) == true) {
                blnResult = true;
                finishWithCode(tempUrl);
            } else {
                blnResult = true;

                view.loadUrl(url);
            }

            return blnResult;
        }
    }

    /**
     * Client for kACTIVITY_TYPE_COUPON pages, with the same close and timeout handling as the view
     * client plus a coupon completion URL.
     */
    private class InAppWebCouponClient extends WebViewClient {
        private static final String kCOMPLETE_PREFIX = "wmp://Coupon#";
        private static final String kCLOSE_PREFIX = "wmp://Close#";
        private static final String kSESSION_TIMEOUT_PREFIX = "wmp://SessionTimeout#";

        private  void finishWithCode(String resultCode) {
            HostActivity.raiseCouponListener(resultCode.substring(kCOMPLETE_PREFIX.length()));
        }

        private String preUrl = "";
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MocaaLog.logDebug(TAG, "[star] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MocaaLog.logDebug(TAG, "[over] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[over]     url : " + url);

            boolean blnResult = false;

            String decodedUrl = null;
            String tempUrl = null;
            try {
                decodedUrl = URLDecoder.decode(url, "utf-8");
                tempUrl = decodedUrl.toLowerCase();
            } catch (Exception e){
                MocaaLog.logError(TAG, "exception : " + e.getMessage());
                return false;
            }

            // Prefix checks use the lowercased copy, while finishWithCode gets decodedUrl; both
            // have the same length, so the substring offset still lines up.
            if (tempUrl.startsWith(kSESSION_TIMEOUT_PREFIX.toLowerCase()) == true) {
                finish();

                blnResult = true;
            } else if (tempUrl.startsWith(kCOMPLETE_PREFIX.toLowerCase()) == true) {
                finishWithCode(decodedUrl);

                blnResult = true;
            } else if (tempUrl.startsWith(kCLOSE_PREFIX.toLowerCase()) == true) {
                if (tempUrl.toLowerCase().contains("today=true") == true) {
                    mUseDoNotOpenToday = true;
                    chkDontOpenToday.setChecked(true);
                }

                if (tempUrl.toLowerCase().contains("never=true") == true) {
                    mUseDoNotOpenAgain = true;
                    chkDontOpenNaver.setChecked(true);
                }

                finish();

                blnResult = true;
            } else {
                // Other URLs are loaded in this view and remembered in preUrl, which appears only
                // in log lines.
                blnResult = true;

                view.loadUrl(url);

                preUrl = url;
            }


            return blnResult;
        }
    }

    /**
     * Client for kACTIVITY_TYPE_AGREEMENT pages; it ends when the page sends the agreement URL.
     */
    private class InAppWebAgreementClient extends WebViewClient {
        private static final String kAGREEMENT_TRUE_PREFIX = "wmp://Agreement#";
        private String preUrl = "";

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            refreshBackButton();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MocaaLog.logDebug(TAG, "[star] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hideProgress();
            refreshBackButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MocaaLog.logDebug(TAG, "[over] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[over]     url : " + url);
            boolean blnResult = false;

            String tempUrl = null;
            try {
                tempUrl = URLDecoder.decode(url, "utf-8");
                tempUrl = tempUrl.toLowerCase();
            } catch (Exception e){
                MocaaLog.logError(TAG, "exception : " + e.getMessage());
                return false;
            }

            if (tempUrl.startsWith(kAGREEMENT_TRUE_PREFIX.toLowerCase()) == true) {
                blnResult = true;

                Intent intent = new Intent();
                if (tempUrl.toLowerCase().contains("agree=true") == true) {
                    intent.putExtra("isAgreement", true);
                    setResult(RESULT_OK, intent);
                } else {
                    intent.putExtra("isAgreement", false);
                    setResult(RESULT_CANCELED, intent);
                }

                finish();

            } else {
                blnResult = super.shouldOverrideUrlLoading(view, url);
            }

            return blnResult;
        }
    }

    /**
     * Animates scrollX and scrollY to 0 together over kDURATION_SCROLL_TOP ms, with ObjectAnimator
     * driving the WebView's scroll setters. Versions up to API 10 jump to the top at once.
     */
    private void moveTopScroll()
    {
		/* Scroll WebView */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ObjectAnimator anim1 = ObjectAnimator.ofInt(webView, "scrollX", 0);
            ObjectAnimator anim2 = ObjectAnimator.ofInt(webView, "scrollY", 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(kDURATION_SCROLL_TOP);
            set.playTogether(anim1, anim2);
            set.start();
        } else {
            webView.scrollTo(0, 0);
        }

    }

    /**
     * Runs after each page finish or error. INVISIBLE keeps the button's space in the top frame so
     * the layout does not shift, and nothing changes when the top frame is hidden.
     */
    private void refreshBackButton() {
        if(mUseTopFrame) {
            int visibility = View.INVISIBLE;
            if (webView.canGoBack()) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }

            btnBack.setVisibility(visibility);
        }
    }

    /**
     * The null check covers calls made before setupView assigns the bar.
     */
    private void showProgress() {
        if (proLoadingProgress != null) {
            proLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (proLoadingProgress != null) {
            proLoadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Computes px = dp * densityDpi / 160, truncated. For example, 20 dp at 480 dpi gives 60 px,
     * and at 420 dpi gives 52 px from 52.5.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) (dp * (metrics.densityDpi / 160f));
        return px;
    }

    /**
     * Close paths in this file call finish, so the do-not-open choices are saved whichever way the
     * page closes. The URL is recorded only when its option is enabled and its box is checked, and
     * the full mContentUrl, query included, is what gets stored.
     */
    @Override
    public void finish() {
        if (mUseDoNotOpenAgain && chkDontOpenNaver.isChecked()) {
            MocaaDoNotOpenNeverList.getInstance(this).addURL(mContentUrl);
        }

        if (mUseDoNotOpenToday && chkDontOpenToday.isChecked()) {
            MocaaDoNotOpenTodayList.getInstance(this).addURL(mContentUrl);
        }

        super.finish();
    }

    /**
     * Builds a chooser whose main intent picks an image through ACTION_GET_CONTENT. The camera
     * capture is added as an extra option only when a camera activity exists and a temp file could
     * be created.
     */
    public void showImageChooser() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getPackageManager())!=null) {
            File photoFile = null;
            try {
                photoFile=createImageFile();
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            }catch (IOException ex){
                MocaaLog.logError(TAG, ex);
            }
            if (photoFile != null){
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                // The camera writes to a FileProvider URI with authority "<package>.fileprovider",
                // while mCameraPhotoPath keeps the "file:" path that onActivityResult returns.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
            } else {
                // Without a file to write to, the camera option is dropped and only the gallery
                // picker remains.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentarray;
        if (takePictureIntent != null) {
            intentarray = new Intent[]{takePictureIntent};
        } else {
            intentarray = new Intent[0];
        }

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentarray);
        startActivityForResult(chooser, REQUEST_SELECT_FILE);
    }

    /**
     * Creates the name "JPEG_<yyyyMMdd_HHmmss>_" plus unique characters and ".jpg" in the public
     * Pictures directory, so two photos in the same second do not collide. Throws IOException when
     * the file cannot be created.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_"+timeStamp+"_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE in the requested
        // order. A denial answers the page's callback with null so its file input is released.
        if (requestCode == REQUEST_PERMISSION_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImageChooser();
        } else if (requestCode == REQUEST_PERMISSION_STORAGE && mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_FILE)
            return;
        // On RESULT_OK, a null data Intent is treated as a camera result and returns the saved
        // photo path; otherwise the data string's URI is returned. If neither gives a URI, null is
        // sent, as it is for a cancel.
        if (resultCode == RESULT_OK) {
            Uri result = null;
            Uri[] results = null;
            if (data == null) {
                if (mCameraPhotoPath != null) {
                    result = Uri.parse(mCameraPhotoPath);
                    results = new Uri[]{result};
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    result = Uri.parse(dataString);
                    results = new Uri[]{result};
                }
            }
            mFilePathCallback.onReceiveValue(results);
        }
        else{
            mFilePathCallback.onReceiveValue(null);
        }

        mFilePathCallback = null;
    }


}
