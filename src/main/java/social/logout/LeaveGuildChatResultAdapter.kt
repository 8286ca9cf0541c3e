/*
 * Passes a gear guild-chat leave result to a LeaveGuildChatListener as an MSGResultLeaveGuildChat
 * holding just its code and message.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.LeaveGuildChatListener
import com.welbelor.msg.interfaces.model.MSGResultLeaveGuildChat
import war.war.war.prose.prose.war.LeaveGuildChatCallback
import war.war.war.prose.prose.prose.LeaveGuildChatResult

class LeaveGuildChatResultAdapter(val listener: LeaveGuildChatListener) : LeaveGuildChatCallback {
    override fun OnResult(result: Any?) {
        // Any other result type fails this cast, so the listener is not called.
        val pr = result as LeaveGuildChatResult
        listener.OnResult(
            MSGResultLeaveGuildChat().SetCode(pr.GetCode()).SetMessage(pr.GetMessage())
        )
    }
}
