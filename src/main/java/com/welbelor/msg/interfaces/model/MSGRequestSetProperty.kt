/*
 * Data-class property request in which the account identifier, login type and world id are
 * required, while the character identifier may be null.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.constant.LoginType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestSetProperty(
    var accountIdentifier: String,
    var characterIdentifier: String?,
    var loginType: LoginType,
    var worldId: String
) : RequestBase<MSGRequestSetProperty>()
