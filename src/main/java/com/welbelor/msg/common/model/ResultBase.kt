package com.welbelor.msg.common.model

/**
 * Base of every result; T is the result's own type, so SetCode and SetMessage chain. Code 1 is success.
 */
open class ResultBase<T> {
    private var code: Int = 0
    private var message: String = ""

    @Suppress("UNCHECKED_CAST")
    fun SetCode(code: Int): T {
        this.code = code
        return this as T
    }

    @Suppress("UNCHECKED_CAST")
    fun SetMessage(message: String): T {
        this.message = message
        return this as T
    }

    fun GetCode(): Int {
        return code
    }

    fun GetMessage(): String {
        return message
    }

    fun IsSuccess(): Boolean {
        return code == 1
    }

    override fun toString(): String {
        return this::class.java.simpleName + "(code=" + code + ", message=" + message + ")"
    }
}
