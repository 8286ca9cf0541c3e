/*
 * Wraps a DisconnectListener so that each disconnect result is written to the SDK result log under
 * its request id before being forwarded unchanged to the caller.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.DisconnectListener
import com.welbelor.msg.interfaces.model.MSGRequestDisconnect
import com.welbelor.msg.interfaces.model.MSGResultDisconnect

class DisconnectResultLogger(val requestId: Int, val request: MSGRequestDisconnect, val listener: DisconnectListener) : DisconnectListener {
    override fun OnResult(result: MSGResultDisconnect) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
