/*
 * Carries the social type, account, world and optional character identifier for a connect-info
 * request, and gives it value equality, so two requests with the same four fields compare and hash
 * alike.
 */
package war.war.war.prose.war.prose

import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

class SocialConnectInfoRequest(
    var socialType: SocialType,
    var accountIdentifier: String,
    var worldId: String,
    var characterIdentifier: String?
) : RequestBase<SocialConnectInfoRequest>() {

    /**
     * Identity is checked first; otherwise every field must match, and a null characterIdentifier
     * matches only another null.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            if (other !is SocialConnectInfoRequest) {
                return false
            }
            socialType == other.socialType && accountIdentifier == other.accountIdentifier && worldId == other.worldId && characterIdentifier == other.characterIdentifier
        }
    }

    override fun hashCode(): Int {
        // A null characterIdentifier adds 0.
        return (((socialType.hashCode() * 31 + accountIdentifier.hashCode()) * 31
            + worldId.hashCode()) * 31
            + (characterIdentifier?.hashCode() ?: 0))
    }

    override fun toString(): String {
        return "CommandRequestGetConnectInfo(socialType=" + this.socialType + ", accountIdentifier=" + this.accountIdentifier + ", worldId=" + this.worldId + ", characterIdentifer=" + this.characterIdentifier + ")"
    }


}
