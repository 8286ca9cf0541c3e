package war.war.war.use.prose

import android.content.Context

/**
 * The application context, set by SDK.init; ErrorCode and PrefsStore read it.
 */
object AppContextHolder {
    var context: Context? = null
}
