package social.logout.provider.platform

import war.war.war.prose.prose.SocialProvider

/**
 * The one Kakao provider and the one default provider, created on first use and shared by SDK and
 * SocialLogoutManager.
 */
object GuildChatHandlerHolder {
    var kakaoHandler: SocialProvider? = null
    var defaultHandler: SocialProvider? = null
}
