/*
 * Links a social partner account to an account, character and world. The arguments become a JSON
 * text body for the service's connect call, which is queued asynchronously and reports to the
 * listener through ResponseCallback.
 */
package app.auth.network

import org.json.JSONException
import org.json.JSONObject
import war.war.war.use.prose.SessionInfo
import war.war.war.war.war.prose.ResultListener
import app.net.service.SocialChatService

object SocialLinker {
    val config: SessionInfo = SessionInfo


    fun linkSocialAccount(
        partnerCode: String, partnerID: String, socialAppUserId: String?, isSamePartnerCode: Boolean,
        accountIdentifier: String, characterIdentifier: String, worldId: String, connectType: String, listener: ResultListener
    ) {
        val params = JSONObject()

        try {
            params.put("service_code", config.serviceCode())
            params.put("social_partner_code", partnerCode)
            params.put("is_same_partner_code", isSamePartnerCode)
            params.put("partner_user_id", partnerID)
            // org.json drops the key when the value is null, so a null socialAppUserId leaves
            // social_app_userId out of the body.
            params.put("social_app_userId", socialAppUserId)
            params.put("game_account_no", accountIdentifier)
            params.put("character_no", characterIdentifier)
            params.put("world_key", worldId)
            params.put("connect_type", connectType)
        } catch (e: JSONException) {
            // no-op
        }

        val body = params.toString()

        // A new ApiClient is built per call, so the body goes through AuthInterceptor and is
        // encrypted and sent with a bearer token.
        val service: SocialChatService = ApiClient().createRetrofit().create(SocialChatService::class.java)
        service.connect(body).enqueue(ResponseCallback(listener))
    }
}
