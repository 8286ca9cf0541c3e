/*
 * Continues the create-guild-chat flow after the agreement view reports back. On success it calls
 * createGuildChat with every field stored in the GuildChatAgreementListener. On failure it hands
 * the agreement result, such as a 403 or 401 from AgreementCheckCallback, to that listener's own
 * listener.
 */
package war.war.war.prose.prose

import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

class ChatAgreementResultListener(val agreement: GuildChatAgreementListener) : ResultListener{
    override fun OnResult(agreeResult: HttpResult) {
        if (agreeResult.isSuccessful()) {

            KakaoGuildChatHandler.createGuildChat(
                agreement.handler,
                agreement.activity,
                agreement.partnerCode,
                agreement.partnerID,
                agreement.accountIdentifier,
                agreement.characterIdentifier,
                agreement.nickName,
                agreement.serverIdentifier,
                agreement.guildIdentifier,
                agreement.guildName,
                agreement.isGuildMaster,
                agreement.guildDescription,
                agreement.listener
            )
        } else {
            // The caller sees the agreement status itself, not a guild chat reply.
            agreement.listener.OnResult(agreeResult)
        }
    }

}
