/*
 * Maps each supported login provider to two strings, a key name matching the constant's own name
 * and a "PTN" code name, and converts either string back to a constant. parse is the only way in
 * from text, and getLoginTypeKeyName and getLoginTypeCodeName are the way back out. For every
 * constant, including NULL whose strings are both empty, parse(x.getLoginTypeKeyName()) and
 * parse(x.getLoginTypeCodeName()) return x.
 */
package com.welbelor.mocaa.client;

import android.text.TextUtils;

import com.welbelor.mocaa.MocaaLog;

/**
 * Mocaa 로그인 연결
 */
public enum LoginProviderType {
    /**
     * NULL is the fallback result of parse and carries empty key and code names, so calling the
     * getters on it yields "" rather than null.
     */
    NULL ("", ""),
    WELBELOR ("WELBELOR", "PTN001"),
    NAVER ("NAVER", "PTN003"),
    GOOGLE ("GOOGLE", "PTN004"),
    FACEBOOK ("FACEBOOK", "PTN002"),
    KAKAO ("KAKAO", "PTN006"),
    TWITTER ("TWITTER", "PTN005"),
    WELBELOR_CBT ("WELBELOR_CBT", "PTN000"),
    WELBELOR_GLOBAL ("WELBELOR_GLOBAL", "PTN008"),
    GUEST ("GUEST", "PTN007"),
    GOOGLE_PLAY_GAME_SERVICES ("GOOGLE_PLAY_GAME_SERVICES", "PTN010"),
    LINE ("LINE", "PTN011"),
    WELBELOR_JP ("WELBELOR_JP", "PTN012"),
    NINTENDO_DEV("NINTENDO_DEV", "PTN013"),
    NINTENDO("NINTENDO", "PTN014"),
    APPLE("APPLE", "PTN015");

    /**
     * Set only by the constructor and never reassigned, so each constant's pair of names is fixed.
     */
    private String mLoginTypeKeyName;
    private String mLoginTypeCodeName;

    LoginProviderType(String keyName, String codeName) {
        mLoginTypeKeyName = keyName;
        mLoginTypeCodeName = codeName;
    }

    /**
     * 로그인 타입 이름으로 타입 셋팅 로그인 타입 코드명 혹은 로그인 타입 이름으로 사용가능
     *
     * @param providerTypeString
     *            로그인 타입 코드명 혹은 로그인 타입 이름
     * @return 로그인 타입
     */
    public static LoginProviderType parse(String providerTypeString) {
        // Starting from NULL means any input matching no branch returns NULL instead of throwing.
        // The equals calls are made on the literals, so a null argument simply fails every
        // comparison.
        LoginProviderType resultType = NULL;
        // Matching is exact and case-sensitive, and key name and code name are accepted
        // interchangeably: "NAVER" and "PTN003" both give NAVER, while "naver" falls through to
        // NULL.
        if ("WELBELOR".equals(providerTypeString) || "PTN001".equals(providerTypeString)) {
            resultType = WELBELOR;
        } else if ("NAVER".equals(providerTypeString) || "PTN003".equals(providerTypeString)) {
            resultType = NAVER;
        } else if ("GOOGLE".equals(providerTypeString) || "PTN004".equals(providerTypeString)) {
            resultType = GOOGLE;
        } else if ("FACEBOOK".equals(providerTypeString) || "PTN002".equals(providerTypeString)) {
            resultType = FACEBOOK;
        } else if ("KAKAO".equals(providerTypeString) || "PTN006".equals(providerTypeString)) {
            resultType = KAKAO;
        } else if ("TWITTER".equals(providerTypeString) || "PTN005".equals(providerTypeString)) {
            resultType = TWITTER;
        } else if ("WELBELOR_CBT".equals(providerTypeString) || "PTN000".equals(providerTypeString)) {
            resultType = WELBELOR_CBT;
        } else if ("WELBELOR_GLOBAL".equals(providerTypeString) || "PTN008".equals(providerTypeString)) {
            resultType = WELBELOR_GLOBAL;
        } else if ("GUEST".equals(providerTypeString) || "PTN007".equals(providerTypeString)) {
            resultType = GUEST;
        } else if ("GOOGLE_PLAY_GAME_SERVICES".equals(providerTypeString) || "PTN010".equals(providerTypeString)) {
            resultType = GOOGLE_PLAY_GAME_SERVICES;
        } else if ("LINE".equals(providerTypeString) || "PTN011".equals(providerTypeString)) {
            resultType = LINE;
        } else if ("WELBELOR_JP".equals(providerTypeString) || "PTN012".equals(providerTypeString)) {
            resultType = WELBELOR_JP;
        } else if ("NINTENDO_DEV".equals(providerTypeString) || "PTN013".equals(providerTypeString)) {
            resultType = NINTENDO_DEV;
        } else if ("NINTENDO".equals(providerTypeString) || "PTN014".equals(providerTypeString)) {
            resultType = NINTENDO;
        } else if ("APPLE".equals(providerTypeString) || "PTN015".equals(providerTypeString)) {
            resultType = APPLE;
        }
        else if (!TextUtils.isEmpty(providerTypeString) && !providerTypeString.equals("NULL")) {
            // Only a non-empty string other than the literal "NULL" is logged as unconvertible.
            // null, "" and "NULL" return NULL silently, so feeding back NULL.name() or NULL's
            // empty key name does not produce an error entry.
            MocaaLog.logError(MocaaLog.Module.MocaaAuth.toString(), "LoginProviderType.parse can't convert string : " + providerTypeString);
        }

        return resultType;
    }

    /**
     * 로그인 타입 코드명 가져오기
     *
     * @return 로그인 타입 코드명
     */
    public String getLoginTypeCodeName() {
        return mLoginTypeCodeName;
    }

    /**
     * 로그인 타입 이름 가져오기
     *
     * @return 로그인 타입 이름
     */
    public String getLoginTypeKeyName() {
        return mLoginTypeKeyName;
    }
}
