/*
 * Handles a social logout request by checking it against the session and login state, then passing
 * it to a provider kept in GuildChatHandlerHolder. The provider's answer comes back through a
 * callback. On success, that callback removes the cached partner ID and group ID for the social
 * type, then reports the provider's code to the caller's listener. Every request gets a number
 * from logRequest, and logResponse tags the matching reply with that same number. partnerIdCache,
 * loginType and accountIdentifier are public shared state, read here and changed elsewhere.
 */
package social.logout

import android.text.TextUtils
import com.welbelor.msg.common.constant.ErrorCode
import com.welbelor.msg.common.constant.LoginType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.interfaces.listener.SocialLogoutListener
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogout
import com.welbelor.msg.interfaces.model.MSGResultSocialLogout
import java.util.concurrent.atomic.AtomicInteger
import war.war.war.prose.prose.DefaultRequestHandler
import war.war.war.prose.prose.KakaoGuildChatHandler
import war.war.war.prose.prose.SocialProvider
import social.logout.provider.platform.GuildChatHandlerHolder
import war.war.war.prose.prose.prose.LogoutRequest
import war.war.war.prose.prose.prose.LogoutResult
import war.war.war.prose.prose.war.ResponseCallback
import war.war.war.use.prose.DebugLog
import war.war.war.use.prose.SessionInfo

object SocialLogoutManager {
    /**
     * Used as the log tag for every request and response line this object writes.
     */
    val TAG = SocialLogoutManager::class.simpleName!!
    private val storage = SessionInfo

    /**
     * Set to GUEST in init, so isLoggedIn stays false until this value and the account identifier
     * are changed elsewhere.
     */
    var loginType: LoginType  //로그인 방법
    /**
     * Keys are the social type code followed by SOCIAL_PARTNER_ID or SOCIAL_PARTNER_GROUP_ID, so
     * each social type has its own pair of entries.
     */
    var partnerIdCache = HashMap<String, String>()
    /**
     * Starts at 0 and is incremented before use, so the first request id is 1.
     */
    private val requestCounter = AtomicInteger(0)
    var worldId = ""
    var accountIdentifier = ""
    var characterIdentifier: String? = null


    init {
        loginType = LoginType.GUEST
    }

