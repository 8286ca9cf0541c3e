/*
 * Logout request whose activity is nullable and starts as null, while socialType defaults to
 * KAKAO; toString prints both, unlike the login request.
 */
package com.welbelor.msg.interfaces.model

import android.app.Activity
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

class MSGRequestSocialLogout : RequestBase<MSGRequestSocialLogout>() {
    var activity: Activity? = null
    var socialType: SocialType = SocialType.KAKAO

    override fun toString(): String {
        return "MSGRequestSocialLogout(activity=$activity, socialType=$socialType)"
    }
}
