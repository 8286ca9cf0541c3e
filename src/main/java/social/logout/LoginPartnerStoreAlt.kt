/*
 * Works like LoginPartnerStore, with the cache keys held in locals: a successful login caches the
 * partner id and group id per social type, and code and message are always forwarded.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.SocialLoginListener
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogin
import com.welbelor.msg.interfaces.model.MSGResultSocialLogin
import war.war.war.prose.prose.war.LoginCallback
import war.war.war.prose.prose.prose.LoginResult

class LoginPartnerStoreAlt(
    val loginRequest: MSGRequestSocialLogin,
    val loginListener: SocialLoginListener,
) : LoginCallback {
    override fun OnResult(result: Any?) {
        val loginResult = result as LoginResult
        if (loginResult.IsSuccess()) {
            // For a social type code X the key is X followed by SOCIAL_PARTNER_ID, and the group
            // key differs only in its suffix.
            val partnerKey = loginRequest.socialType.toCode() + "SOCIAL_PARTNER_ID"
            val groupKey = loginRequest.socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID"
            SocialLogoutManager.partnerIdCache[partnerKey] = loginResult.partnerId
            SocialLogoutManager.partnerIdCache[groupKey] = loginResult.partnerGroupId
        }
        loginListener.OnResult(MSGResultSocialLogin().SetCode(loginResult.GetCode()).SetMessage(loginResult.GetMessage()))
    }
}
