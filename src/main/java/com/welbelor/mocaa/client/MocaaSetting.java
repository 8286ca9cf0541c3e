package com.welbelor.mocaa.client;

/**
 * Mocaa 설정값
 */
public class MocaaSetting {

    /**
     * Mocaa 설정키
     */
    public class ConfigKey {

        /** 앱 버전 키값 */
        public static final String kAPP_VERSION = "APP_VERSION";

        /** 클라이언트 ID 키값 */
        public static final String kCLIENT_ID = "CLIENT_ID";

        /** 클라이언트 시크릿 키값 */
        public static final String kCLIENT_SECRET = "CLIENT_SECRET";

        /** 페이스북 추가 권한 리스트 키값 */
        public static final String kFACEBOOK_ADDITIONAL_PERMISSION_LIST = "FACEBOOK_ADDITIONAL_PERMISSION_LIST";

        /** 구글 클라이언트 ID 키값 */
        public static final String kGOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID";

        /** 라인 채널 ID 키값 */
        public static final String kLINE_CHANNEL_ID = "LINE_CHANNEL_ID";

        /** 멀티 인증 허용 설정 키값 */
        public static final String kMOCAA_ALLOW_MULTI_AUTH = "MOCAA_ALLOW_MULTI_AUTH";

        /** 로그레벨 설정 키값 */
        public static final String kMOCAA_LOG_LEVEL = "MOCAA_LOG_LEVEL";

        /** 서비스 지역 설정값 */
        public static final String kMOCAA_REGION = "MOCAA_REGION";

        /** 로그인 여부  */
        public static final String kMOCAA_WAS_LOGIN = "kMOCAA_WAS_LOGIN";

        /** 언어 설정값 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE = "MOCAA_WEBVIEW_LANGUAGE";

        /** 네이버 클라이언트 콜백 URL 키값 */
        public static final String kNAVER_CLIENT_CALLBACK_URL = "NAVER_CLIENT_CALLBACK_URL";

        /** 네이버 클라이언트 ID 키값 */
        public static final String kNAVER_CLIENT_ID = "NAVER_CLIENT_ID";

        /** 네이버 클라이언트 이름 키값 */
        public static final String kNAVER_CLIENT_NAME = "NAVER_CLIENT_NAME";

        /** 네이버 클라이언트 시크릿 키값 */
        public static final String kNAVER_CLIENT_SECRET = "NAVER_CLIENT_SECRET";

        /** 원스토어 앱 ID 키값 */
        public static final String kONESTORE_APP_ID = "ONESTORE_APP_ID";

        /** 원스토어 공개키(public key) 키값 */
        public static final String kONESTORE_PUBLIC_KEY = "ONESTORE_PUBLIC_KEY";

        /** 푸시 발신자 ID 키값 */
        public static final String kPUSH_SENDER_ID = "PUSH_SENDER_ID";

        /** 푸시 WAKE UP 시간 키값 */
        public static final String kPUSH_WAKE_UP_DURATION_TIME = "PUSH_WAKE_UP_DURATION_TIME";

        /** 서버모드 설정 키값 */
        public static final String kSERVER_MODE = "SERVER_MODE";

        /** 서비스코드 설정값 */
        public static final String kSERVICE_CODE = "SERVICE_CODE";

        /** 스토어 타입 키값 */
        public static final String kSTORE_TYPE = "STORE_TYPE";

        /** 트위터 컨슈머 키 키값 */
        public static final String kTWITTER_CONSUMER_KEY = "CONSUMER_KEY";

        /** 트위터 컨슈머 시크릿 키값 */
        public static final String kTWITTER_CONSUMER_SECRET = "CONSUMER_SECRET";

        /** 커스텀 푸시 레이아웃 */
        public static final String kDEFAULT_CUSTOM_PUSH_LAYOUT = "DEFAULT_CUSTOM_PUSH_LAYOUT";

        /** 웹 화면 방향 설정 */
        public static final String kWEBVIEW_ORIENTATION = "WEBVIEW_ORIENTATION";

        /** 웹젠 클라이언트 콜백 키값 */
        public static final String kWELBELOR_CLIENT_CALLBACK_URL = "WELBELOR_CLIENT_CALLBACK_URL";

        /** 웹젠 클라이언트 ID 키값 */
        public static final String kWELBELOR_CLIENT_ID = "WELBELOR_CLIENT_ID";

        /** 웹젠 클라이언트 시크릿 키값 */
        public static final String kWELBELOR_CLIENT_SECRET = "WELBELOR_CLIENT_SECRET";

        /** 웹젠 SSO 사용 키값 */
        public static final String kWELBELOR_SSO_USE = "WELBELOR_SSO_USE";

        /** 웹젠 제3자 설정 키값 */
        public static final String kWELBELOR_THIRDPARTY = "WELBELOR_THIRDPARTY";

        /** 유지보수 웹페이지 열기 */
        public static final String kMAINTENANCE_WEBVIEW_OPEN = "MAINTENANCE_WEBVIEW_OPEN";

    }

    /**
     * Mocaa 설정값.
     */
    public class ConfigValue {

        /** Facebook 권한 에메일 */
        public static final String kMOCAA_FB_PERMISSION_EMAIL = "email";

        /** Facebook 권한 공개 프로필 */
        public static final String kMOCAA_FB_PERMISSION_PUBLIC_PROFILE = "public_profile";

        /** 멀티인증 */
        public static final String kMOCAA_MULTI_AUTH = "SVC999";

        /** 글로벌 지역 */
        public static final String kMOCAA_REGION_GLOBAL = "GLOBAL";

        /** 한국 지역 */
        public static final String kMOCAA_REGION_KR = "KR";

        /** 단일인증 */
        public static final String kMOCAA_SINGLE_AUTH = "SVC001";

        /** 웹뷰 언어 인도네시아어 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE_ID = "id";

        /** 웹뷰 언어 말레시아어 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE_ML = "ms";

        /** 웹뷰 언어 없음 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE_NULL = "";

        /** 웹뷰 언어 필리핀어 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE_PH = "tl";

        /** 웹뷰 언어 싱가폴 중국어 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE_SG = "zh";

        /** 웹뷰 언어 태국어 */
        public static final String kMOCAA_WEBVIEW_LANGUAGE_TH = "th";

        /** 서버 모드 alpha */
        public static final String kSERVERMODE_ALPHA = "SERVER_ALPHA";

        /** 서버 모드 dev */
        public static final String kSERVERMODE_DEV = "SERVER_DEV";

        /** 서버 모드 live */
        public static final String kSERVERMODE_LIVE = "SERVER_LIVE";

        /** 스토어 구글 플레이 */
        public static final String kSTORETYPE_GOOGLEPLAY = "playstore";

        /** 스토어 원스토어 */
        public static final String kSTORETYPE_ONESTORE = "onestore";

        /** 스토어 제3자 */
        public static final String kSTORETYPE_THIRDPARTY = "thirdparty";

        /** 모든 방향 */
        public static final String kWEBVIEW_ORIENTATION_ALL = "WEBVIEW_ORIENTATION_ALL";

        /** 가로 방향만 */
        public static final String kWEBVIEW_ORIENTATION_LANDSCAPE = "WEBVIEW_ORIENTATION_LANDSCAPE";

        /** 세로 방향만 */
        public static final String kWEBVIEW_ORIENTATION_PORTRAIT = "WEBVIEW_ORIENTATION_PORTRAIT";

    }

}
