package com.welbelor.mocaa;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;
import com.welbelor.mocaa.ui.DisplayUtil;

import java.net.URLDecoder;

public class IdentificationDialog {

    private Dialog dialog;
    private WebView webView;
    /**
     * Static, so two dialogs open at once write the same value; 1 stands for success and any other
     * value is passed to MocaaResult as an error code.
     */
    private static int resultCode;
    private MocaaListener.IdentificationListener identificationListener;
    private final static String TAG = MocaaLog.Module.MocaaIdentification.toString();

    /**
     * Landscape uses 80% width and 90% height, portrait 90% by 70%. For example, 1920x1080 gives
     * 1536x972, and 1080x1920 gives 972x1344. Does nothing before show has created the dialog.
     */
    public void setLayoutDialog(Activity activity) {
        if (dialog == null) {
            return;
        }

        WindowManager.LayoutParams paramsDialog = dialog.getWindow()
                .getAttributes();
        int width = DisplayUtil.getScreenWidth(activity);
        int height = DisplayUtil.getScreenHeight(activity);
        if (width > height) {
            paramsDialog.width = (int) (width * 0.8);
            paramsDialog.height = (int) (height * 0.9);
        } else {
            paramsDialog.width = (int) (width * 0.9);
            paramsDialog.height = (int) (height * 0.7);
        }

        dialog.getWindow().setAttributes(paramsDialog);
    }

    public void show(final Activity activity, MocaaListener.IdentificationListener listener) {
        identificationListener = listener;
        // Default outcome, so a dismiss that no page, error or cancel handler explains is reported
        // as a failure.
        resultCode = MocaaError.SDK_IDENTIFICATION_FAILED;

        String identificationUrl = MocaaSDK.getSdk().getIdentificationUrl();
        // An empty or null URL is reported straight to the listener as a failure; no dialog is
        // created, so the dismiss listener never runs.
        if (TextUtils.isEmpty(identificationUrl)) {
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_IDENTIFICATION_FAILED));
            return;
        }

        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_agreement);
        dialog.setCancelable(true);

        View decorView = activity.getWindow().getDecorView();
        View rootView = decorView.getRootView();
        final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setLayoutDialog(activity); //rotate Screen Size 변환 시 자동으로 Dialog 크기 변환.
            }
        };
        // Registered on the activity's root view so rotation resizes the dialog; it stays
        // registered until the dialog is dismissed.
        rootView.addOnLayoutChangeListener(layoutListener);
        // Called after the dialog exists so the first size is applied before it is shown.
        setLayoutDialog(activity);

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        webView = (WebView) dialog.findViewById(R.id.webview);
        webView.clearCache(true);
        webView.setWebViewClient(new IdentificationWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(identificationUrl, MocaaSDK.getWebViewHeader());

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true); //wide viewport 설정
        webSettings.setLoadWithOverviewMode(true); //컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); //DOM storage 활성화

        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancel is the only path that reports SDK_IDENTIFICATION_CANCEL without a cancel
                // URL from the page.
                resultCode = MocaaError.SDK_IDENTIFICATION_CANCEL;

                dialogInterface.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                rootView.removeOnLayoutChangeListener(layoutListener);
                // Every way of closing ends here, so the listener is called once per dismiss with
                // whatever resultCode was set last.
                if (resultCode == 1)
                    listener.onResult(MocaaResult.Success);
                else
                    listener.onResult(MocaaResult.resultFromErrorCode(resultCode));
            }

        });
    }


    private class IdentificationWebViewClient extends WebViewClient {
        private String preUrl = "";

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MocaaLog.logDebug(TAG, "[star] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[star]     url : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error ends the flow as a failure by dismissing, which in turn notifies the
            // listener.
            resultCode = MocaaError.SDK_IDENTIFICATION_FAILED;
            dialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MocaaLog.logDebug(TAG, "[over] pre url : " + preUrl);
            MocaaLog.logDebug(TAG, "[over]     url : " + url);

            boolean processed = false;
            String decodedUrl = null;

            try {
                decodedUrl = URLDecoder.decode(url, "utf-8").toLowerCase();
            } catch (Exception e) {
                MocaaLog.logError(TAG, "exception : " + e.getMessage());
                return false;
            }

            // Prefix checks, so anything after the result word, such as extra fragment text, is
            // ignored.
            if (decodedUrl.startsWith("wmp://close#result=Success".toLowerCase())) {
                resultCode = 1;
                dialog.dismiss();
                processed = true;

            }else if (decodedUrl.startsWith("wmp://close#result=fail".toLowerCase())) {
                resultCode = MocaaError.SDK_IDENTIFICATION_FAILED;
                dialog.dismiss();
                processed = true;

            } else if (decodedUrl.startsWith("wmp://close#result=cancel".toLowerCase())) {
                resultCode = MocaaError.SDK_IDENTIFICATION_CANCEL;
                dialog.dismiss();
                processed = true;
            } else {
                // Any other URL keeps the WebViewClient default, so normal page navigation
                // continues inside the WebView.
                processed = super.shouldOverrideUrlLoading(view, url);
            }

            return processed;
        }
    }


}
