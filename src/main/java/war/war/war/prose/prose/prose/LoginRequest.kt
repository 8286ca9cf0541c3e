/*
 * Wraps the Activity a login runs against as a request value. Equality and hashing rest only on
 * that Activity, so two requests for the same Activity compare equal and hash alike.
 */
package war.war.war.prose.prose.prose

import android.app.Activity
import com.welbelor.msg.common.model.RequestBase

class LoginRequest (activity: Activity)
	: RequestBase<LoginRequest>()
{
    var activity: Activity = activity
        private set

    override fun equals(other: Any?): Boolean {
        return this === other || when(other) {
            is LoginRequest -> {
                activity == other.activity
            }
            else -> false
        }
    }

	override fun hashCode(): Int {
		var result = activity.hashCode()
		return result
	}

    override fun toString(): String {
        return "CommandRequestLogin(activity=$activity)"
    }
}
