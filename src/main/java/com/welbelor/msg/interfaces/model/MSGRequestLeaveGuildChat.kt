/*
 * Leave-guild-chat request in which the target account and character identifiers may be null,
 * while social type, leave type, master flag and guild id are required.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.constant.GuildChatLeaveType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestLeaveGuildChat(
    var socialType: SocialType,
    var leaveType: GuildChatLeaveType,
    var isGuildMaster: Boolean,
    var targetAccountIdentifier: String?,
    var targetCharacterIdentifer: String?,
    var guildId: String
) : RequestBase<MSGRequestLeaveGuildChat>()
