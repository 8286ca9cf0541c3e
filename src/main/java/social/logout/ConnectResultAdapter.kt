/*
 * Converts a gear ConnectResult into an MSGResultConnect that carries only its code and message;
 * any other result type throws ClassCastException before the listener runs.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.ConnectListener
import com.welbelor.msg.interfaces.model.MSGResultConnect
import war.war.war.prose.war.war.SocialConnectListener
import war.war.war.prose.war.prose.ConnectResult

class ConnectResultAdapter(val listener: ConnectListener) : SocialConnectListener {
    override fun OnResult(result: Any?) {
        val pr = result as ConnectResult
        listener.OnResult(MSGResultConnect().SetCode(pr.GetCode()).SetMessage(pr.GetMessage()))
    }
}
