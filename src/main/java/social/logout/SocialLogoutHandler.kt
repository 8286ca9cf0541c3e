package social.logout

import com.welbelor.msg.interfaces.listener.DisconnectListener
import com.welbelor.msg.interfaces.listener.SocialLogoutListener
import com.welbelor.msg.interfaces.model.MSGResultSocialLogout
import war.war.war.prose.war.SocialGear
import war.war.war.prose.war.prose.SocialDisconnectRequest

class SocialLogoutHandler(
    val handlerRef: SocialGear,
    val relayRef: SocialDisconnectRequest,
    val disconnectListener: DisconnectListener,
) : SocialLogoutListener {

    override fun OnResult(result: MSGResultSocialLogout) {
        // Only a type check: disconnect is sent whatever the logout result code, and the logout
        // result never reaches disconnectListener.
        result as MSGResultSocialLogout
        handlerRef.disconnect(
            relayRef,
            LogoutDisconnectRelay(this),
        )
    }
}
