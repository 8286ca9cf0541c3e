/*
 * Data-class request to show a guild chat: activity, social type, master flag, nickname, guild id
 * and name, and a nullable master character name.
 */
package com.welbelor.msg.interfaces.model

import android.app.Activity
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestViewGuildChat(
    var activity: Activity,
    var socialType: SocialType,
    var isGuildMaster: Boolean,
    var nickName: String,
    var guildId: String,
    var guildName: String,
    var guildMasterCharacterName: String?
) : RequestBase<MSGRequestViewGuildChat>()
