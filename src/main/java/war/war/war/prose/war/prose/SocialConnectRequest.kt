/*
 * Holds what a social connect needs: the calling Activity, social type, partner codes, and the
 * account, world and optional character identifiers. Equality and hashing cover all eight fields,
 * so the same data held for two different Activity instances compares unequal, since Activity
 * keeps Object's identity equality.
 */
package war.war.war.prose.war.prose

import android.app.Activity
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

class SocialConnectRequest(
    var activity: Activity,
    var socialType: SocialType,
    var samePartnerCode: Boolean,
    var socialPartnerId: String,
    var socialPartnerGroupId: String?,
    var accountIdentifier: String,
    var worldId: String,
    var characterIdentifier: String?
) : RequestBase<SocialConnectRequest>() {

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            if (other !is SocialConnectRequest) {
                return false
            }
            // The nullable socialPartnerGroupId and characterIdentifier match when both sides are
            // null.
            activity == other.activity && socialType == other.socialType && samePartnerCode == other.samePartnerCode && socialPartnerId == other.socialPartnerId && socialPartnerGroupId == other.socialPartnerGroupId && accountIdentifier == other.accountIdentifier && worldId == other.worldId && characterIdentifier == other.characterIdentifier
        }
    }

    override fun hashCode(): Int {
        // This is a 31-multiplier chain over the fields in declaration order: the boolean adds 1
        // or 0 and each null optional adds 0, so reordering or adding a field changes every hash.
        return (((((((activity.hashCode() * 31 + socialType.hashCode()) * 31
            + (if (this.samePartnerCode) 1 else 0)) * 31
            + socialPartnerId.hashCode()) * 31
            + (socialPartnerGroupId?.hashCode() ?: 0)) * 31
            + accountIdentifier.hashCode()) * 31
            + worldId.hashCode()) * 31
            + (characterIdentifier?.hashCode() ?: 0))
    }

    override fun toString(): String {
        return "CommandRequestConnect(activity=" + this.activity + ", socialType=" + this.socialType + ", isSamePartnerCode=" + this.samePartnerCode + ", socialPartnerID=" + this.socialPartnerId + ", socialPartnerGroupID=" + this.socialPartnerGroupId + ", accountIdentifier=" + this.accountIdentifier + ", worldId=" + this.worldId + ", characterIdentifer=" + this.characterIdentifier + ")"
    }


}
