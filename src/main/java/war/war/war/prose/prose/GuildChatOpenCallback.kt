/*
 * Reports that the KakaoTalk guild chat has opened on the create path. Both outcomes send the
 * original status reply, the one with return_code 1, to the agreement's listener, so the SDK
 * result code is not passed on.
 */
package war.war.war.prose.prose

import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import app.net.use.HttpResult

class GuildChatOpenCallback<T>(
    private val agreement: GuildChatAgreementListener,
    private val agreeResult: HttpResult
) : KGResultCallback<Void?> {
    override fun onResult(result: KGResult<Void?>) {
        if (result.isSuccess) {
            agreement.listener.OnResult(agreeResult)
        } else {
            agreement.listener.OnResult(agreeResult)
        }
    }
}
