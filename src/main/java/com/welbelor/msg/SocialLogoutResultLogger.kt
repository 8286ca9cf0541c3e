/*
 * Wraps a SocialLogoutListener so that each logout result is logged by SDK.ResultLog with the
 * request's id and name, then passed on unchanged to the caller.
 */
package com.welbelor.msg

import com.welbelor.msg.interfaces.listener.SocialLogoutListener
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogout
import com.welbelor.msg.interfaces.model.MSGResultSocialLogout

internal class SocialLogoutResultLogger(val requestId: Int, val request: MSGRequestSocialLogout, val listener: SocialLogoutListener) : SocialLogoutListener {
    override fun OnResult(result: MSGResultSocialLogout) {
        SDK.ResultLog(requestId, request.GetName() + "(" + result + ")")
        listener.OnResult(result)
    }
}
