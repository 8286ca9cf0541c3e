/*
 * Implements the BaseSocialProvider overrides shown here without doing any work. Each execute
 * method that has a result type builds a new result with its default constructor and ignores both
 * the request and the callback. The logout, release and activity lifecycle methods have empty
 * bodies. Since no callback is ever called, a caller that waits on a callback instead of the
 * returned value is never notified.
 */
package war.war.war.prose.prose

import android.app.Activity
import com.welbelor.msg.common.model.RequestBase
import war.war.war.prose.prose.prose.DeleteGuildChatResult
import war.war.war.prose.prose.prose.LeaveGuildChatResult
import war.war.war.prose.prose.prose.LoginResult
import war.war.war.prose.prose.prose.ViewGuildChatResult
import war.war.war.prose.prose.war.DeleteGuildChatCallback
import war.war.war.prose.prose.war.LeaveGuildChatCallback
import war.war.war.prose.prose.war.LoginCallback
import war.war.war.prose.prose.war.ResponseCallback
import war.war.war.prose.prose.war.ViewGuildChatCallback

/**
 * Provider that does nothing: every request returns an empty result.
 */
 class DefaultRequestHandler : BaseSocialProvider() {

	/**
	 * The request and callback are never read, so the returned object is the only outcome a caller
	 * receives.
	 */
	override fun executeDeleteGuildChat(deleteGuildChatRequest: RequestBase<*>, deleteGuildChatCallback: DeleteGuildChatCallback): DeleteGuildChatResult {
		return DeleteGuildChatResult()
	}

	override fun executeLeaveGuildChat(leaveGuildChatRequest: RequestBase<*>, leaveGuildChatCallback: LeaveGuildChatCallback): LeaveGuildChatResult {
		return LeaveGuildChatResult()
	}

	override fun executeViewGuildChat(viewGuildChatRequest: RequestBase<*>, viewGuildChatCallback: ViewGuildChatCallback): ViewGuildChatResult {
		return ViewGuildChatResult()
	}

	override fun release() {
	}

	/**
	 * Unlike the other execute methods this returns nothing and never calls listener, so a caller
	 * awaiting listener gets no response.
	 */
	override fun executeLogout(request: RequestBase<*>, listener: ResponseCallback) {

	}

    /**
     * Returns a LoginResult with its default code; loginCallback is never called.
     */
    override fun executePersistentLogin(request: RequestBase<*>, loginCallback: LoginCallback): LoginResult {
        return LoginResult()
    }

    /**
     * Behaves the same as executePersistentLogin: a fresh LoginResult, with loginCallback left
     * unused.
     */
    override fun executeManualLogin(request: RequestBase<*>, loginCallback: LoginCallback): LoginResult {
        return LoginResult()
    }

    /**
     * The lifecycle hooks hold no state and do nothing, so they can be called in any order, or not
     * at all, with no effect.
     */
    override fun handleCreate(activity: Activity) {
    }

    override fun handleStart(activity: Activity) {

    }

    override fun handleResume(activity: Activity) {

    }

    override fun handlePause(activity: Activity) {

    }

    override fun handleStop(activity: Activity) {

    }
}
