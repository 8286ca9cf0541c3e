/*
 * Connect-info result that adds connected and logged-in flags, both false until set. Its setters
 * return this, so they chain with SetCode and SetMessage.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.model.ResultBase

class MSGResultGetConnectInfo : ResultBase<MSGResultGetConnectInfo>() {
    var isConnected: Boolean = false
    var isLogined: Boolean = false

    fun SetIsConnected(isConnected: Boolean): MSGResultGetConnectInfo {
        this.isConnected = isConnected
        return this
    }

    fun SetIsLogined(isLogined: Boolean): MSGResultGetConnectInfo {
        this.isLogined = isLogined
        return this
    }

    override fun toString(): String {
        // Drops the base string's closing parenthesis and appends the flags, giving for example
        // MSGResultGetConnectInfo(code=1, message=, isConnected=true, isLogined=false).
        return super.toString().dropLast(1) + ", isConnected=" + isConnected + ", isLogined=" + isLogined + ")"
    }
}
