package war.war.war.prose.prose

import com.kakaogame.KGLocalPlayer
import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import com.kakaogame.KGSession
import com.welbelor.msg.common.constant.ErrorCode
import war.war.war.prose.prose.prose.LoginResult

/**
 * Forwards the outcome of a manual login to the context's callback as a LoginResult.
 */
class LoginResultCallback<T> (val owner: KakaoGuildChatHandler.LoginContext) : KGResultCallback<Void> {
    override fun onResult(result: KGResult<Void>?) {
        owner.run {
            // The result is logged for success and failure alike, before the outcome is
            // checked.
            handler.logResponse(KakaoGuildChatHandler.TAG, requestId, "_ExecuteManualLogin $result")
            // Result must be non-null; a null result throws here, and the callback is never
            // reached.
            if (result!!.isSuccess) {
                val currentPlayerId = KGLocalPlayer.getCurrentPlayer().playerId
                val accessToken = KGSession.getAccessToken()
                val idpProfile = KGLocalPlayer.getCurrentPlayer().idpProfile
                val idpUserId = idpProfile.idpUserId
                // Code 1 marks success; a failure passes on the KGResult code.
                callback.OnResult(LoginResult().SetCode(ErrorCode.MSG_ERROR_SUCCESS.value()).apply{
                    partnerId = currentPlayerId
                    // The IDP code is followed directly by the IDP user id, with no separator.
                    partnerGroupId = idpProfile.idpCode.code + idpUserId
                })

            } else {
                // These failure codes get no handling of their own; the code is passed on as is
                when(result.code) {
                    1001 -> {
                    }
                    2001 -> {
                    }
                    2004 -> {
                    }
                }
                callback.OnResult(LoginResult().SetCode(result.code))
            }
        }
    }
}
