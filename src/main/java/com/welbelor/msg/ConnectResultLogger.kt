/*
 * Wraps a ConnectListener so that each connect result is first written to the SDK result log,
 * under the request's id and name, and then passed on unchanged.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.ConnectListener
import com.welbelor.msg.interfaces.model.MSGRequestConnect
import com.welbelor.msg.interfaces.model.MSGResultConnect

internal class ConnectResultLogger(val requestId: Int, val request: MSGRequestConnect, val listener: ConnectListener) : ConnectListener {
    override fun OnResult(result: MSGResultConnect) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
