package com.welbelor.ams.common.constant;

/**
 * 서버 모드 정보
 */
public enum ServerMode {
    NONE,
    ALPHA,
    LIVE;

    /**
     * Case-insensitive; null or an unknown name gives NONE.
     */
    public static ServerMode fromString(String value) {
        try {
            return ServerMode.valueOf(value.toUpperCase(java.util.Locale.ROOT));
        } catch (Exception e) {
            return NONE;
        }
    }

    public String value() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
