/*
 * Result of leaving a guild chat, with only ResultBase's code and message.
 */
package war.war.war.prose.prose.prose

import com.welbelor.msg.common.model.ResultBase

class LeaveGuildChatResult : ResultBase<LeaveGuildChatResult>()
