package com.welbelor.mocaa;

/**
 * Result codes fall into four kinds. NO_ERROR is 1. SDK_INTERNAL_ERROR is -1. Codes detected
 * inside the SDK are SDK_ERROR_OFFSET plus a three-digit code. Codes in the 90000 range are used
 * as plain values with no offset.
 */
public class MocaaError {
    /**
     * 잘못되거나 지원하지 않는 서비스일 경우
     */
    public static final int INVALID_SERVICE = 90001;

    /**
     * 잘못되거나 지원하지 않는 파트너일 경우
     */
    public static final int INVALID_PARTNER = 90002;

    /**
     * 정상
     */
    public static final int NO_ERROR = 1;


    /**
     * SDK 내부 에러 오프셋
     */
    private static final int SDK_ERROR_OFFSET = 100000;

    /** 
     * Intetnal 에러
     */
    public static final int SDK_INTERNAL_ERROR = -1;

    /**
     * SDK 초기화 실패
     */
    public static final int SDK_CONFIG_FAILED = SDK_ERROR_OFFSET + 101;

    /**
     * HTTP 통신 응답 코드가 200 이 아닐 경우
     */
    public static final int SDK_INVALID_HTTPSTATUS = SDK_ERROR_OFFSET + 102;

    /**
     * HTTP 통신 중 알 수 없는 에러가 발생
     */
    public static final int SDK_INTERNAL_EXCEPTION = SDK_ERROR_OFFSET + 103;

    /**
     * JSON 파싱과정에서 에러가 발생
     */
    public static final int SDK_PARSE_ERROR = SDK_ERROR_OFFSET + 104;

    /**
     * 네트워크에 문제가 있음
     */
    public static final int SDK_NETWORK_ERROR = SDK_ERROR_OFFSET + 105;

    /**
     * 사용 불가능한 URL
     */
    public static final int SDK_NOT_AVAILABLE_URL = SDK_ERROR_OFFSET + 106;

    /**
     * 이미 초기화 성공함
     */
    public static final int SDK_ALREADY_INITIALIZED = SDK_ERROR_OFFSET + 107;

    /**
     * 잘못된 매개변수 전달
     */
    public static final int SDK_PARAMETER_ERROR = SDK_ERROR_OFFSET + 108;

    /**
     * SDK 초기화 안됨
     */
    public static final int SDK_NOT_INITIALIZED = SDK_ERROR_OFFSET + 109;

    /**
     * 로그인 되지 않았음
     */
    public static final int SDK_NO_LOGIN = SDK_ERROR_OFFSET + 110;


    // GameAccount SDK errors
    /**
     * 게임 계정 등록에 실패
     */
    public static final int GAMEACCOUNT_REGISTRATION_FAILED = 90101;

    /**
     * 게임 계정 상태값 로그에 기록 실패
     */
    public static final int GAMEACCOUNT_STATUS_LOG_REGISTRATION_FAILED = 90102;

    /**
     * 유저의 상태 값 변경 실패
     */
    public static final int GAMEACCOUNT_STATUS_CHANGE_FAILED = 90103;


    /**
     * 게임 계정 정보 없음
     */
    public static final int THERE_IS_NO_DATA_OF_GAMEACCOUNT = 90104;

    /**
     * 게임 계정 제휴사 정보 변경 실패
     */
    public static final int GAMEACCOUNT_PARTNER_CHANGE_FAILED = 90105;

    /**
     * 유저 차단 로그 기록 실패
     */
    public static final int BLOCK_LOG_REGISTRATION_FAILED = 90106;

    /**
     * 유저 차단 실패
     */
    public static final int BLOCK_FAILED = 90107;

    /**
     * 유저 차단 해제 전 로그 기록 실패
     */
    public static final int BLOCK_CANCEL_LOG_REGISTRATION_FAILED = 90108;

    /**
     * 유저 차단 해제 실패
     */
    public static final int BLOCK_CANCEL_FAILED = 90109;

