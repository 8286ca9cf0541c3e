/*
 * Receives the MSGResultSocialLogout for a social logout request, through OnResult.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultSocialLogout

interface SocialLogoutListener {
    fun OnResult(result: MSGResultSocialLogout)
}
