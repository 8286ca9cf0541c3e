package social.logout

import com.welbelor.msg.common.constant.ErrorCode
import com.welbelor.msg.interfaces.listener.GetConnectInfoListener
import com.welbelor.msg.interfaces.listener.SocialLoginListener
import com.welbelor.msg.interfaces.model.MSGRequestGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGResultSocialLogin
import war.war.war.prose.war.SocialGear
import war.war.war.prose.war.prose.SocialConnectInfoRequest

/**
 * Checks connect info only after a persistent login succeeds, sending connectInfoRequest through
 * gear.
 */
class PersistentLoginHandler(
    val connectInfoListener: GetConnectInfoListener,
    val gear: SocialGear,
    val connectInfoRequest: SocialConnectInfoRequest,
    val info: MSGRequestGetConnectInfo,
) : SocialLoginListener {

    override fun OnResult(result: Any?) {
        val msgResult = result as MSGResultSocialLogin
        if (!msgResult.IsSuccess()) {
            // A failed persistent login is reported as a successful query of a logged-out state.
            connectInfoListener.OnResult(
                MSGResultGetConnectInfo()
                    .SetCode(ErrorCode.MSG_ERROR_SUCCESS.value())
                    .SetIsLogined(false),
            )
            // No connect info query is made, so IsConnected stays unset in that reply.
            return
        }

        gear.getConnectInfo(
            connectInfoRequest,
            ConnectInfoResultRelay(this),
        )
    }
}
