package social.logout

import com.welbelor.msg.interfaces.listener.DisconnectListener
import com.welbelor.msg.interfaces.listener.SocialLogoutListener
import com.welbelor.msg.interfaces.model.MSGResultSocialLogout
import war.war.war.prose.war.SocialGear
import war.war.war.prose.war.prose.SocialDisconnectRequest

class SocialLogoutHandler(
    val gear: SocialGear,
    val disconnectRequest: SocialDisconnectRequest,
    val disconnectListener: DisconnectListener,
) : SocialLogoutListener {

    override fun OnResult(result: MSGResultSocialLogout) {
        // Disconnect is sent whatever the logout result code, and the logout result never reaches
        // disconnectListener.
        gear.disconnect(
            disconnectRequest,
            LogoutDisconnectRelay(this),
        )
    }
}
