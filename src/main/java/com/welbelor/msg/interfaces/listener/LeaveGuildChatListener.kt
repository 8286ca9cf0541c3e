/*
 * Receives the MSGResultLeaveGuildChat for a leave-guild-chat request, through OnResult.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultLeaveGuildChat

interface LeaveGuildChatListener {
    fun OnResult(result: MSGResultLeaveGuildChat)
}
