/*
 * Reports that the KakaoTalk guild chat has opened on the join path. A success sends the original
 * status reply. A failure sends a new HttpResult whose statusCode is the SDK result code.
 */
package war.war.war.prose.prose

import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import app.net.use.HttpResult

class GuildChatOpenResultCallback<T>(
    private val agreement: GuildChatAgreementHandler,
    private val agreeResult: HttpResult
) : KGResultCallback<Void?> {
    override fun onResult(result: KGResult<Void?>) {
        if (result.isSuccess) {
            agreement.listener.OnResult(agreeResult)
        } else {
            agreement.listener.OnResult(
                HttpResult().apply { statusCode = result.code }
            )
        }
    }
}
