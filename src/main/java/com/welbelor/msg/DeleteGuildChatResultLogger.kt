/*
 * Wraps a DeleteGuildChatListener so that each delete result is logged by SDK.ResultLog under its
 * request id, paired with the request's name, before the caller's listener receives it.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.DeleteGuildChatListener
import com.welbelor.msg.interfaces.model.MSGRequestDeleteGuildChat
import com.welbelor.msg.interfaces.model.MSGResultDeleteGuildChat

class DeleteGuildChatResultLogger(val requestId: Int, val request: MSGRequestDeleteGuildChat, val listener: DeleteGuildChatListener) : DeleteGuildChatListener {
    override fun OnResult(result: MSGResultDeleteGuildChat) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
