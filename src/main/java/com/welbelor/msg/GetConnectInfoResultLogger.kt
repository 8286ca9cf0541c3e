/*
 * Wraps a GetConnectInfoListener so that each connect-info result is logged through SDK.ResultLog
 * with the request's id and name before the caller's listener gets it unchanged.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.GetConnectInfoListener
import com.welbelor.msg.interfaces.model.MSGRequestGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo

internal class GetConnectInfoResultLogger(val requestId: Int, val request: MSGRequestGetConnectInfo, val listener: GetConnectInfoListener) : GetConnectInfoListener {
    override fun OnResult(result: MSGResultGetConnectInfo) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
