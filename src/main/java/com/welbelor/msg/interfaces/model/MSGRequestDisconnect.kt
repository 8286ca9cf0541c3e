/*
 * Data-class disconnect request that pairs a SocialType with a SocialDisconnectType; equals and
 * hashCode use both fields.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.constant.SocialDisconnectType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestDisconnect(var socialType: SocialType, var disconnectType: SocialDisconnectType) : RequestBase<MSGRequestDisconnect>()
