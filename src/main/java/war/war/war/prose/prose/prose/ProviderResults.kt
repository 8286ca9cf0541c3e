package war.war.war.prose.prose.prose

import com.welbelor.msg.common.model.ResultBase

/*
 * The results a SocialProvider reports.
 */

class DeleteGuildChatResult : ResultBase<DeleteGuildChatResult>()

class LeaveGuildChatResult : ResultBase<LeaveGuildChatResult>()

class ViewGuildChatResult : ResultBase<ViewGuildChatResult>()

class LogoutResult : ResultBase<LogoutResult>()

/**
 * A social login: the platform's player id and the id-provider key (sent as social_app_userId).
 */
class LoginResult2 : ResultBase<LoginResult2>() {
    var partnerId: String = ""
    var partnerGroupId: String = ""
    var accessToken: String? = null
}
