/*
 * Continues the join flow once the agreement view answers through AgreementCheckCallback. That
 * callback turns an acceptance into 200 and a refusal into 403, and isSuccessful on that result
 * chooses between joining and reporting.
 */
package war.war.war.prose.prose

import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

/**
 * On a successful agreement it starts joinGuildChat, whose reply reaches agreement.listener;
 * otherwise the agreement's own result is reported.
 */
class GuildChatOpenAfterAgreeListener(val agreement: GuildChatAgreementHandler,val agreeResult: HttpResult) : ResultListener {
    override fun OnResult(httpResult: HttpResult) {
        if (httpResult.isSuccessful()) {
            // The join reuses the identifiers from GuildChatAgreementHandler. No guild name or
            // description is sent because joinGuildChat does not take them.
            KakaoGuildChatHandler.joinGuildChat(
                agreement.handler,
                agreement.activity,
                agreement.partnerCode,
                agreement.partnerID,
                agreement.accountIdentifier,
                agreement.characterIdentifier,
                agreement.nickName,
                agreement.serverIdentifier,
                agreement.guildIdentifier,
                agreement.isGuildMaster,
                agreement.listener
            )
        } else {
            agreement.listener.OnResult(httpResult)
        }
    }
}
