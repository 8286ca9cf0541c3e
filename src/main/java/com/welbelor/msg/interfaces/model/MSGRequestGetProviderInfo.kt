/*
 * Data-class request naming only the SocialType whose provider info is wanted.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestGetProviderInfo(var socialType: SocialType) : RequestBase<MSGRequestGetProviderInfo>()
