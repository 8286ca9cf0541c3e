package com.welbelor.msg.common.model

/**
 * Base of every request; T is the request's own type. GetName gives the class name for the logs.
 */
open class RequestBase<T> {
    fun GetName(): String {
        return this::class.java.simpleName
    }
}
