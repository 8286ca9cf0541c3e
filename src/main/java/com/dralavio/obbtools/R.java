package com.dralavio.obbtools;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020144;
        public static final int notify_panel_notification_icon_bg = 0x7f020165;
        public static final int obbloading01 = 0x7f020167;
    }
    public static final class layout {
        public static final int main = 0x7f040084;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f0400ad;
    }
    public static final class string {
        public static final int app_name = 0x7f09010e;
        public static final int kilobytes_per_second = 0x7f090122;
        public static final int notification_download_complete = 0x7f090138;
        public static final int notification_download_failed = 0x7f090139;
        public static final int state_completed = 0x7f09013d;
        public static final int state_connecting = 0x7f09013e;
        public static final int state_downloading = 0x7f09013f;
        public static final int state_failed = 0x7f090140;
        public static final int state_failed_cancelled = 0x7f090141;
        public static final int state_failed_fetching_url = 0x7f090142;
        public static final int state_failed_sdcard_full = 0x7f090143;
        public static final int state_failed_unlicensed = 0x7f090144;
        public static final int state_fetching_url = 0x7f090145;
        public static final int state_idle = 0x7f090146;
        public static final int state_paused_by_request = 0x7f090147;
        public static final int state_paused_network_setup_failure = 0x7f090148;
        public static final int state_paused_network_unavailable = 0x7f090149;
        public static final int state_paused_roaming = 0x7f09014a;
        public static final int state_paused_sdcard_unavailable = 0x7f09014b;
        public static final int state_paused_wifi_disabled = 0x7f09014c;
        public static final int state_paused_wifi_unavailable = 0x7f09014d;
        public static final int state_unknown = 0x7f09014e;
        public static final int time_remaining = 0x7f09014f;
        public static final int time_remaining_notification = 0x7f090150;
    }
    public static final class id {
        public static final int appIcon = 0x7f0e026e;
        public static final int approveCellular = 0x7f0e023f;
        public static final int description = 0x7f0e0272;
        public static final int downloaderDashboard = 0x7f0e023e;
        public static final int notificationLayout = 0x7f0e026d;
        public static final int progressAsFraction = 0x7f0e0245;
        public static final int progressAsPercentage = 0x7f0e0246;
        public static final int progressAverageSpeed = 0x7f0e0242;
        public static final int progressBar = 0x7f0e0243;
        public static final int progressTimeRemaining = 0x7f0e0244;
        public static final int progress_bar = 0x7f0e0142;
        public static final int progress_bar_frame = 0x7f0e0271;
        public static final int progress_text = 0x7f0e026f;
        public static final int statusText = 0x7f0e023d;
        public static final int textPausedParagraph1 = 0x7f0e0240;
        public static final int textPausedParagraph2 = 0x7f0e0241;
        public static final int time_remaining = 0x7f0e0270;
        public static final int title = 0x7f0e0037;
    }
    public static final class color {
        public static final int cardview_light_background = 0x7f0d0029;
    }
    public static final class style {
        public static final int ButtonBackground = 0x7f0b00dd;
        public static final int NotificationText = 0x7f0b009e;
        public static final int NotificationTextSecondary = 0x7f0b000c;
        public static final int NotificationTextShadow = 0x7f0b00fb;
        public static final int NotificationTitle = 0x7f0b009f;
    }
}
