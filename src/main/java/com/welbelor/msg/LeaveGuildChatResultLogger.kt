/*
 * Wraps a LeaveGuildChatListener so that every leave or exile result is logged by SDK.ResultLog
 * under its request id, then forwarded unchanged to the caller.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.LeaveGuildChatListener
import com.welbelor.msg.interfaces.model.MSGRequestLeaveGuildChat
import com.welbelor.msg.interfaces.model.MSGResultLeaveGuildChat

class LeaveGuildChatResultLogger(val requestId: Int, val request: MSGRequestLeaveGuildChat, val listener: LeaveGuildChatListener) : LeaveGuildChatListener {
    override fun OnResult(result: MSGResultLeaveGuildChat) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
