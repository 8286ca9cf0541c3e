/*
 * Data-class request that gives the social type, guild id and GuildChatDeleteType for a deletion,
 * plus whether the caller is the guild master.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.constant.GuildChatDeleteType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestDeleteGuildChat(
    var socialType: SocialType,
    var isGuildMaster: Boolean,
    var guildId: String,
    var deleteType: GuildChatDeleteType
) : RequestBase<MSGRequestDeleteGuildChat>()
