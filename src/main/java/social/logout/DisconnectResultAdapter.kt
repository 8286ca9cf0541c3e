/*
 * Hands a gear DisconnectResult to a DisconnectListener as an MSGResultDisconnect with the same
 * code and message.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.DisconnectListener
import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import war.war.war.prose.war.war.SocialDisconnectListener
import war.war.war.prose.war.prose.DisconnectResult

class DisconnectResultAdapter(val listener: DisconnectListener) : SocialDisconnectListener {
    override fun OnResult(result: Any?) {
        // A result of another type throws here, and nothing is reported.
        val pr = result as DisconnectResult
        listener.OnResult(
            MSGResultDisconnect().SetCode(pr.GetCode()).SetMessage(pr.GetMessage())
        )
    }
}
