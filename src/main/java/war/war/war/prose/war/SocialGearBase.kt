/*
 * Maps the SocialGear interface onto do-prefixed and past-tense hooks that subclasses implement,
 * so public calls such as connect or onResume only forward to doConnect or onResumed. It also
 * numbers requests: logRequest draws the next id from a shared counter, and logResponse reuses a
 * given id so request and response log lines pair up.
 */
package war.war.war.prose.war

import android.app.Activity

import com.welbelor.msg.common.model.RequestBase
import com.welbelor.msg.interfaces.model.MSGResultConnect
import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo

import java.util.concurrent.atomic.AtomicInteger

import war.war.war.prose.war.war.ConnectInfoListener
import war.war.war.prose.war.war.SocialConnectListener
import war.war.war.prose.war.war.SocialDisconnectListener
import war.war.war.use.prose.DebugLog

abstract class SocialGearBase : SocialGear {

    /**
     * One counter serves every request on a gear instance; AtomicInteger keeps the ids distinct
     * when calls come from several threads.
     */
    @JvmField
    val requestCounter = AtomicInteger(0)

    /**
     * Returns the new counter value, so the first call yields 1 and the next yields 2; callers
     * keep this id for the matching logResponse.
     */
    fun logRequest(tag: String, log: String): Int {
        val requestId = requestCounter.addAndGet(1)
        DebugLog.info(tag, "[MOBILE SOCIAL GEAR][REQ][$requestId] $log")
        return requestId
    }

    /**
     * Leaves the counter untouched, so the id must be one returned by logRequest; for id 1 the
     * line reads "[MOBILE SOCIAL GEAR][RES][1] ...".
     */
    fun logResponse(tag: String, requestId: Int, log: String) {
        DebugLog.info(tag, "[MOBILE SOCIAL GEAR][RES][$requestId] $log")
    }

    /**
     * Forwards unchanged and returns whatever the subclass returns; the other three request
     * methods follow the same pattern.
     */
    override fun connect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect {
        return doConnect(param, listener)
    }

    override fun forceConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect {
        return doForceConnect(param, listener)
    }

    override fun disconnect(param: RequestBase<*>, listener: SocialDisconnectListener): MSGResultDisconnect {
        return doDisconnect(param, listener)
    }

    override fun getConnectInfo(param: RequestBase<*>, listener: ConnectInfoListener): MSGResultGetConnectInfo {
        return doGetConnectInfo(param, listener)
    }

    abstract fun doConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect

    abstract fun doForceConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect

    abstract fun doDisconnect(param: RequestBase<*>, listener: SocialDisconnectListener): MSGResultDisconnect

    abstract fun doGetConnectInfo(param: RequestBase<*>, listener: ConnectInfoListener): MSGResultGetConnectInfo

    /**
     * Only forwards, so what gets freed depends entirely on the subclass.
     */
    override fun release() {
        releaseResources()
    }

    abstract fun releaseResources()

    /* Activity Lifecycle */

    override fun onCreate(activity: Activity) {
        onCreated(activity)
    }

    /**
     * Each lifecycle entry point passes the same activity to its past-tense hook, as onCreate does
     * above.
     */
    override fun onStart(activity: Activity) {
        onStarted(activity)
    }

    override fun onResume(activity: Activity) {
        onResumed(activity)
    }

    override fun onPause(activity: Activity) {
        onPaused(activity)
    }

    override fun onStop(activity: Activity) {
        onStopped(activity)
    }

    /**
     * Subclasses must implement all five hooks, even with empty bodies.
     */
    abstract fun onCreated(activity: Activity)

    abstract fun onStarted(activity: Activity)

    abstract fun onResumed(activity: Activity)

    abstract fun onPaused(activity: Activity)

    abstract fun onStopped(activity: Activity)
}
