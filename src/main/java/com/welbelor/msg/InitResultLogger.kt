/*
 * Wraps an InitListener so that the init result is logged under the request's id and name before
 * it reaches the caller's listener.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.InitListener
import com.welbelor.msg.interfaces.model.MSGRequestInit
import com.welbelor.msg.interfaces.model.MSGResultInit

internal class InitResultLogger(val requestId: Int, val request: MSGRequestInit, val listener: InitListener) : InitListener {
    override fun OnResult(result: MSGResultInit) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
