package com.welbelor.msg.interfaces.model

import android.app.Activity
import com.welbelor.msg.common.constant.GuildChatDeleteType
import com.welbelor.msg.common.constant.GuildChatLeaveType
import com.welbelor.msg.common.constant.LoginType
import com.welbelor.msg.common.constant.ServerMode
import com.welbelor.msg.common.constant.ServerRegion
import com.welbelor.msg.common.constant.SocialDisconnectType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

/*
 * The requests the game hands to SDK, one per call.
 */

data class MSGRequestInit(
    var activity: Activity,
    var serviceCode: String,
    var serverMode: ServerMode,
    var serverRegion: ServerRegion,
    var oAuthClientId: String,
    var oAuthClientSecret: String,
    var adid: String? = null,
    var uuid: String? = null
) : RequestBase<MSGRequestInit>()

data class MSGRequestSetProperty(
    var accountIdentifier: String,
    var characterIdentifier: String?,
    var loginType: LoginType,
    var worldId: String
) : RequestBase<MSGRequestSetProperty>()

data class MSGRequestConnect(var activity: Activity, var socialType: SocialType) : RequestBase<MSGRequestConnect>()

data class MSGRequestForceConnect(var activity: Activity, var socialType: SocialType) : RequestBase<MSGRequestForceConnect>()

data class MSGRequestGetConnectInfo(var activity: Activity, var socialType: SocialType) : RequestBase<MSGRequestGetConnectInfo>()

data class MSGRequestDisconnect(var socialType: SocialType, var disconnectType: SocialDisconnectType) : RequestBase<MSGRequestDisconnect>()

data class MSGRequestGetProviderInfo(var socialType: SocialType) : RequestBase<MSGRequestGetProviderInfo>()

data class MSGRequestDeleteGuildChat(
    var socialType: SocialType,
    var isGuildMaster: Boolean,
    var guildId: String,
    var deleteType: GuildChatDeleteType
) : RequestBase<MSGRequestDeleteGuildChat>()

data class MSGRequestLeaveGuildChat(
    var socialType: SocialType,
    var leaveType: GuildChatLeaveType,
    var isGuildMaster: Boolean,
    var targetAccountIdentifier: String?,
    var targetCharacterIdentifer: String?,
    var guildId: String
) : RequestBase<MSGRequestLeaveGuildChat>()

data class MSGRequestViewGuildChat(
    var activity: Activity,
    var socialType: SocialType,
    var isGuildMaster: Boolean,
    var nickName: String,
    var guildId: String,
    var guildName: String,
    var guildMasterCharacterName: String?
) : RequestBase<MSGRequestViewGuildChat>()

class MSGRequestSocialLogin : RequestBase<MSGRequestSocialLogin>() {
    lateinit var activity: Activity
    var socialType: SocialType = SocialType.KAKAO

    override fun toString(): String {
        return "MSGRequestSocialLogin(socialType=$socialType)"
    }
}

class MSGRequestSocialLogout : RequestBase<MSGRequestSocialLogout>() {
    var activity: Activity? = null
    var socialType: SocialType = SocialType.KAKAO

    override fun toString(): String {
        return "MSGRequestSocialLogout(activity=$activity, socialType=$socialType)"
    }
}
