/*
 * Reports the gear's connect result, reduced to code and message, to the connectListener of the
 * SocialLoginHandler that owns this relay.
 */
package social.logout

import com.welbelor.msg.interfaces.model.MSGResultConnect
import war.war.war.prose.war.war.SocialConnectListener
import war.war.war.prose.war.prose.ConnectResult

class SocialConnectRelay(val handler: SocialLoginHandler) : SocialConnectListener {
    override fun OnResult(result: Any?) {
        val pr = result as ConnectResult
        handler.connectListener.OnResult(
            MSGResultConnect().SetCode(pr.GetCode()).SetMessage(pr.GetMessage())
        )
    }
}
