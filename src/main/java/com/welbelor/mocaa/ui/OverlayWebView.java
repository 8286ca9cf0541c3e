package com.welbelor.mocaa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The overlay's WebView. While touch is disabled (the overlay is made see-through with its seek
 * bar), touches pass through to the game below instead of reaching the page.
 */
public class OverlayWebView extends WebView {

    private boolean mTouchEnable = true;

    public OverlayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnable && super.onTouchEvent(event);
    }
}
