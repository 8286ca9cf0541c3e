/*
 * Holds the string constants shared across the SDK: preference and bundle keys, login type names,
 * partner codes, banner types and events, and web view URL fragments. The class only carries
 * values, and its private constructor keeps it from being instantiated.
 */
package com.welbelor.mocaa;

public class MocaaConst {

    /**
     * Public, so code outside the package can read this extra key. Unlike the short keys below,
     * its value carries an SDK prefix.
     */
    public static final String kPUSH_NOTIFICATION_EXTRA_BUNDLE       = "WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE";

    /**
     * Constants declared without public, such as the token, expiry and last-login keys, are
     * package-private and reachable only from classes in com.welbelor.mocaa.
     */
    static final String kACCESS_TOKEN = "ACCESS_TOKEN";
    static final String kREFRESH_TOKEN = "REFRESH_TOKEN";
    static final String kEXPIRE_TIME = "EXPIRE_TIME";
    static final String kLAST_LOGIN_AUTH = "LAST_LOGIN_AUTH";
    public static final String kCURRENCY_CODE = "CURRENCY_CODE";
    static final String kDEVICE_TOKEN = "DEVICE_TOKEN";
    public static final String kGOOGLE_BILLING_PROPERTY = "GOOGLE_BILLING_PROPERTY";
    public static final String kKEY_PRICE = "PRICE";
    public static final String kPNS_TYPE_ANDROID = "gcm";
    public static final String kLOGIN_WELBELOR = "WELBELOR";
    public static final String kLOGIN_GOOGLE = "GOOGLE";
    public static final String kLOGIN_FACEBOOK = "FACEBOOK";
    public static final String kLOGIN_TWITTER = "TWITTER";
    public static final String kLOGIN_KAKAO = "KAKAO";
    public static final String kLOGIN_NAVER = "NAVER";
    public static final String kLOGIN_GOOGLE_PLAY_GAME_SERVICES = "GOOGLE_PLAY_GAME_SERVICES";
    public static final String kLOGIN_NINTENDO_DEV = "NINTENDO_DEV";
    public static final String kLOGIN_NINTENDO = "NINTENDO";
    public static final String kLOGIN_APPLE = "APPLE";
    public static final String kLOGIN_WELBELOR_JP = "WELBELOR_JP";
    public static final String kLOGIN_LINE = "LINE";
    public static final String kLOGIN_WELBELOR_CBT = "WELBELOR_CBT";
    public static final String kLOGIN_WELBELOR_GLOBAL = "WELBELOR_GLOBAL";
    /**
     * The value is "GUEST", unlike the other kLOGIN_WELBELOR_ constants, whose values keep the
     * WELBELOR prefix.
     */
    public static final String kLOGIN_WELBELOR_GUEST = "GUEST";
    public static final String kLOGIN_MULTI_AUTH = "MULTI_AUTH";
    static final String kLAST_LOGIN_GAME_ACCOUNT_NO = "LAST_LOGIN_GAME_ACCOUNT_NO";

    /**
     * Partner codes are listed in nearly the same order as the login names above, with none for
     * MULTI_AUTH. Their numbers do not rise in that order, so a lookup must go by constant, never
     * by position.
     */
    public static final String kPARTNER_CODE_WELBELOR = "PTN001";
    public static final String kPARTNER_CODE_GOOGLE = "PTN004";
    public static final String kPARTNER_CODE_FACEBOOK = "PTN002";
    public static final String kPARTNER_CODE_TWITTER = "PTN005";
    public static final String kPARTNER_CODE_KAKAOTALK = "PTN006";
    public static final String kPARTNER_CODE_NAVER = "PTN003";
    public static final String kPARTNER_CODE_GOOGLE_PLAY_GAME_SERVICES = "PTN010";
    public static final String kPARTNER_CODE_NITENDO_DEV = "PTN013";
    public static final String kPARTNER_CODE_NITENDO = "PTN014";
    public static final String kPARTNER_CODE_APPLE = "PTN015";
    public static final String kPARTNER_CODE_WELBELOR_JP = "PTN012";
    public static final String kPARTNER_CODE_LINE = "PTN011";
    public static final String kPARTNER_CODE_WELBELOR_CBT = "PTN000";
    public static final String kPARTNER_CODE_WELBELOR_GLOBAL = "PTN008";
    public static final String kPARTNER_CODE_WELBELOR_GUEST = "PTN007";


    /**
     * Banner types are BNT codes, while the banner event types below are lowercase words.
     */
    public static final String kBANNER_TYPE_IMAGE = "BNT001";
    public static final String kBANNER_TYPE_HTML = "BNT002";
    public static final String kBANNER_EVENT_TYPE_VIEW = "view";
    public static final String kBANNER_EVENT_TYPE_CLOSE = "close";
    public static final String kBANNER_EVENT_TYPE_LINK = "link";

    /**
     * Each web view constant begins with '#', the form of a URL fragment.
     */
    public static final String kWEBVIEW_RATE = "#rate";
    public static final String kWEBVIEW_OVERLAY = "#overlay";
    public static final String kWEBVIEW_FULLSCREEN = "#fullscreen";

    /**
     * Unlike most keys here, the value repeats the constant's name, including its k prefix.
     */
    public static final String kLASTSENT_SESSION_TIME = "kLASTSENT_SESSION_TIME";

    static final String kUSE_PLAY_GAME_SERVICE = "USE_PLAY_GAME_SERVICE";

    static final String kGET_PLAY_GAME_SERVICE = "GET_PLAY_GAME_SERVICE";

    static final String kPUSH_REGIST = "PUSH_REGIST";


    /**
     * Private, so no instance is ever made; every member is static.
     */
    private MocaaConst() {
    }
}
