package war.war.war.prose.war.prose

import com.welbelor.msg.common.model.ResultBase

/*
 * The results a SocialGear reports.
 */

class ConnectResult : ResultBase<ConnectResult>()

class DisconnectResult : ResultBase<DisconnectResult>()

class ConnectInfoResult : ResultBase<ConnectInfoResult>() {
    var connected: Boolean = false
}