    /**
     * PinID 발급 실패
     */
    public static final int PINID_GENERATION_FAILED = 90110;

    /**
     * PartnerUserID 가 이미 존재
     */
    public static final int PARTNERUSERID_ALREADY_EXISTS = 90111;



    // Auth SDK errors

    // 3rd Party Auth errors
    /**
     * 3rd Partu Auth 에서 알 수 없는 이유로 실패
     */
    public static final int SDK_3RDPARTY_AUTH_FAILED = SDK_ERROR_OFFSET + 201;

    /**
     * 3rd party auth 를 사용자가 취소
     */
    public static final int SDK_3RDPARTY_AUTH_CANCEL = SDK_ERROR_OFFSET + 202;

    /**
     * 3rd party auth 응답값이 잘못됨
     */
    public static final int SDK_3RDPARTY_AUTH_INVALID_USERINFO = SDK_ERROR_OFFSET + 203;

    /**
     * 3rd party auth 에서 자동로그인이 가능하지 않음
     */
    public static final int SDK_3RDPARTY_AUTH_NO_AUTOLOGIN = SDK_ERROR_OFFSET + 204;

    /**
     * 3rd party auth 사용 불가능
     */
    public static final int SDK_3RDPARTY_AUTH_NOT_AVAILABLE = SDK_ERROR_OFFSET + 205;

    /**
     * 3rd party auth 에서 알 수 없는 에러가 발생
     */
    public static final int SDK_3RDPARTY_AUTH_EXCEPTION = SDK_ERROR_OFFSET + 206;

    /**
     * 3rd party auth 로그인창이 뜨고 사용자 입력 필요
     */
    public static final int SDK_3RDPARTY_AUTH_NEED_LOGIN_POPUP = SDK_ERROR_OFFSET + 207;

    /**
     * 이미 로그인 되어 있음
     */
    public static final int SDK_3RDPARTY_AUTH_ALREADY_LOGIN = SDK_ERROR_OFFSET + 208;

    /**
     * 3rd party auth 에서 알 수 없는 이유로 사용자가 로그인 거부함
     */
    public static final int SDK_3RDPARTY_AUTH_USER_DISAGREED = SDK_ERROR_OFFSET + 209;
    // End 3rd party auth errors

    /**
     * 접속한 계정과 동일한 계정이 다른 파트너에서 가입이 되어있는 경우
     */
    public static final int MULTI_LOGIN_ANOTHER_PARTNER_ALREADY_EXISTS = 90132;

    /**
     * Apple 인증창에서 닫기버튼 누른경우
     */
    public static final int USER_CANCEL_APPLE_LOGIN = 90135;

    // End Auth SDK errors



    // Billing SDK errors
    /**
     * 결제과정에서 사용자 취소
     */
     public static final int SDK_BILLING_PURCHASE_USER_CANCEL = SDK_ERROR_OFFSET + 302;

    /**
     * Store 오류
     */
    public static final int SDK_BILLING_STORE_ERROR = SDK_ERROR_OFFSET + 301;

    /**
     * 결제 초기화 실패
     */
    public static final int SDK_BILLING_INITIALIZE_ERROR = SDK_ERROR_OFFSET + 303;
    /**
     * 결제 처리 중 예외 발생
     */
    public static final int SDK_BILLING_EXCEPTION = SDK_ERROR_OFFSET + 304;

    /**
     * 결제 트랜잭션 등록 실패
     */
    public static final int PURCHASE_TRANSACTIONID_REGISTRATION_FAILED = 90201;
    /**
     * 결제 진행 로그 기록 실패
     */
    public static final int PURCHASE_PROCESS_LOG_REGISTRATION_FAILED = 90202;
    /**
     * Receipt 검증 실패
     */
    public static final int RECEIPT_VERIFICATION_RESULT_FAILED = 90203;
    /**
     * 결제 진행 중 일시 중단
     */
    public static final int PURCHASE_TRANSACTIONID_IS_FAILED = 90204;


