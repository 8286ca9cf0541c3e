/*
 * Chains a social login into a gear connect. A failed login reaches the connect listener with only
 * its code. On success, the cached partner ids are copied into connectRequest, and
 * SocialConnectRelay carries the connect result back.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.ConnectListener
import com.welbelor.msg.interfaces.listener.SocialLoginListener
import com.welbelor.msg.interfaces.model.MSGRequestConnect
import com.welbelor.msg.interfaces.model.MSGResultConnect
import com.welbelor.msg.interfaces.model.MSGResultSocialLogin
import war.war.war.prose.war.SocialGear
import war.war.war.prose.war.prose.SocialConnectRequest

/**
 * Runs social login first and connects only when it succeeds, sending connectRequest through
 * gear.
 */
class SocialLoginHandler(
    val connectListener: ConnectListener,
    val connectRequest: SocialConnectRequest,
    val request: MSGRequestConnect,
    val gear: SocialGear,
) : SocialLoginListener {

    override fun OnResult(result: Any?) {
        val msgResult = result as MSGResultSocialLogin
        if (!msgResult.IsSuccess()) {
            // The failed login's message is dropped, so only its code reaches connectListener.
            connectListener.OnResult(MSGResultConnect().SetCode(msgResult.GetCode()))
            return
        }

        // The connect request carries the partner ids stored at social login.
        connectRequest.socialPartnerId =
            SocialLogoutManager.getPartnerId(request.socialType)
        // Both ids come from the cache that LoginPartnerStore fills on a successful login for the
        // same social type.
        connectRequest.socialPartnerGroupId =
            SocialLogoutManager.getPartnerGroupId(request.socialType)

        // Passing this lets the relay reach connectListener when the gear answers.
        gear.connect(
            connectRequest,
            SocialConnectRelay(this),
        )
    }
}
