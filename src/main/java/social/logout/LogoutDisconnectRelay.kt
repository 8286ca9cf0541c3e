/*
 * Hands the gear's disconnect result, reduced to code and message, to the disconnectListener of
 * the SocialLogoutHandler that created this relay.
 */
package social.logout

import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import war.war.war.prose.war.war.SocialDisconnectListener
import war.war.war.prose.war.prose.DisconnectResult

class LogoutDisconnectRelay(val logoutHandler: SocialLogoutHandler) : SocialDisconnectListener {
    override fun OnResult(result: Any?) {
        val pr = result as DisconnectResult
        logoutHandler.disconnectListener.OnResult(
            MSGResultDisconnect().SetCode(pr.GetCode()).SetMessage(pr.GetMessage())
        )
    }
}
