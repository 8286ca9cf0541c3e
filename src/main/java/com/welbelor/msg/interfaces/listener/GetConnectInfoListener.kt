/*
 * Receives the MSGResultGetConnectInfo, with its connected and logged-in flags.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo

interface GetConnectInfoListener {
    fun OnResult(result: MSGResultGetConnectInfo)
}