    //One store errors
    /**
     * One store disconnected
     */
    public static final int SDK_BILLING_ONESTORE_ERROR_DISCONNECTED = SDK_ERROR_OFFSET + 701;
    /**
     * One store need update
     */
    public static final int SDK_BILLING_ONESTORE_ERROR_NEED_UPDATE = SDK_ERROR_OFFSET + 702;
    /**
     * One store remote exception
     */
    public static final int SDK_BILLING_ONESTORE_ERROR_REMOTE_EXCEPTION = SDK_ERROR_OFFSET + 703;
    /**
     * One store security exception
     */
    public static final int SDK_BILLING_ONESTORE_ERROR_SECURITY_EXCEPTION = SDK_ERROR_OFFSET + 704;
    /**
     * One store get product detail exception
     */
    public static final int SDK_BILLING_ONESTORE_ERROR_PRODUCT_DETAIL_EXCEPTION = SDK_ERROR_OFFSET + 705;
    /**
     * One store error, product not in mapi
     */
    public static final int SDK_BILLING_ONESTORE_ERROR_PRODUCT_NOT_IN_MAPI = SDK_ERROR_OFFSET + 706;


    // Coupon SDK errors
    /**
     * 사용자 취소
     */
    public static final int SDK_COUPON_USER_CANCEL = SDK_ERROR_OFFSET + 401;

    /**
     * 결제과정에서 Unity 예외
     */
    public static final int SDK_CONTENTS_EXCEPTION = SDK_ERROR_OFFSET + 402;


    // Push SDK errors
    /**
     * Push registration failed
     */
    public static final int SDK_PUSH_REGISTRATION_FAILED = SDK_ERROR_OFFSET + 501;

    /**
     * Push update failed
     */
    public static final int SDK_PUSH_UPDATE_FAILED = SDK_ERROR_OFFSET + 502;

    /**
     * No push info
     */
    public static final int SDK_PUSH_NO_PUSHINFO = SDK_ERROR_OFFSET + 503;

    /**
     * Push cancel failed
     */
    public static final int SDK_PUSH_CANCEL_FAILED = SDK_ERROR_OFFSET + 504;

    /**
     * Push does not exist
     */
    public static final int SDK_PUSH_NOT_EXIST = SDK_ERROR_OFFSET + 505;

    /**
     * Push pending
     */
    public static final int SDK_PUSH_PENDING = SDK_ERROR_OFFSET + 506;
    // End Push SDK errors


    // Apple errors
    /**
     * Apple 에러
     */
    public static final int SDK_IDENTIFICATION_FAILED = SDK_ERROR_OFFSET + 901;

    /**
     * Apple 인증창에서 취소
     */
    public static final int SDK_IDENTIFICATION_CANCEL = SDK_ERROR_OFFSET + 902;

    /**
     * Apple timeout
     */
    public static final int SDK_IDENTIFICATION_TIMEOUT = SDK_ERROR_OFFSET + 903;


    // Google PGS errors
    /**
     * 사용자가 구글로 로그인하는 중에 취소
     */
    public static final int SDK_GOOGLE_PGS_CONNECTION_CANCEL = SDK_ERROR_OFFSET + 601;

    /**
     * 구글로 로그인하는 중에 에러 발생
     */
    public static final int SDK_GOOGLE_PGS_CONNECTION_FAIL = SDK_ERROR_OFFSET + 602;
    // End Google PGS errors


    // Maintenance errors
    /**
     * Maintenance I/O error
     */
    public static final int SDK_MAINTENANCE_IO_ERROR = SDK_ERROR_OFFSET + 801;

    /**
     * Mocaa maintenance
     */
    public static final int SDK_MOCAA_MAINTENANCE = SDK_ERROR_OFFSET + 802;

    /**
     * Service maintenance
     */
    public static final int SDK_SERVICE_MAINTENANCE = SDK_ERROR_OFFSET + 803;
    // End Maintenance errors


