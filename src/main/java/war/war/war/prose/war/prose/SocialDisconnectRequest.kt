/*
 * Carries the fields of a social disconnect request; unlike its connect siblings it defines no
 * equals, hashCode or toString of its own.
 */
package war.war.war.prose.war.prose

import com.welbelor.msg.common.constant.SocialDisconnectType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

class SocialDisconnectRequest(
    var socialType: SocialType,
    var samePartnerCode: Boolean,
    var accountIdentifier: String,
    var disconnectType: SocialDisconnectType,
    var worldId: String,
    var characterIdentifier: String?
) : RequestBase<SocialDisconnectRequest>()
