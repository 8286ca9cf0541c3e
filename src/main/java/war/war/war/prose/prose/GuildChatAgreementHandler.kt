/*
 * Reads the reply to a guild chat status request made while joining. The reply is examined only
 * when it has status 200. A return_code of 90824 either shows the agreement page or, when
 * handler.isAgreed is set, clears that flag and opens the SDK agreement view. That view's answer
 * leads through GuildChatOpenAfterAgreeListener to joinGuildChat. A return_code of 1 opens the
 * KakaoTalk guild chat and reports through GuildChatOpenResultCallback. Every other reply is
 * passed unchanged to listener.
 */
package war.war.war.prose.prose

import android.app.Activity
import com.kakaogame.KGKakaoGuildChat
import org.json.JSONObject
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

class GuildChatAgreementHandler(val handler: KakaoGuildChatHandler,
                                val listener: ResultListener,
                                val activity: Activity,
                                val accountIdentifier: String,
                                val characterIdentifier: String,
                                val nickName: String,
                                val partnerCode: String,
                                val serverIdentifier: String,
                                val guildIdentifier: String,
                                val partnerID: String,
                                val isGuildMaster: Boolean) : ResultListener
{
    override fun OnResult(httpResult: HttpResult) {
        //상태코드가 200일때만 요청할 시 정보 있음
        if (httpResult.isSuccessful() && httpResult.statusCode == 200) {
            // JSONObject throws JSONException if the response text is not a JSON object.
            val json = JSONObject(httpResult.responseText)
            //90824가 아직 동의하지 않은 상태
            val returnCode = json.optInt("return_code")
            if (returnCode == 90824) {
                // The flag acts as a one-time pass. The first 90824 shows the agreement page, and
                // a later one with the flag set opens the agreement view.
                if (!handler.isAgreed) {
                    KakaoGuildChatHandler.showAgreementPage(handler)
                    return
                }
                // Cleared before the view opens, so another 90824 afterwards shows the page again.
                handler.isAgreed = false
                KGKakaoGuildChat.showGuildChatAgreementView(
                    activity,
                    AgreementCheckCallback<Any>(GuildChatOpenAfterAgreeListener(this, httpResult))
                )
                return
            }
            else if (returnCode == 1) {
                KGKakaoGuildChat.openKakaoTalkGuildChat(
                    activity,
                    serverIdentifier,
                    guildIdentifier,
                    GuildChatOpenResultCallback<Any>(this, httpResult)
                )
                return
            }
        }

        // Reached for non-200 replies, a missing return_code (which optInt reads as 0), or any
        // other code.
        listener.OnResult(httpResult)
    }
}
