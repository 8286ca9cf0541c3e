/*
 * Connect request carrying an activity and a SocialType, typed as its own RequestBase parameter.
 */
package com.welbelor.msg.interfaces.model

import android.app.Activity
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestConnect(var activity: Activity, var socialType: SocialType) : RequestBase<MSGRequestConnect>()
