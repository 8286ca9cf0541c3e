/*
 * Data-class init request with the activity, service code, server mode and region, and the OAuth
 * client id and secret; adid and uuid are optional and default to null.
 */
package com.welbelor.msg.interfaces.model

import android.app.Activity
import com.welbelor.msg.common.constant.ServerMode
import com.welbelor.msg.common.constant.ServerRegion
import com.welbelor.msg.common.model.RequestBase

data class MSGRequestInit(
    var activity: Activity,
    var serviceCode: String,
    var serverMode: ServerMode,
    var serverRegion: ServerRegion,
    var oAuthClientId: String,
    var oAuthClientSecret: String,
    var adid: String? = null,
    var uuid: String? = null
) : RequestBase<MSGRequestInit>()
