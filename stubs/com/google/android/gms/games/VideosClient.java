// Stand-in for Google Play Games services: VideosClient. The capture overlay is never visible
// and its state never changes, so registered listeners are not called.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;

public class VideosClient {
    VideosClient() {
    }

    public Task<CaptureState> getCaptureState() {
        return Task.forResult(new CaptureState(false));
    }

    public Task<Intent> getCaptureOverlayIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY"));
    }

    public void registerOnCaptureOverlayStateChangedListener(OnCaptureOverlayStateListener listener) {
    }

    public void unregisterOnCaptureOverlayStateChangedListener(OnCaptureOverlayStateListener listener) {
    }

    public interface OnCaptureOverlayStateListener {
        void onCaptureOverlayStateChanged(int overlayState);
    }
}
