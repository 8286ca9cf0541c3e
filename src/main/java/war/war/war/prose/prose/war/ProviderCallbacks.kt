package war.war.war.prose.prose.war

import war.war.war.prose.prose.prose.LogoutResult

/*
 * The callbacks a SocialProvider reports to.
 */

interface DeleteGuildChatCallback {
    fun OnResult(result: Any?)
}

interface LeaveGuildChatCallback {
    fun OnResult(result: Any?)
}

interface ViewGuildChatCallback {
    fun OnResult(result: Any?)
}

interface LoginCallback {
    fun OnResult(result: Any?)
}

interface ResponseCallback {
    fun OnResult(responseBase: LogoutResult)
}
