/*
 * Holds the code and message shared by every result type; each subclass passes itself as T, so
 * chained setters keep returning the subclass.
 */
package app.sdk.model.base;

import com.welbelor.ams.common.constant.ErrorCode;

/**
 * Code and message of an AMS result; the setters return the concrete result for chaining.
 */
public class ResultBase<T extends ResultBase<T>> {
    private int code;
    private String message;

    @SuppressWarnings("unchecked")
    public T setCode(int code) {
        this.code = code;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setMessage(String message) {
        this.message = message;
        return (T) this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only for code 1; a result whose code was never set holds 0 and counts as not
     * successful.
     */
    public boolean isSuccess() {
        return code == ErrorCode.AMS_ERROR_SUCCESS.value();
    }

    @Override
    public String toString() {
        return "code=" + code + ", message=" + message;
    }
}
