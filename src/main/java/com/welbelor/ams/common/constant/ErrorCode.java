/*
 * Fixed set of result codes held as constants. The private constructor allows no instances beyond
 * these seven, so codes are matched through value().
 */
package com.welbelor.ams.common.constant;

/**
 * AMS result codes; Mocaa tells cancel, fail and timeout apart by value().
 */
public class ErrorCode {
    public static final ErrorCode AMS_ERROR_SUCCESS = new ErrorCode(1, "success");
    public static final ErrorCode AMS_ERROR_NETWORK = new ErrorCode(100105, "network error");
    public static final ErrorCode AMS_ERROR_PARAMETER = new ErrorCode(100108, "invalid parameter");
    public static final ErrorCode AMS_ERROR_NOT_INIT = new ErrorCode(100109, "not initialized");
    public static final ErrorCode AMS_ERROR_FAIL = new ErrorCode(110001, "fail");
    public static final ErrorCode AMS_ERROR_CANCEL = new ErrorCode(110002, "cancel");
    public static final ErrorCode AMS_ERROR_TIMEOUT = new ErrorCode(110003, "timeout");

    private final int code;
    private final String message;

    private ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int value() {
        return code;
    }

    /**
     * Appends the number to the text, so AMS_ERROR_CANCEL gives "cancel [110002]"; captcha results
     * and AmsException both carry this form.
     */
    public String message() {
        return message + " [" + code + "]";
    }
}
