package social.logout

import com.welbelor.msg.interfaces.listener.DisconnectListener
import com.welbelor.msg.interfaces.listener.SocialLogoutListener
import com.welbelor.msg.interfaces.model.MSGResultSocialLogout
import kotlin.jvm.internal.Ref
import war.war.war.prose.war.SocialGear
import war.war.war.prose.war.prose.SocialDisconnectRequest

class SocialLogoutHandler(
    val handlerRef: Ref.ObjectRef<*>,
    val relayRef: Ref.ObjectRef<*>,
    val disconnectListener: DisconnectListener,
) : SocialLogoutListener {

    override fun OnResult(result: Any?) {
        // Only a type check: disconnect is sent whatever the logout result code, and the logout
        // result never reaches disconnectListener.
        result as MSGResultSocialLogout
        (handlerRef.element as SocialGear).disconnect(
            relayRef.element as SocialDisconnectRequest,
            LogoutDisconnectRelay(this),
        )
    }
}