    // Game Notice and Application Basic information errors
    /**
     * 잘못되거나 지원하지 않는 Notice 요청
     */
    public static final int INVALID_NOTICE = 90503;

    /**
     * Notice 등록 실패
     */
    public static final int NOTICE_REGISTRATION_FAILED = 90501;

    /**
     * Notice 등록 로그 기록 실패
     */
    public static final int NOTICE_LOG_REGISTRATION_FAILED = 90502;

    /**
     * Notice 변경 실패
     */
    public static final int NOTICE_CHANGE_FAILED = 90504;

    /**
     * Notice 삭제 실패
     */
    public static final int NOTICE_DELETE_FAILED = 90506;


    /**
     * 진행중인 Banner 없음
     */
    public static final int IN_PROGRESS_BANNER_NOT_EXISTS = 90505;

    /**
     * 잘못된 Banner 요청
     */
    public static final int INVALID_BANNER = 90509;

    /**
     * Banner 등록 실패
     */
    public static final int BANNER_REGISTRATION_FAILED = 90507;

    /**
     * Banner 등록 로그 기록 실패
     */
    public static final int BANNER_LOG_REGISTRATION_FAILED = 90508;

    /**
     * Banner 변경 실패
     */
    public static final int BANNER_CHANGE_FAILED = 90511;

    /**
     * Banner 삭제 실패
     */
    public static final int BANNER_DELETE_FAILED = 90510;


    /**
     * Notice Type 등록 실패
     */
    public static final int NOTICE_TYPE_REGISTRATION_FAILED = 90512;

    /**
     * Notice Type 등록 로그 기록 실패
     */
    public static final int NOTICE_TYPE_LOG_REGISTRATION_FAILED = 90513;

    /**
     * 잘못된 Notice 유형
     */
    public static final int INVALID_NOTICE_TYPE = 90514;

    /**
     * Notice Type 변경 실패
     */
    public static final int NOTICE_TYPE_CHANGE_FAILED = 90515;


    /**
     * Application Basic 기본 정보가 이미 존재함
     */
    public static final int APP_BASIC_INFORMATION_ALREADY_EXISTS = 90516;

    /**
     * Application Basic 기본 정보 등록 실패
     */
    public static final int APP_BASIC_INFORMATION_REGISTRATION_FAILED = 90517;

    /**
     * Application Basic 기본 정보 변경 실패
     */
    public static final int APP_BASIC_INFORMATION_CHANGE_FAILED = 90518;

    /**
     * Application Basic 설정 정보가 이미 존재함
     */
    public static final int APP_CONFIG_INFORMATION_ALREADY_EXISTS = 90519;

    /**
     * Application 설정 정보 로그 기록 실패
     */
    public static final int APP_CONFIG_LOG_REGISTRATION_FAILED = 90520;

    /**
     * Application 설정 정보 등록 실패
     */
    public static final int APP_CONFIG_REGISTRATION_FAILED = 90521;

    /**
     * Application 설정 정보 변경 실패
     */
    public static final int APP_CONFIG_CHANGE_FAILED = 90522;

    /**
     * 잘못되거나 지원하지 않는 Application 설정 요청
     */
    public static final int INVALID_APP_CONFIG_INFORMATION = 90523;

    /**
     * Application basic 기본 정보 로그 기록 실패
     */
    public static final int APP_BASIC_INFORMATION_LOG_REGISTRATION_FAILED = 90524;

    /**
     * Application 상태 정보 로그 기록 실패
     */
    public static final int APP_STATUS_LOG_REGISTRATION_FAILED = 90525;

    /**
     * Application 상태 정보 등록 실패
     */
    public static final int APP_STATUS_REGISTRATION_FAILED = 90526;

    /**
     * Application 상태 정보 변경 실패
     */
    public static final int APP_STATUS_CHANGE_FAILED = 90527;

