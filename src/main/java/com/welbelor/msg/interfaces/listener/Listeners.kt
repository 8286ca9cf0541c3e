package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultConnect
import com.welbelor.msg.interfaces.model.MSGResultDeleteGuildChat
import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGResultGetProviderInfo
import com.welbelor.msg.interfaces.model.MSGResultInit
import com.welbelor.msg.interfaces.model.MSGResultLeaveGuildChat
import com.welbelor.msg.interfaces.model.MSGResultSetProperty
import com.welbelor.msg.interfaces.model.MSGResultSocialLogout
import com.welbelor.msg.interfaces.model.MSGResultViewGuildChat

/*
 * The listeners the game hands to SDK; each gets the result of one call.
 */

interface ConnectListener {
    fun OnResult(result: MSGResultConnect)
}

interface DisconnectListener {
    fun OnResult(result: MSGResultDisconnect)
}

interface DeleteGuildChatListener {
    fun OnResult(result: MSGResultDeleteGuildChat)
}

interface LeaveGuildChatListener {
    fun OnResult(result: MSGResultLeaveGuildChat)
}

interface ViewGuildChatListener {
    fun OnResult(result: MSGResultViewGuildChat)
}

interface GetConnectInfoListener {
    fun OnResult(result: MSGResultGetConnectInfo)
}

interface GetProviderInfoListener {
    fun OnResult(result: MSGResultGetProviderInfo)
}

interface InitListener {
    fun OnResult(result: MSGResultInit)
}

interface SetPropertyListener {
    fun OnResult(result: MSGResultSetProperty)
}

interface SocialLogoutListener {
    fun OnResult(result: MSGResultSocialLogout)
}

interface SocialLoginListener {
    fun OnResult(result: Any?)
}
