/*
 * Checked exception that carries an ErrorCode and uses that code's message() text as the exception
 * message.
 */
package app.sdk.common.util;

import com.welbelor.ams.common.constant.ErrorCode;

public class AmsException extends Exception {
    public final ErrorCode errorCode;

    public AmsException(ErrorCode errorCode) {
        super(errorCode.message());
        this.errorCode = errorCode;
    }
}
