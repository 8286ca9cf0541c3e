/*
 * Passes a gear guild-chat deletion result to a DeleteGuildChatListener as an
 * MSGResultDeleteGuildChat holding just its code and message.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.DeleteGuildChatListener
import com.welbelor.msg.interfaces.model.MSGResultDeleteGuildChat
import war.war.war.prose.prose.war.DeleteGuildChatCallback
import war.war.war.prose.prose.prose.DeleteGuildChatResult

class DeleteGuildChatResultAdapter(val listener: DeleteGuildChatListener) : DeleteGuildChatCallback {
    override fun OnResult(result: Any?) {
        // Any other result type fails this cast, so the listener is not called.
        val pr = result as DeleteGuildChatResult
        listener.OnResult(
            MSGResultDeleteGuildChat().SetCode(pr.GetCode()).SetMessage(pr.GetMessage())
        )
    }
}
