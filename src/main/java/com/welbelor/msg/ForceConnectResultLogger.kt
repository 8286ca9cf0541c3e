/*
 * Logs a force-connect result under the force-connect request's id and name, then hands it to a
 * plain ConnectListener, which is the same listener type connect uses.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.ConnectListener
import com.welbelor.msg.interfaces.model.MSGRequestForceConnect
import com.welbelor.msg.interfaces.model.MSGResultConnect

internal class ForceConnectResultLogger(val requestId: Int, val request: MSGRequestForceConnect, val listener: ConnectListener) : ConnectListener {
    override fun OnResult(result: MSGResultConnect) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
