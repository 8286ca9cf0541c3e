/*
 * Turns the gear's connect-info result into an MSGResultGetConnectInfo for the
 * PersistentLoginHandler's listener. The response always says logged in, and the connected flag is
 * cached.
 */
package social.logout

import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo
import war.war.war.prose.war.war.ConnectInfoListener
import war.war.war.prose.war.prose.ConnectInfoResult

class ConnectInfoResultRelay(val handler: PersistentLoginHandler) : ConnectInfoListener {
    override fun OnResult(result: Any?) {
        val infoResult = result as ConnectInfoResult
        val response = MSGResultGetConnectInfo()
            .SetCode(infoResult.GetCode())
            .SetMessage(infoResult.GetMessage())
            .SetIsConnected(infoResult.connected)
            .SetIsLogined(true)
        // The key is the social type code followed by CHECK_CONNECTED, and the flag is stored in
        // its string form.
        SocialLogoutManager.partnerIdCache[
            handler.info.socialType.toCode() + "CHECK_CONNECTED"] = infoResult.connected.toString()
        handler.connectInfoListener.OnResult(response)
    }
}
