/*
 * Result of a connect call, with only ResultBase's code and message.
 */
package war.war.war.prose.war.prose

import com.welbelor.msg.common.model.ResultBase

class ConnectResult : ResultBase<ConnectResult>()
