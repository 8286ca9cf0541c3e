/*
 * Parses the init HTTP response into configMap and reports on the shared MSGResultInit. Each
 * failure ends in exactly one listener call with an error code.
 */
package social.logout

import com.welbelor.msg.common.constant.ErrorCode
import com.welbelor.msg.interfaces.listener.InitListener
import com.welbelor.msg.interfaces.model.MSGResultInit
import war.war.war.use.prose.DebugLog
import war.war.war.use.prose.SessionInfo
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult
import org.json.JSONArray
import org.json.JSONObject

class SocialInitResultHandler(
    val initResult: MSGResultInit,
    val listener: InitListener,
    val configMap: HashMap<String, Any>,
) : ResultListener {
    override fun OnResult(httpResult: HttpResult) {
        // The HTTP status becomes the result code, so a 404 is reported as code 404 with the
        // network error message.
        if (!httpResult.isSuccessful() || httpResult.statusCode != 200) {
            initResult.SetCode(httpResult.statusCode)
            initResult.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
            listener.OnResult(initResult)
            return
        }
        try {
            val json = JSONObject(httpResult.responseText)
            // optInt gives 0 when return_code is absent, so such a response counts as a failure.
            val returnCode = json.optInt("return_code")
            // This runs before the return_code check, so a response without social_partners ends
            // in the catch with MSG_ERROR_EXCEPTION, even if it carries a failure code.
            val partnersJson = JSONArray(json.getString("social_partners"))
            // The kakao object is optional; without it the guild-chat urls are stored empty.
            val kakaoJson = json.optJSONObject("kakao") ?: JSONObject()
            if (returnCode != 1) {
                initResult.SetCode(returnCode)
                initResult.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
                listener.OnResult(initResult)
                return
            }
            // Entries keep the server's order, duplicates included, and an empty array stores an
            // empty list.
            val partnerIds = ArrayList<String>().apply {
                for (i in 0 until partnersJson.length()) {
                    add(partnersJson.getString(i))
                }
            }
            configMap["usable_social_partner_id"] = partnerIds
            // Each url also falls back to an empty string when its own key is missing, even though
            // the kakao object exists.
            configMap["kakao_guildchat_manage_url"] =
                kakaoJson.optString("guildchat_manage_url")
            configMap["kakao_guildchat_url"] =
                kakaoJson.optString("guildchat_url")
            configMap["kakao_guildchat_result_url"] =
                kakaoJson.optString("guildchat_result_url")
            configMap["kakao_guildchat_agree_url"] =
                kakaoJson.optString("guildchat_agree_url")
            // Publish the received settings for the rest of the module.
            SessionInfo.sessionValues = configMap
            // SessionInfo.sessionValues is replaced only on this path; every failure leaves the earlier
            // config in place. Code 1 matches the server's success value.
            listener.OnResult(initResult.SetCode(1))
        } catch (e: Exception) {
            // The exception is logged first, and the reported message is empty when the exception
            // has none.
            DebugLog.error(SocialLogoutManager.TAG, e.toString())
            listener.OnResult(
                initResult
                    .SetCode(ErrorCode.MSG_ERROR_EXCEPTION.value())
                    .SetMessage(e.message ?: ""),
            )
        }
    }
}
