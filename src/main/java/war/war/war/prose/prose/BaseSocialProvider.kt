/*
 * Base class for social providers that routes each SocialProvider call to an abstract method that
 * subclasses implement. login maps to executeManualLogin and autoLogin maps to
 * executePersistentLogin. stop maps to release, and each activity lifecycle callback maps to the
 * matching handle method. The guild chat and logout calls pass their request and callback through
 * unchanged. The class also provides numbered request and response logging.
 */
package war.war.war.prose.prose

import android.app.Activity
import com.welbelor.msg.common.model.RequestBase
import java.util.concurrent.atomic.AtomicInteger
import war.war.war.prose.prose.prose.DeleteGuildChatResult
import war.war.war.prose.prose.prose.LeaveGuildChatResult
import war.war.war.prose.prose.prose.LoginResult
import war.war.war.prose.prose.prose.ViewGuildChatResult
import war.war.war.prose.prose.war.DeleteGuildChatCallback
import war.war.war.prose.prose.war.LeaveGuildChatCallback
import war.war.war.prose.prose.war.LoginCallback
import war.war.war.prose.prose.war.ResponseCallback
import war.war.war.prose.prose.war.ViewGuildChatCallback
import war.war.war.use.prose.DebugLog

abstract class BaseSocialProvider : SocialProvider
{
    // Each provider instance has its own counter, so request ids from different providers, or from
    // SocialLogoutManager, can repeat.
    private val requestCounter = AtomicInteger(0)

    // Returns the new id so the caller can pass it to logResponse and pair the reply with this
    // request in the log.
    fun logRequest(tag: String, data: String): Int {
        val requestId: Int = requestCounter.addAndGet(1)
        DebugLog
            .info(tag, "[MOBILE SOCIAL GEAR][REQ][$requestId] $data")
        return requestId
    }

    abstract fun release()
    abstract fun handleCreate(activity: Activity)
    abstract fun handleStart(activity: Activity)
    abstract fun handleResume(activity: Activity)
    abstract fun handlePause(activity: Activity)
    abstract fun handleStop(activity: Activity)
    abstract fun executeDeleteGuildChat(
        requestBase: RequestBase<*>,
        deleteGuildChatCallback: DeleteGuildChatCallback
    ): DeleteGuildChatResult

    abstract fun executeLeaveGuildChat(
        requestBase: RequestBase<*>,
        leaveGuildChatCallback: LeaveGuildChatCallback
    ): LeaveGuildChatResult

    // Unlike the other execute methods this one returns nothing, so the logout result arrives only
    // through responseCallback.
    abstract fun executeLogout(
        requestBase: RequestBase<*>,
        responseCallback: ResponseCallback
    )

    abstract fun executeManualLogin(
        requestBase: RequestBase<*>,
        loginCallback: LoginCallback
    ): LoginResult

    abstract fun executePersistentLogin(
        requestBase: RequestBase<*>,
        loginCallback: LoginCallback
    ): LoginResult

    abstract fun executeViewGuildChat(
        requestBase: RequestBase<*>,
        viewGuildChatCallback: ViewGuildChatCallback
    ): ViewGuildChatResult

    override fun deleteGuildChat(requestBase: RequestBase<*>, deleteGuildChatCallback: DeleteGuildChatCallback): DeleteGuildChatResult {
        return executeDeleteGuildChat(requestBase, deleteGuildChatCallback)
    }

    override fun leaveGuildChat(requestBase: RequestBase<*>, leaveGuildChatCallback: LeaveGuildChatCallback): LeaveGuildChatResult {
        return executeLeaveGuildChat(requestBase, leaveGuildChatCallback)
    }

    // A user-driven login goes to the manual login path, while autoLogin below uses the persistent
    // one.
    override fun login(requestBase: RequestBase<*>, loginCallback: LoginCallback): LoginResult {
        return executeManualLogin(requestBase, loginCallback)
    }

    override fun viewGuildChat(requestBase: RequestBase<*>, viewGuildChatCallback: ViewGuildChatCallback): ViewGuildChatResult {
        return executeViewGuildChat(requestBase, viewGuildChatCallback)
    }
    override fun logout(
        requestBase: RequestBase<*>,
        responseCallback: ResponseCallback
    ) {
        executeLogout(requestBase, responseCallback)
    }

    // Uses the same bracketed prefix as logRequest but with RES, so both lines can be matched by
    // their id.
    fun logResponse(tag: String, requestId: Int, data: String) {
        DebugLog
            .info(tag, "[MOBILE SOCIAL GEAR][RES][$requestId] $data")
    }

    // Stopping the provider is handled entirely by the subclass's release.
    override fun stop() {
        release()
    }

    override fun autoLogin(requestBase: RequestBase<*>, loginCallback: LoginCallback): LoginResult {
        return executePersistentLogin(requestBase, loginCallback)
    }

    override fun onCreate(activity: Activity) {
        handleCreate(activity)
    }

    override fun onResume(activity: Activity) {
        handleResume(activity)
    }

    override fun onPause(activity: Activity) {
        handlePause(activity)
    }

    override fun onStart(activity: Activity) {
        handleStart(activity)
    }

    override fun onStop(activity: Activity) {
        handleStop(activity)
    }
}
