/*
 * Connect-info result whose connected flag stays false until it is set.
 */
package war.war.war.prose.war.prose

import com.welbelor.msg.common.model.ResultBase

class ConnectInfoResult : ResultBase<ConnectInfoResult>() {
    var connected: Boolean = false
}
