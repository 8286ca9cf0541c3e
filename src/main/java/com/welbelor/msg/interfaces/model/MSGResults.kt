package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.model.ResultBase

/*
 * The results SDK hands to the game's listeners: a code (1 is success) and a message.
 */

class MSGResultInit : ResultBase<MSGResultInit>()

class MSGResultSetProperty : ResultBase<MSGResultSetProperty>()

class MSGResultConnect : ResultBase<MSGResultConnect>()

class MSGResultDisconnect : ResultBase<MSGResultDisconnect>()

class MSGResultDeleteGuildChat : ResultBase<MSGResultDeleteGuildChat>()

class MSGResultLeaveGuildChat : ResultBase<MSGResultLeaveGuildChat>()

class MSGResultViewGuildChat : ResultBase<MSGResultViewGuildChat>()

class MSGResultSocialLogin : ResultBase<MSGResultSocialLogin>()

class MSGResultSocialLogout : ResultBase<MSGResultSocialLogout>()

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
        return super.toString().dropLast(1) + ", isConnected=" + isConnected + ", isLogined=" + isLogined + ")"
    }
}

class MSGResultGetProviderInfo : ResultBase<MSGResultGetProviderInfo>() {
    private var socialProviderId: String = ""

    fun setSocialProviderId(socialProviderId: String) {
        this.socialProviderId = socialProviderId
    }

    fun getSocialProviderId(): String {
        return socialProviderId
    }

    override fun toString(): String {
        return super.toString().dropLast(1) + ", socialProviderId=" + socialProviderId + ")"
    }
}
