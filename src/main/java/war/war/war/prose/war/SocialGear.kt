/*
 * connect, forceConnect, disconnect and getConnectInfo each take an untyped RequestBase and a
 * listener, and each returns an MSG result at once, while the listeners' OnResult takes Any?. The
 * lifecycle hooks follow an activity's. onDestroy's default only calls release, so an override
 * must call release itself to keep that cleanup.
 */
package war.war.war.prose.war

import android.app.Activity
import com.welbelor.msg.common.model.RequestBase
import com.welbelor.msg.interfaces.model.MSGResultConnect
import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo
import war.war.war.prose.war.war.ConnectInfoListener
import war.war.war.prose.war.war.SocialConnectListener
import war.war.war.prose.war.war.SocialDisconnectListener

/**
 * Links a game account to a social account on the server. Results arrive through the listeners.
 */
interface SocialGear {
    fun connect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect
    fun forceConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect
    fun disconnect(param: RequestBase<*>, listener: SocialDisconnectListener): MSGResultDisconnect
    fun getConnectInfo(param: RequestBase<*>, listener: ConnectInfoListener): MSGResultGetConnectInfo
    fun release()
    fun onCreate(activity: Activity)
    fun onStart(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onStop(activity: Activity)
    /**
     * Does nothing unless an implementation overrides it.
     */
    fun onBackPressed() {}
    fun onDestroy(activity: Activity) {
        release()
    }
}
