/*
 * Each guild chat and login call takes an untyped RequestBase and a callback, and also returns a
 * typed result at once; logout reports only through its ResponseCallback. The lifecycle hooks
 * mirror an activity's. onDestroy's default only calls stop, so an implementation that overrides
 * onDestroy must call stop itself to keep that step.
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
 * A social platform (Kakao or none): its login and guild chat. Results arrive through the callbacks.
 */
interface SocialProvider {
    /**
     * Requests arrive as RequestBase<*>, so each implementation has to cast to the request class
     * it expects.
     */
    fun deleteGuildChat(requestBase: RequestBase<*>, deleteGuildChatCallback: DeleteGuildChatCallback): DeleteGuildChatResult
    fun leaveGuildChat(requestBase: RequestBase<*>, leaveGuildChatCallback: LeaveGuildChatCallback): LeaveGuildChatResult
    fun viewGuildChat(requestBase: RequestBase<*>, viewGuildChatCallback: ViewGuildChatCallback): ViewGuildChatResult
    fun login(requestBase: RequestBase<*>, loginCallback: LoginCallback): LoginResult
    fun autoLogin(requestBase: RequestBase<*>, loginCallback: LoginCallback): LoginResult
    fun logout(requestBase: RequestBase<*>, responseCallback: ResponseCallback)
    fun stop()
    fun onCreate(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onStart(activity: Activity)
    fun onStop(activity: Activity)
    /**
     * Does nothing by default, so only providers that override it react to back presses.
     */
    fun onBackPressed() {}
    fun onDestroy(activity: Activity) {
        stop()
    }
}
