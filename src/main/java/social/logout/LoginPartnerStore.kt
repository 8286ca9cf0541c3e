/*
 * Relays a social login result to the listener. On success it first saves the partner id and
 * partner group id in SocialLogoutManager.partnerIdCache, under keys built from the social type
 * code.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.SocialLoginListener
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogin
import com.welbelor.msg.interfaces.model.MSGResultSocialLogin
import war.war.war.prose.prose.war.LoginCallback
import war.war.war.prose.prose.prose.LoginResult

class LoginPartnerStore(
    val loginRequest: MSGRequestSocialLogin,
    val loginListener: SocialLoginListener,
) : LoginCallback {
    override fun OnResult(result: Any?) {
        val loginResult = result as LoginResult
        // On failure the cache keeps whatever ids an earlier successful login stored.
        if (loginResult.IsSuccess()) {
            SocialLogoutManager.partnerIdCache[
                loginRequest.socialType.toCode() + "SOCIAL_PARTNER_ID"] = loginResult.partnerId
            SocialLogoutManager.partnerIdCache[
                loginRequest.socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID"] = loginResult.partnerGroupId
        }
        // The listener sees only the code and message, so the ids reach other code only through
        // the cache.
        loginListener.OnResult(MSGResultSocialLogin().SetCode(loginResult.GetCode()).SetMessage(loginResult.GetMessage()))
    }
}
