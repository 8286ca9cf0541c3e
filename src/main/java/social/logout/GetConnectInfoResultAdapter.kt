/*
 * Answers a get-connect-info request with the gear's result. Code, message and connected flag are
 * copied, logged-in is always set true, and the flag is cached under the request's social type.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.GetConnectInfoListener
import com.welbelor.msg.interfaces.model.MSGRequestGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo
import war.war.war.prose.war.war.ConnectInfoListener
import war.war.war.prose.war.prose.ConnectInfoResult

class GetConnectInfoResultAdapter(
    val request: MSGRequestGetConnectInfo,
    val listener: GetConnectInfoListener,
) : ConnectInfoListener {
    override fun OnResult(result: Any?) {
        val infoResult = result as ConnectInfoResult
        val response = MSGResultGetConnectInfo()
            .SetCode(infoResult.GetCode())
            .SetMessage(infoResult.GetMessage())
            .SetIsConnected(infoResult.connected)
            .SetIsLogined(true)
        // This is the same CHECK_CONNECTED key that ConnectInfoResultRelay writes, but it takes
        // the social type from the request instead of from a handler.
        SocialLogoutManager.partnerIdCache[
            request.socialType.toCode() + "CHECK_CONNECTED"] = infoResult.connected.toString()
        listener.OnResult(response)
    }
}
