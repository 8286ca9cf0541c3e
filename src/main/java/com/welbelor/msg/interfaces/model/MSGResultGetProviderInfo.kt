/*
 * Provider-info result holding a social provider id, which is empty until setSocialProviderId
 * runs. Unlike the inherited setters, that setter returns Unit, so it does not chain.
 */
package com.welbelor.msg.interfaces.model

import com.welbelor.msg.common.model.ResultBase

class MSGResultGetProviderInfo : ResultBase<MSGResultGetProviderInfo>() {
    private var socialProviderId: String = ""

    fun setSocialProviderId(socialProviderId: String) {
        this.socialProviderId = socialProviderId
    }

    fun getSocialProviderId(): String {
        return socialProviderId
    }

    override fun toString(): String {
        return super.toString().dropLast(1) + ", socialProviderId=" + socialProviderId + ")"
    }
}
