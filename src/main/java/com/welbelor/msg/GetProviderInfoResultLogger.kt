/*
 * Wraps a GetProviderInfoListener so that each provider-info result is first written to the SDK
 * result log under its request id, then forwarded unchanged to the caller's listener.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.GetProviderInfoListener
import com.welbelor.msg.interfaces.model.MSGRequestGetProviderInfo
import com.welbelor.msg.interfaces.model.MSGResultGetProviderInfo

internal class GetProviderInfoResultLogger(val requestId: Int, val request: MSGRequestGetProviderInfo, val listener: GetProviderInfoListener) : GetProviderInfoListener {
    override fun OnResult(result: MSGResultGetProviderInfo) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
