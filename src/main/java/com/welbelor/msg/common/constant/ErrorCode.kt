/*
 * Defines numbered error values and turns them into readable text. Each instance carries an
 * integer code and a fallback message. message() looks the code up in a companion map of string
 * resources, reads the text through the application context and appends the code in brackets.
 * Derived codes are built by adding a number to an offset instance, so their value depends on that
 * base's value.
 */
package com.welbelor.msg.common.constant

import com.welbelor.msg.R
import war.war.war.use.prose.AppContextHolder

class ErrorCode {

    private var mCode: Int
    private var mMessage: String? = null

    constructor(code: Int) {
        mCode = code
        mMessage = ""
    }

    /**
     * Adds to the base's number. For example, ErrorCode(MSG_ERROR_OFFSET, 5) gives 110000 + 5 =
     * 110005, the same number as MSG_ERROR_STATE.
     */
    constructor(offset: ErrorCode, code: Int) {
        mCode = offset.value() + code
        mMessage = ""
    }

    constructor(offset: ErrorCode, code: Int, message: String?) {
        mCode = offset.value() + code
        mMessage = message
    }

    /**
     * When the code has a mapped resource, its text replaces mMessage. Any exception while reading
     * it, including a null context failing the !! check, is swallowed and the stored message is
     * kept. The lookup is by number, so a derived 110005 gets MSG_ERROR_STATE's text, giving "text
     * [110005]". A null message with no mapping prints as "null [code]".
     */
    fun message(): String? {
        var message: String? = mMessage

        try {
            if (mMessageMap.containsKey(mCode)) {
                val resId = mMessageMap[mCode]!!
                message = AppContextHolder.context!!.resources.getString(resId)
            }
        } catch (e: Exception) {
        }

        return "$message [$mCode]"
    }

    /**
     * This is an overload taking ErrorCode, not an override of Any.equals. The == operator,
     * hashCode and collections still compare by identity, not by code.
     */
    fun equals(errorCode: ErrorCode): Boolean {
        return mCode == errorCode.mCode
    }

    fun value(): Int {
        return mCode
    }

    companion object {
        private val TAG = ErrorCode::class.java.simpleName

        var MSG_ERROR_UNKNOWN = ErrorCode(0)
        var MSG_ERROR_SUCCESS = ErrorCode(1)

        var MSG_ERROR_CONFIG = ErrorCode(100101)
        var MSG_ERROR_HTTP_STATUS = ErrorCode(100102)
        var MSG_ERROR_EXCEPTION = ErrorCode(100103)
        var MSG_ERROR_PARSE = ErrorCode(100104)
        var MSG_ERROR_NETWORK = ErrorCode(100105)
        var MSG_ERROR_URL = ErrorCode(100106)
        var MSG_ERROR_ALREADY_INIT = ErrorCode(100107)
        var MSG_ERROR_PARAMETER = ErrorCode(100108)
        var MSG_ERROR_NOT_INIT = ErrorCode(100109)

        var MSG_ERROR_OFFSET = ErrorCode(110000)

        var MSG_ERROR_FAIL = ErrorCode(110001)
        var MSG_ERROR_CANCEL = ErrorCode(110002)
        var MSG_ERROR_TIMEOUT = ErrorCode(110003)

        var MSG_ERROR_NO_TARGET = ErrorCode(110004)
        var MSG_ERROR_STATE = ErrorCode(110005)

        var MSG_ERROR_NOT_VALID_SOCIAL = ErrorCode(110006)

        // Maps each error code to its message string resource
        private val mMessageMap = object : HashMap<Int, Int>() {
            // Runs while the companion object initializes, after the properties declared above it,
            // so those constants must stay declared before this map. Keys are plain integer codes,
            // so any instance with the same number shares a message.
            init {
                put(MSG_ERROR_UNKNOWN.value(), R.string.msg_error_unknown)
                put(MSG_ERROR_SUCCESS.value(), R.string.msg_error_success)
                put(MSG_ERROR_CONFIG.value(), R.string.msg_error_config)
                put(MSG_ERROR_HTTP_STATUS.value(), R.string.msg_error_http_status)
                put(MSG_ERROR_EXCEPTION.value(), R.string.msg_error_exception)
                put(MSG_ERROR_PARSE.value(), R.string.msg_error_parse)
                put(MSG_ERROR_NETWORK.value(), R.string.msg_error_network)
                put(MSG_ERROR_URL.value(), R.string.msg_error_url)
                put(MSG_ERROR_ALREADY_INIT.value(), R.string.msg_error_already_init)
                put(MSG_ERROR_PARAMETER.value(), R.string.msg_error_parameter)
                put(MSG_ERROR_NOT_INIT.value(), R.string.msg_error_not_init)
                put(MSG_ERROR_OFFSET.value(), R.string.msg_error_offset)
                put(MSG_ERROR_FAIL.value(), R.string.msg_error_fail)
                put(MSG_ERROR_CANCEL.value(), R.string.msg_error_cancel)
                put(MSG_ERROR_TIMEOUT.value(), R.string.msg_error_timeout)
                put(MSG_ERROR_NO_TARGET.value(), R.string.msg_error_no_target)
                put(MSG_ERROR_STATE.value(), R.string.msg_error_state)
                put(MSG_ERROR_NOT_VALID_SOCIAL.value(), R.string.msg_error_not_valid_social)
            }
        }
    }
}
