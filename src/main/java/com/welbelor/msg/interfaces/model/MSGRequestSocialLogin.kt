/*
 * Plain class whose activity is lateinit, so reading it before assignment throws; socialType
 * defaults to KAKAO, and toString shows only socialType.
 */
package com.welbelor.msg.interfaces.model

import android.app.Activity
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

class MSGRequestSocialLogin : RequestBase<MSGRequestSocialLogin>() {
    lateinit var activity: Activity
    var socialType: SocialType = SocialType.KAKAO

    override fun toString(): String {
        return "MSGRequestSocialLogin(socialType=$socialType)"
    }
}
