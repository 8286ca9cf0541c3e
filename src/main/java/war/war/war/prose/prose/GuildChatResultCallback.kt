/*
 * Adapts an SDK callback with no content to a ResultListener. Success becomes statusCode 200 and
 * failure carries the SDK's result code as statusCode, so callers see only HttpResult values.
 */
package war.war.war.prose.prose

import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

class GuildChatResultCallback<T>(val listener: ResultListener) : KGResultCallback<Void?> {
    override fun onResult(result: KGResult<Void?>) {
        if (result.isSuccess) {
            listener.OnResult(
                HttpResult().apply { statusCode = 200 }
            )
        } else {
            listener.OnResult(
                HttpResult().apply { statusCode = result.code }
            )
        }
    }
}
