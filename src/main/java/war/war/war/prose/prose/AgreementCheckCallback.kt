/*
 * Turns the Kakao SDK's boolean agreement result into an HttpResult status. A success holding true
 * becomes 200 and a success holding false becomes 403. A failure with code 4010 or 401 becomes
 * 401, and any other failure keeps the SDK code.
 */
package war.war.war.prose.prose

import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

class AgreementCheckCallback<T>(
    private val listener: ResultListener
) : KGResultCallback<Boolean?> {

    override fun onResult(result: KGResult<Boolean?>) {
        if (result.isSuccess) {
            // A successful result must carry non-null content, otherwise the !! throws.
            if (result.getContent()!!) {
                listener.OnResult(
                    HttpResult().apply { statusCode = 200 }
                )
            } else {
                listener.OnResult(
                    HttpResult().apply { statusCode = 403 } // Forbidden
                )
            }
        } else {
            if (result.getCode() == 4010 || result.getCode() == 401) {
                listener.OnResult(
                    HttpResult().apply { statusCode = 401 } // Unauthorized
                )
            } else {
                listener.OnResult(
                    HttpResult().apply { statusCode = result.getCode() }
                )
            }
        }
    }
}
