package com.welbelor.ams.common.constant;

/**
 * 서버 지역 정보
 */
public enum ServerRegion {
    NONE,
    KR,
    GLOBAL;

    /**
     * Case-insensitive; null or an unknown name gives NONE.
     */
    public static ServerRegion fromString(String value) {
        try {
            return ServerRegion.valueOf(value.toUpperCase(java.util.Locale.ROOT));
        } catch (Exception e) {
            return NONE;
        }
    }

    public String value() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
