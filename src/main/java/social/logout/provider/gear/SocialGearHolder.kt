package social.logout.provider.gear

import war.war.war.prose.war.SocialGear

/**
 * The gears SDK creates on first use and hands the lifecycle calls to.
 */
object SocialGearHolder {
    var gear: SocialGear? = null
    var stubGear: SocialGear? = null
}
