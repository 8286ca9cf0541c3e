package war.war.war.prose.prose.prose

import com.welbelor.msg.common.model.ResultBase

/**
 * A social login: the platform's player id and the id-provider key (sent as social_app_userId).
 */
class LoginResult : ResultBase<LoginResult>() {
    var partnerId: String = ""
    var partnerGroupId: String = ""
    var accessToken: String? = null
}