    /**
     * Application 상태 정보가 이미 존재함
     */
    public static final int APP_STATUS_INFORMATION_ALREADY_EXISTS = 90528;
    // End Notice related errors

    // Membership Service errors
    /**
     * 기기변경 로드 가능.
     */
    public static final int MULTI_LOGIN_AVAILABLE_LOAD = 90130;
    /**
     * 기기변경 머지 가능.
     */
    public static final int MULTI_LOGIN_AVAILABLE_MERGE = 90131;
    // End Membership Service errors

    // Push Service errors
    /**
     * 잘못된 쿠폰
     */
    public static final int INVALID_COUPON = 90303;

    /**
     * PUSH 등록 실패
     */
    public static final int PUSH_REGISTRATION_FAILED = 90401;

    /**
     * PUSH 등록 로그 기록 실패
     */
    public static final int PUSH_LOG_REGISTRATION_FAILED = 90402;

    /**
     * PUSH Notification 등록 실패
     */
    public static final int PUSH_NOTIFICATION_REGISTRATION_FAILED = 90403;

    /**
     * PUSH Notification 등록 로그 기록 실패
     */
    public static final int PUSH_NOTIFICATION_LOG_REGISTRATION_FAILED = 90404;

    /**
     * PUSH 예약 삭제 실패
     */
    public static final int PUSH_DELETE_FAILED = 90405;

    /**
     * PUSH 예약 취소 실패
     */
    public static final int PUSH_CANCEL_FAILED = 90406;

    /**
     * PUSH 변경 실패
     */
    public static final int PUSH_CHANGE_FAILED = 90407;
    // End Push Service errors

    // Promotion Service errors
    /**
     * 잘못된 쿠폰 발급 수량
     */
    public static final int INVALID_COUPON_ISSUE_COUNT = 90321;

    /**
     * 잘못된 프로모션
     */
    public static final int INVALID_PROMOTION = 90301;

    /**
     * 이미 사용한 쿠폰
     */
    public static final int USED_THIS_COUPON_ALREADY = 90302;

    /**
     * 프로모션이 이미 존재함
     */
    public static final int PROMOTION_ALREADY_EXISTS = 90305;

    /**
     * 프로모션 등록 실패
     */
    public static final int PROMOTION_REGISTRATION_FAILED = 90306;

    /**
     * 프로모션 등록 로그 기록 실패
     */
    public static final int PROMOTION_LOG_REGISTRATION_FAILED = 90307;

    /**
     * 매개 변수로 실행할 수 없는 쿠폰 상태
     */
    public static final int INVALID_PROMOTION_STANDBY_OR_STOP_STATUS = 90308;

    /**
     * 변경 가능한 쿠폰 상태
     */
    public static final int INVALID_CHANGE_PROMOTION_STATUS = 90309;

    /**
     * 잘못된 프로모션 시작/종료 일자
     */
    public static final int INVALID_PROMOTION_START_AND_END_DATE = 90310;

