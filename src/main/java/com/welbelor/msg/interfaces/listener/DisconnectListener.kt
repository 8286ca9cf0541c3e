/*
 * Receives the MSGResultDisconnect produced for a disconnect request, through OnResult.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultDisconnect

interface DisconnectListener {
    fun OnResult(result: MSGResultDisconnect)
}
