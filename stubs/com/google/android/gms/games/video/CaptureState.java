// Stand-in for Google Play Games services: CaptureState of the screen-recording overlay.
package com.google.android.gms.games.video;

public class CaptureState {
    private final boolean overlayVisible;

    public CaptureState(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }
}
