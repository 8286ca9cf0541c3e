package com.welbelor.orange;

public final class R {
	public static final class attr {
		public static final int buttonSize = 0x7f01018d;
		public static final int circleCrop = 0x7f01016d;
		public static final int colorScheme = 0x7f01018e;
		public static final int imageAspectRatio = 0x7f01016c;
		public static final int imageAspectRatioAdjust = 0x7f01016b;
		public static final int scopeUris = 0x7f01018f;
	}
	public static final class color {
		public static final int common_google_signin_btn_text_dark = 0x7f0d00a4;
		public static final int common_google_signin_btn_text_dark_default = 0x7f0d0001;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0002;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0003;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0004;
		public static final int common_google_signin_btn_text_light = 0x7f0d00a5;
		public static final int common_google_signin_btn_text_light_default = 0x7f0d0005;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f0d0006;
		public static final int common_google_signin_btn_text_light_focused = 0x7f0d0007;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f0d0008;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone = 0x7f020089;
		public static final int common_google_signin_btn_icon_dark = 0x7f02008a;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f02008b;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f02008c;
		public static final int common_google_signin_btn_icon_light = 0x7f02008f;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f020090;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f020091;
		public static final int common_google_signin_btn_text_dark = 0x7f020093;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f020094;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f020095;
		public static final int common_google_signin_btn_text_light = 0x7f020098;
		public static final int common_google_signin_btn_text_light_focused = 0x7f020099;
		public static final int common_google_signin_btn_text_light_normal = 0x7f02009a;
	}
	public static final class id {
		public static final int adjust_height = 0x7f0e0071;
		public static final int adjust_width = 0x7f0e0072;
		public static final int auto = 0x7f0e0080;
		public static final int button = 0x7f0e0089;
		public static final int center = 0x7f0e005f;
		public static final int dark = 0x7f0e0081;
		public static final int icon_only = 0x7f0e007e;
		public static final int light = 0x7f0e0082;
		public static final int none = 0x7f0e004c;
		public static final int normal = 0x7f0e004f;
		public static final int progressBar = 0x7f0e0243;
		public static final int radio = 0x7f0e00ae;
		public static final int standard = 0x7f0e004d;
		public static final int text = 0x7f0e0035;
		public static final int text2 = 0x7f0e0036;
		public static final int wide = 0x7f0e007f;
		public static final int wrap_content = 0x7f0e005e;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f0f0009;
	}
	public static final class string {
		public static final int app_name = 0x7f09010e;
		public static final int common_google_play_services_enable_button = 0x7f090032;
		public static final int common_google_play_services_enable_text = 0x7f090033;
		public static final int common_google_play_services_enable_title = 0x7f090034;
		public static final int common_google_play_services_install_button = 0x7f090035;
		public static final int common_google_play_services_install_title = 0x7f090037;
		public static final int common_google_play_services_notification_ticker = 0x7f090039;
		public static final int common_google_play_services_unknown_issue = 0x7f09003a;
		public static final int common_google_play_services_unsupported_text = 0x7f09003b;
		public static final int common_google_play_services_update_button = 0x7f09003c;
		public static final int common_google_play_services_update_text = 0x7f09003d;
		public static final int common_google_play_services_update_title = 0x7f09003e;
		public static final int common_google_play_services_updating_text = 0x7f09003f;
		public static final int common_google_play_services_wear_update_text = 0x7f090040;
		public static final int common_open_on_phone = 0x7f090041;
		public static final int common_signin_button_text = 0x7f090042;
		public static final int common_signin_button_text_long = 0x7f090043;
	}
	public static final class styleable {
		public static final int[] LoadingImageView = {
			0x7f01016b, 0x7f01016c, 0x7f01016d
		};
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = {
			0x7f01018d, 0x7f01018e, 0x7f01018f
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
}
