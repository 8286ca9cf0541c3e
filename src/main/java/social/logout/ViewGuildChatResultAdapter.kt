/*
 * Passes a gear guild-chat view result to a ViewGuildChatListener as an MSGResultViewGuildChat
 * holding just its code and message.
 */
package social.logout

import com.welbelor.msg.interfaces.listener.ViewGuildChatListener
import com.welbelor.msg.interfaces.model.MSGResultViewGuildChat
import war.war.war.prose.prose.war.ViewGuildChatCallback
import war.war.war.prose.prose.prose.ViewGuildChatResult

class ViewGuildChatResultAdapter(val listener: ViewGuildChatListener) : ViewGuildChatCallback {
    override fun OnResult(result: Any?) {
        // Any other result type fails this cast, so the listener is not called.
        val pr = result as ViewGuildChatResult
        listener.OnResult(
            MSGResultViewGuildChat().SetCode(pr.GetCode()).SetMessage(pr.GetMessage())
        )
    }
}
