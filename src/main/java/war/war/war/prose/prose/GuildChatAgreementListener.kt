/*
 * Reads the guild chat status reply on the create path and follows the same rules as
 * GuildChatAgreementHandler. After agreement it goes through ChatAgreementResultListener, which
 * calls createGuildChat. An open chat is reported by GuildChatOpenCallback. Any other reply
 * reaches listener unchanged.
 */
package war.war.war.prose.prose

import android.app.Activity
import com.kakaogame.KGKakaoGuildChat
import org.json.JSONObject
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

class GuildChatAgreementListener(val handler: KakaoGuildChatHandler,val listener: ResultListener,val activity: Activity, val partnerID: String, val guildIdentifier: String, val serverIdentifier: String, val partnerCode: String, val accountIdentifier: String, val isGuildMaster: Boolean, val guildDescription: String?, val nickName: String, val guildName: String, val characterIdentifier: String) : ResultListener {
    override fun OnResult(httpResult: HttpResult) {
        //상태코드가 200일때만 요청할 시 정보 있음
        if (httpResult.isSuccessful() && httpResult.statusCode == 200) {
            val json = JSONObject(httpResult.responseText)
            //90824가 아직 동의하지 않은 상태
            val returnCode = json.optInt("return_code")
            if (returnCode == 90824) {
                // With isAgreed false the agreement page is shown and the flow stops here, so
                // listener is not called on this path.
                if (!handler.isAgreed) {
                    KakaoGuildChatHandler.showAgreementPage(handler)
                    return
                }
                // Resetting the shared flag means the next 90824 reply shows the agreement page
                // again.
                handler.isAgreed = false
                KGKakaoGuildChat.showGuildChatAgreementView(
                    activity,
                    AgreementCheckCallback<Any>(ChatAgreementResultListener(this))
                )
                return
            }
            if  (returnCode == 1) {
                // The status reply is kept so GuildChatOpenCallback can report it once the chat
                // has opened.
                KGKakaoGuildChat.openKakaoTalkGuildChat(activity, serverIdentifier, guildIdentifier, GuildChatOpenCallback<Object?>(this, httpResult))
                return
            }
        }
        listener.OnResult(httpResult)
    }
}