    fun logout(
        param: MSGRequestSocialLogout,
        listener: SocialLogoutListener
    ) {
        val requestId: Int =
            logRequest("SocialLogout $param")
        // Only continues when the Kakao check passes and isLoggedIn is true; any other case
        // reports MSG_ERROR_NOT_VALID_SOCIAL.
        if (hasUsableKakaoPartner(param.socialType) && isLoggedIn) {

            // The names of the two enums are compared as strings. When they are equal, success is
            // reported without calling any provider.
            if (param.socialType.toString() != loginType.toString()) {
                val request = LogoutRequest()
                request.activity = param.activity
                val socialType = param.socialType
                // Providers are created lazily on first use
                if (GuildChatHandlerHolder.kakaoHandler == null) {
                    GuildChatHandlerHolder.kakaoHandler = KakaoGuildChatHandler()
                }
                if (GuildChatHandlerHolder.defaultHandler == null) {
                    GuildChatHandlerHolder.defaultHandler = DefaultRequestHandler()
                }
                // Both holder fields are set just above, so the !! finds a handler. KAKAO gets the
                // Kakao handler and every other type gets the default handler.
                val provider: SocialProvider =
                    (if (socialType === SocialType.KAKAO) GuildChatHandlerHolder.kakaoHandler else GuildChatHandlerHolder.defaultHandler)!!
                provider.logout(request, object : ResponseCallback {
                    override fun OnResult(responseBase: LogoutResult) {
                        // Cached IDs are cleared only on success. After a failed logout,
                        // getPartnerId and getPartnerGroupId still return the old values.
                        if (responseBase.IsSuccess()) {
                            if (partnerIdCache != null) {
                                if (partnerIdCache
                                        .containsKey(socialType.toCode() + "SOCIAL_PARTNER_ID") && partnerIdCache
                                        .get(socialType.toCode() + "SOCIAL_PARTNER_ID") != null
                                ) {
                                    partnerIdCache.remove(
                                        socialType.toCode() + "SOCIAL_PARTNER_ID"
                                    )
                                }
                                if (partnerIdCache
                                        .containsKey(
                                            socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID"
                                        ) && partnerIdCache
                                        .get(socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID") != null
                                ) {
                                    partnerIdCache.remove(
                                        socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID"
                                    )
                                }
                            }
                        }
                        // Runs whether or not the logout succeeded. The caller receives the
                        // provider's own code unchanged.
                        logResponse(
                            requestId,
                            "SocialLogOut - Result " + responseBase
                        )
                        listener.OnResult(
                            MSGResultSocialLogout()
                                .SetCode(responseBase.GetCode())
                        )
                    }
                })
            } else {
                logResponse(requestId, "SocialLogOut - SocialType LoginType Equals")
                listener.OnResult(
                    MSGResultSocialLogout()
                        .SetCode(ErrorCode.MSG_ERROR_SUCCESS.value())
                )
            }
        } else {
            logResponse(requestId, "SocialLogOut - NotValid")
            listener.OnResult(
                MSGResultSocialLogout()
                    .SetCode(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.value())
            )
        }
    }

    /**
     * Returns true only for KAKAO, and only when some entry in the session's usable partner list
     * equals "kakao" in any letter case. For example, a list of ["Kakao", "other"] matches on its
     * first entry.
     */
    fun hasUsableKakaoPartner(socialType: SocialType): Boolean {
        if (socialType === SocialType.KAKAO) run {
            // The session entry must be a List<String>. If it is missing or of another type, the
            // cast throws instead of returning false.
            val idArr = storage.sessionValues["usable_social_partner_id"] as List<String>
            for (id in idArr) {
                if (id.lowercase() == "kakao") {
                    return !TextUtils.isEmpty(id)
                }
            }
        }
        return false
    }

    /**
     * addAndGet makes each call take a distinct number even when called from several threads.
     */
    fun logRequest(data: String): Int {
        val requestId: Int = requestCounter.addAndGet(1)
        DebugLog
            .info(TAG, "[MOBILE SOCIAL GEAR IMPLE][REQ][$requestId] $data")
        return requestId
    }

    /**
     * Returns an empty string when the key is absent or maps to null, so callers never receive
     * null.
     */
    fun getPartnerGroupId(socialType: SocialType): String {
        var groupId = ""
        if (partnerIdCache
                .containsKey(socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID") && partnerIdCache
                .get(
                    socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID"
                ) != null
        ) groupId =
            partnerIdCache.get(socialType.toCode() + "SOCIAL_PARTNER_GROUP_ID")!!
        return groupId
    }

    fun logResponse(requestId: Int, data: String) {
        DebugLog
            .info(TAG, "[MOBILE SOCIAL GEAR IMPLE][RES][$requestId] $data")
    }

    /**
     * Needs both a non-empty account identifier and a non-guest login type.
     */
    val isLoggedIn: Boolean
        get() = !TextUtils.isEmpty(accountIdentifier) && loginType != LoginType.GUEST

    /**
     * Same lookup as getPartnerGroupId but for the SOCIAL_PARTNER_ID key. Returns an empty string
     * when there is no usable value.
     */
    fun getPartnerId(socialType: SocialType): String {
        var id = ""
        if (partnerIdCache
                .containsKey(socialType.toCode() + "SOCIAL_PARTNER_ID") && partnerIdCache
                .get(
                    socialType.toCode() + "SOCIAL_PARTNER_ID"
                ) != null
        ) id =
            partnerIdCache.get(socialType.toCode() + "SOCIAL_PARTNER_ID")!!
        return id
    }

    /**
     * True only when the key exists and its value is non-null.
     */
    fun hasPartnerId(socialType: SocialType): Boolean {
        return partnerIdCache[socialType.toCode() + "SOCIAL_PARTNER_ID"] != null && partnerIdCache
            .containsKey(socialType.toCode() + "SOCIAL_PARTNER_ID")
    }
}