    /**
     * 프로모션 변경 실패
     */
    public static final int PROMOTION_CHANGE_FAILED = 90311;
    /**
     * 진행 중인 쿠폰
     */
    public static final int INVALID_PROMOTION_IN_PROGRESS_STATUS = 90312;
    /**
     * 쿠폰 삭제 실패
     */
    public static final int PROMOTION_DELETE_FAILED = 90313;
    /**
     * 기존 등록된 보상정책 레벨
     */
    public static final int REWARDPRODUCT_ALREADY_EXISTS = 90314;
    /**
     * 보상정책 등록 실패
     */
    public static final int REWARDPRODUCT_REGISTRATION_FAILED = 90315;
    /**
     * 보상정책 로그 기록 실패
     */
    public static final int REWARDPRODUCT_LOG_REGISTRATION_FAILED = 90316;
    /**
     * 유효하지 않는 보상정책 레벨
     */
    public static final int INVALID_REWARDPRODUCT = 90317;
    /**
     * 보상정책 변경 실패
     */
    public static final int REWARDPRODUCT_CHANGE_FAILED = 90318;
    /**
     * 보상정책 삭제 실패
     */
    public static final int REWARDPRODUCT_DELETE_FAILED = 90319;
    /**
     * 대기 상태의 쿠폰
     */
    public static final int INVALID_PROMOTION_STANDBY_STATUS = 90320;
    /**
     * 스크래치 카드 프로모션이 존재하지 않는경우
     */
    public static final int INVALID_COUPON_CONFIGURATION = 90322;
    /**
     * 번호 생성 파라미터 오류
     */
    public static final int NOT_ENOUGH_SERIAL_COUNT = 90323;
    /**
     * 쿠폰 설정 로그 기록 실패
     */
    public static final int COUPON_CONFIGURATION_LOG_REGISTRATION_FAILED = 90324;
    /**
     * 쿠폰 설정 변경 실패
     */
    public static final int COUPON_CONFIGURATION_CHANGE_FAILED = 90325;
    /**
     * 쿠폰 묶음 등록 실패
     */
    public static final int COUPON_GROUP_REGISTRATION_FAILED = 90326;
    /**
     * 쿠폰 그룹 로그
     */
    public static final int COUPON_GROUP_LOG_REGISTRATION_FAILED = 90327;
    /**
     * 쿠폰 묶음 상품 등록 실패
     */
    public static final int COUPON_GROUP_PRODUCT_REGISTRATION_FAILED = 90328;
    /**
     * 동일 쿠폰 존재
     */
    public static final int PROMOTION_COUPON_ALREADY_EXIST = 90329;
    // End Promotion Service errors

    /**
     * 쿠폰 사용 로그 기록 실패
     */
    public static final int COUPON_USE_LOG_REGISTRATION_FAILED = 90304;
    /**
     * 월별 동의 없이 자동로그인 제한 횟수 초과
     */
    public static final int USER_LIMIT_COUNT_EXCEEDED = 90331;    // 월별 동의 없이 자동로그인 제한 횟수 초과
    /**
     * 쿠폰 사용가능 횟수 변경 실패
     */
    public static final int USE_COUPON_COUNT_CHANGE_FAILED = 90332;
    /**
     * 쿠폰 그룹 변경 실패
     */
    public static final int COUPON_GROUP_CHANGE_FAILED = 90330;

    // Cash Service errors
    /**
     * 만들 수 없는 고유 트랜잭션인 경우
     */
    public static final int PURCHASE_TRANSACTIONID_LIMIT_EXCEEDED = 90205;

    /**
     * 잘못된 상태 변경 요청입니다.
     */
    public static final int INVALID_CASH_PRODUCT = 90212;

    /**
     * Cash Product 정보가 이미 존재
     */
    public static final int CASH_PRODUCT_ALREADY_EXISTS = 90206;

    /**
     * Cash product 정보 등록 실패
     */
    public static final int CASH_PRODUCT_REGISTRATION_FAILED = 90207;

    /**
     * Cash product 등록 로그에 기록 실패
     */
    public static final int CASH_PRODUCT_LOG_REGISTRATION_FAILED = 90208;

    /**
     * Cash product 삭제 실패
     */
    public static final int CASH_PRODUCT_DELETE_FAILED = 90209;

    /**
     * Cash product 상태 변경 실패
     */
    public static final int CASH_PRODUCT_STATUS_CHANGE_FAILED = 90210;

    /**
     * Cash product 데이터 변경 실패
     */
    public static final int CASH_PRODUCT_DATA_CHANGE_FAILED = 90211;

    /**
     * 결제트랜젝션 상태가 올바르지 않음 매개 변수 확인 바랍니다.
     */
    public static final int NOT_FOUND_SET_TRANSACTION_DETAIL = 90231;
    // End Cash Service errors



    public static String getLocalizedErrorMessage(int errorCode){
        //TODO: implement
        throw new RuntimeException("not implement");
    }
}
