/*
 * Wraps a SetPropertyListener so that the set-property result is written to the SDK result log
 * under its request id before being forwarded unchanged.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.SetPropertyListener
import com.welbelor.msg.interfaces.model.MSGRequestSetProperty
import com.welbelor.msg.interfaces.model.MSGResultSetProperty

internal class SetPropertyResultLogger(val requestId: Int, val request: MSGRequestSetProperty, val listener: SetPropertyListener) : SetPropertyListener {
    override fun OnResult(result: MSGResultSetProperty) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
