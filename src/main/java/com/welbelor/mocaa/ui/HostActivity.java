/*
 * Reads a view type from its launch extras and starts InAppBrowserActivity for one of four flows:
 * a single popup, a set of banners, a coupon page or an agreement page. It finishes itself once
 * the child results come back through onActivityResult. Callers register listeners through the
 * static setters before launch. These static fields are shared by every instance and are the only
 * route by which outcomes reach the caller. Popup and banner URLs are first checked against the
 * never-open and today lists and skipped when listed. Request codes tie each child result to its
 * flow, and mBannerCount tracks banner children still open.
 */
package com.welbelor.mocaa.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.welbelor.mocaa.MocaaError;
import com.welbelor.mocaa.MocaaLog;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.QueryStringBuilder;
import com.welbelor.mocaa.result.MocaaBannerInfo;
import com.welbelor.mocaa.result.MocaaCouponResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HostActivity extends Activity
{
    /**
     * Matched in onCreate against the kKEY_VIEWTYPE extra; any other value starts no child
     * activity.
     */
    public static final int kTYPE_POPUP = 1;
    public static final int kTYPE_BANNER = 2;
    public static final int kTYPE_COUPON = 3;
    public static final int kTYPE_AGREEMENT = 4;
    
    public static final String kKEY_VIEWTYPE 		= "kKEY_VIEWTYPE";
    public static final String kKEY_BANNERINFOS 	= "kKEY_BANNERINFOS";
    public static final String kKEY_BANNERNAMES     = "kKEY_BANNERNAMES";
    
    /**
     * Static, so a listener set before startActivity is visible to the new instance; each setter
     * replaces the earlier value.
     */
    private static MocaaListener.CouponListener sCouponListener;
    private static MocaaListener.PopupListener sPopupListener;
    private static MocaaListener.AgreementListener sAgreementListener;
  
    /**
     * Set in onCreate. The popup, coupon and agreement branches of onActivityResult act only when
     * it matches the flow that launched the child.
     */
    private int mViewType = 0;
    /**
     * Raised once per banner child launched and lowered once per banner result, so reaching zero
     * means every banner has closed.
     */
    private int mBannerCount = 0;

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which flow a
     * result belongs to.
     */
    private static final int REQ_BANNER_ACTIVITY    = 9931;
    private static final int REQ_VIEWTYPE_ACTIVITY    = 9933;
    private static final int REQ_COUPONTYPE_ACTIVITY  = 9934;
    private static final int REQ_AGREEMENT_ACTIVITY  = 9935;


    /**
     * True if the URL is in either do-not-open list; the today-list check can also delete that
     * URL's expired entry as a side effect.
     */
    private boolean checkDoNotOpenOption(String url){
        return MocaaDoNotOpenNeverList.getInstance(this).containsURL(url) || MocaaDoNotOpenTodayList.getInstance(this).containsURL(url);
    }

    /**
     * A null result intent counts as cancel. Otherwise the "isAgreement" extra picks onSuccess or
     * onCancel, defaulting to cancel when absent, and the activity finishes in every case.
     */
    private void finishWithAgreementInfo(final Intent data) {
        if(data == null)
        {
            sAgreementListener.onCancel();
            finish();
        } else {
            boolean isAgreement = data.getBooleanExtra("isAgreement", false);
            if(isAgreement) {
                sAgreementListener.onSuccess();
            } else {
                sAgreementListener.onCancel();
            }

            finish();
        }
    }

    /**
     * Exceptions thrown by the listener are swallowed so finish() still runs.
     */
    private void finishWithCloseEvent() {
        try {
            if(sPopupListener != null) {
                sPopupListener.onClosed();
            }
        } catch (Exception e){}

        finish();
    }


    /**
     * Only the close is reported here; the coupon's result reaches the listener through
     * raiseCouponListener instead.
     */
    private void finishWithCouponInfo(final int resultCode, final Intent data) {
        sCouponListener.onClosed();
        finish();
    }

    /**
     * With q standing for the string QueryStringBuilder builds from the map, "page" becomes
     * "page?q" and "page?x=2" becomes "page?x=2&q".
     */
    private static String makeEncodeUrl(final String url, final HashMap<String,String> property) {
        boolean contains_question = url.contains("?");
        String append_str = contains_question ? "&" : "?";
        String query_str = QueryStringBuilder.getQueryParameter(property);
        return String.format("%s%s%s", url,append_str,query_str);
    }

    /**
     * Parses the payload as JSON into a coupon result. Malformed JSON yields a result built from
     * the JSONException instead, so the listener gets onResult either way.
     */
    static void raiseCouponListener(final String payload) {
        try {
            MocaaCouponResult couponResult = MocaaCouponResult.resultFromJSONObject(new JSONObject(payload));
            sCouponListener.onResult(couponResult);
        } catch (JSONException e) {
            MocaaCouponResult couponResult = MocaaCouponResult.resultFromException(e);
            sCouponListener.onResult(couponResult);
        }

    }

    /**
     * Passing null clears the listener; onDestroy does this for the popup and coupon listeners.
     */
    public static void setAgreementListener(final MocaaListener.AgreementListener listener)
    {
    	sAgreementListener = null;
    	sAgreementListener = listener;
    }
    
    public static void setCouponListener(final MocaaListener.CouponListener listener)
    {
        sCouponListener = null;
        sCouponListener = listener;
    }

    
    public static void setPopupListener(final MocaaListener.PopupListener listener)
    {
    	sPopupListener = null;
    	sPopupListener = listener;
    }
    
    /**
     * Copies the frame, checkbox and scroll flags from the launch bundle, where missing booleans
     * read as false. Unlike the other flows, it sends no auth header and does no do-not-open
     * check.
     */
    private void showAgreementPopup(final Bundle b) {
        String url = b.getString("kKEY_URL");
        boolean useTopFrame =  b.getBoolean("kKEY_USE_TOP_FRAME");
        boolean useBottomFrame =  b.getBoolean("kKEY_USE_BOTTOM_FRAME");
        boolean useDoNotOpenAgain =  b.getBoolean("kKEY_USE_DO_NOT_OPEN_AGAIN");
        boolean useDoNotOpenToday =  b.getBoolean("kKEY_USE_DO_NOT_OPEN_TODAY");
        boolean useScrollTop =  b.getBoolean("kKEY_USE_USE_SCROLL_TOP");


        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_AGREEMENT);
        intent.putExtra("kKEY_URL", url);
        intent.putExtra("kKEY_AUTH_HEADER", false);
        intent.putExtra("kKEY_USE_TOP_FRAME",useTopFrame);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME",useBottomFrame);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN",useDoNotOpenAgain);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY",useDoNotOpenToday);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP",useScrollTop);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME",false);
        startActivityForResult(intent, REQ_AGREEMENT_ACTIVITY);
    }

    /**
     * Each name in kKEY_BANNERNAMES keys a nested bundle, and every banner not blocked is launched
     * at once under the same request code. For example, three names with one blocked URL launch
     * two children and leave mBannerCount at 2, so the host finishes after the second banner
     * result.
     */
    private void showBannerPopup(final Bundle b)
    {
        String[] banner_names = b.getStringArray(kKEY_BANNERNAMES);

        for(String key : banner_names) {
            Bundle banner_bundle = b.getBundle(key);
            MocaaBannerInfo bannerInfo = new MocaaBannerInfo(banner_bundle);
            String url = bannerInfo.getContent();
            if(checkDoNotOpenOption(url)) continue;
            boolean useDoNotOpenAgain = bannerInfo.getIsCloseCheckbox();
            String bannertype = bannerInfo.getBannerType();

            Intent intent = new Intent(this, InAppBrowserActivity.class);
            intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_VIEW);
            intent.putExtra("kKEY_URL", url);
            intent.putExtra("kKEY_AUTH_HEADER", true);
            intent.putExtra("kKEY_USE_TOP_FRAME",false);
            intent.putExtra("kKEY_USE_BOTTOM_FRAME",true);
            intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", useDoNotOpenAgain);
            intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY",true);
            intent.putExtra("kKEY_USE_USE_SCROLL_TOP",false);
            intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME",bannertype.equalsIgnoreCase("BNT001"));
            // onActivityResult reads the same id and code keys back from the child's result data
            // to log the close.
            intent.putExtra("kIS_BANNER", true);
            intent.putExtra("kBANNER_ID", bannerInfo.getBannerId());
            intent.putExtra("kBANNER_CODE", bannerInfo.getBannerCode());
            mBannerCount++;
            startActivityForResult(intent, REQ_BANNER_ACTIVITY);
        }  

        // When every banner was skipped, no child result will ever arrive, so the close is
        // reported and the host finishes here.
        if(mBannerCount <= 0)
        {
            if(sPopupListener != null) {
                sPopupListener.onClosed();
            }
            finish();
        }
    }

    /**
     * A blocked URL reports a close and finishes without opening anything. Otherwise any
     * kKEY_PROPERTY map is appended to the URL as a query string.
     */
    private void showSimplePopup(final Bundle b) {
        String url = b.getString("kKEY_URL");
        if(checkDoNotOpenOption(url)){
            if(sPopupListener != null) {
                sPopupListener.onClosed();
            }
            finish();
            return;
        }

        boolean useTopFrame =  b.getBoolean("kKEY_USE_TOP_FRAME");
        boolean useBottomFrame =  b.getBoolean("kKEY_USE_BOTTOM_FRAME");
        boolean useDoNotOpenAgain =  b.getBoolean("kKEY_USE_DO_NOT_OPEN_AGAIN");
        boolean useDoNotOpenToday =  b.getBoolean("kKEY_USE_DO_NOT_OPEN_TODAY");
        boolean useScrollTop =  b.getBoolean("kKEY_USE_USE_SCROLL_TOP");

        HashMap<String,String> property = (HashMap) b.get("kKEY_PROPERTY");
        if( property != null) url = makeEncodeUrl(url,property);

        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_VIEW);
        intent.putExtra("kKEY_URL", url);
        intent.putExtra("kKEY_AUTH_HEADER", true);
        intent.putExtra("kKEY_USE_TOP_FRAME",useTopFrame);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME",useBottomFrame);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN",useDoNotOpenAgain);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY",useDoNotOpenToday);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP",useScrollTop);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME",false);
        startActivityForResult(intent, REQ_VIEWTYPE_ACTIVITY);
    }

    /**
     * Missing kKEY_COUPON_NONCE reads as 0. Caller properties are merged after "nonce", so a
     * caller key named "nonce" overrides it. For example, nonce 7 with {k=v} gives {nonce=7, k=v},
     * and the nonce is also passed to the child as an extra.
     */
    private void showCouponPopup(final Bundle b)
    {
        String url = b.getString("kKEY_URL");
        int nonce =  b.getInt("kKEY_COUPON_NONCE");
        HashMap<String,String> property = new HashMap<String,String>();
        property.put("nonce",Integer.toString(nonce));

        HashMap<String,String> input_property = (HashMap) b.get("kKEY_PROPERTY");
        if(input_property != null) {
            property.putAll(input_property);
        }

        String encode_url= makeEncodeUrl(url, property);

        Intent intent = new Intent(this, InAppBrowserActivity.class);
        intent.putExtra("kKEY_ACTIVITY_TYPE", InAppBrowserActivity.kACTIVITY_TYPE_COUPON);
        intent.putExtra("kKEY_URL", encode_url);
        intent.putExtra("kKEY_AUTH_HEADER", true);
        intent.putExtra("kKEY_USE_TOP_FRAME",true);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME",false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN",false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY",false);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP",true);
        intent.putExtra("kKEY_COUPON_NONCE",nonce);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME",false);
        startActivityForResult(intent, REQ_COUPONTYPE_ACTIVITY);
    }


    /**
     * First reports a child load exception to a PopupResultListener, then finishes the flow
     * according to the request code.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    	// A child result code of 3000 is handled below as a load exception. It is reported to a
    	// PopupResultListener with code 100402 and the "exception" extra, which defaults to "{}".
    	boolean isLoadException = (InAppBrowserActivity.kRESULT_CODE_EXCEPTION ==resultCode);
        boolean isCouponActivity =(REQ_COUPONTYPE_ACTIVITY == requestCode);
    	// Any exception here, including one from a null data intent, is swallowed so the
    	// request-code dispatch below still runs.
    	try
        {
            // Coupon results never take this path, and only a PopupResultListener can receive the
            // error result; a plain PopupListener gets nothing here.
            boolean isPopupResultListener = (isCouponActivity==false && sPopupListener != null && sPopupListener instanceof MocaaListener.PopupResultListener);
            if(isLoadException && isPopupResultListener)
            {
                String exception ="{}";
                if(data.hasExtra("exception"))
                {
                    exception = data.getStringExtra("exception");
                }
                MocaaResult mocaaResult = MocaaResult.resultFromError(MocaaError.SDK_CONTENTS_EXCEPTION, exception);
                ((MocaaListener.PopupResultListener)sPopupListener).onResult(mocaaResult);
            }
    	} 
    	catch (Exception e)
    	{
    	}

        // Each banner result logs a close through MocaaSDK with the banner id (0 if absent) and
        // code; a missing code becomes the string "null" through the + "" concatenation.
        if(REQ_BANNER_ACTIVITY == requestCode)
        {
            mBannerCount--;
            if(data != null)
            {
                MocaaSDK.writePlatformLogByBannerInfo(this, data.getIntExtra("kBANNER_ID", 0), data.getStringExtra("kBANNER_CODE")+"", "close", null);
            }
            // Only the last outstanding banner triggers the close event and finish.
            if(mBannerCount <= 0)
            {
                finishWithCloseEvent();

            }
        } else if(REQ_VIEWTYPE_ACTIVITY == requestCode)  {
            if(kTYPE_POPUP == mViewType) {
                finishWithCloseEvent();

            }
        } else if(REQ_COUPONTYPE_ACTIVITY == requestCode) {
            if(kTYPE_COUPON == mViewType) {
                finishWithCouponInfo(resultCode, data);
            }
        } else if(REQ_AGREEMENT_ACTIVITY == requestCode) {
            if(kTYPE_AGREEMENT == mViewType) {
                finishWithAgreementInfo(data);
            }
        }
    }

    /**
     * Applies the WEBVIEW_ORIENTATION extra first, defaulting to all orientations. If
     * setRequestedOrientation throws IllegalStateException, the error is logged and startup
     * continues, then the view type picks the flow to start.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String webview_orientation = bundle.getString("WEBVIEW_ORIENTATION", "WEBVIEW_ORIENTATION_ALL");
        switch (webview_orientation) {
            case "WEBVIEW_ORIENTATION_LANDSCAPE":
                try {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } catch (IllegalStateException e) {
                    MocaaLog.logError(MocaaLog.Module.MocaaInAppBrowser.toString(), e.getMessage());
                }
                break;
            case "WEBVIEW_ORIENTATION_PORTRAIT":
                try {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } catch (IllegalStateException e) {
                    MocaaLog.logError(MocaaLog.Module.MocaaInAppBrowser.toString(), e.getMessage());
                }
                break;
            default: // WEBVIEW_ORIENTATION_ALL
                //do nothing
        }

        mViewType = bundle.getInt(kKEY_VIEWTYPE);
    
        if(kTYPE_POPUP == mViewType)
        {
            showSimplePopup(bundle);
        } else if(kTYPE_BANNER == mViewType) {
            showBannerPopup(bundle);
        } else if(kTYPE_COUPON == mViewType) {
            showCouponPopup(bundle);
        } else if(kTYPE_AGREEMENT == mViewType) {
            showAgreementPopup(bundle);
        }


        
    }
    
    /**
     * Clears the popup and coupon listeners so a later launch must register them again.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	setPopupListener(null);
        setCouponListener(null);
    }
  
}
