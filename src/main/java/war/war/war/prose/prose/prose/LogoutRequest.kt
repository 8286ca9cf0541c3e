/*
 * Logout request holding a nullable activity, null until set; toString prints only that activity.
 */
package war.war.war.prose.prose.prose

import android.app.Activity
import com.welbelor.msg.common.model.RequestBase

class LogoutRequest : RequestBase<LogoutRequest>() {
    var activity: Activity? = null

    override fun toString(): String {
        return "CommandRequestLogout(activity=$activity)"
    }
}
