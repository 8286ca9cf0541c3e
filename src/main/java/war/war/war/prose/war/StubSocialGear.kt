/*
 * Supplies a body for every abstract member of SocialGearBase so that the class can be created
 * wherever a SocialGear is expected. Requests reach its do-methods through the base class's
 * forwarding methods. Its release and lifecycle hooks do nothing.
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
 * Holds no state beyond the request counter it inherits from SocialGearBase.
 */
class StubSocialGear : SocialGearBase() {

    override fun doConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect {
        TODO("Not yet implemented")
    }

    override fun doForceConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect {
        TODO("Not yet implemented")
    }

    override fun doDisconnect(param: RequestBase<*>, listener: SocialDisconnectListener): MSGResultDisconnect {
        TODO("Not yet implemented")
    }


    override fun doGetConnectInfo(param: RequestBase<*>, listener: ConnectInfoListener): MSGResultGetConnectInfo {
        TODO("Not yet implemented")
    }

    /**
     * Left empty, so release() called through the base class has no effect.
     */
    override fun releaseResources() {

    }

    /**
     * Activity events forwarded by SocialGearBase end here without any action, and the same holds
     * for the four hooks below.
     */
    override fun onCreated(activity: Activity) {

    }

    override fun onStarted(activity: Activity) {

    }

    override fun onResumed(activity: Activity) {

    }

    override fun onPaused(activity: Activity) {

    }

    override fun onStopped(activity: Activity) {

    }
}
