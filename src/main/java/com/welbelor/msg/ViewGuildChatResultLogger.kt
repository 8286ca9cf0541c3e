/*
 * Wraps a ViewGuildChatListener so that each view result, including the immediate not-valid
 * answer, is logged under its request id before the caller receives it.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.ViewGuildChatListener
import com.welbelor.msg.interfaces.model.MSGRequestViewGuildChat
import com.welbelor.msg.interfaces.model.MSGResultViewGuildChat

class ViewGuildChatResultLogger(val requestId: Int, val request: MSGRequestViewGuildChat, val listener: ViewGuildChatListener) : ViewGuildChatListener {
    override fun OnResult(result: MSGResultViewGuildChat) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
