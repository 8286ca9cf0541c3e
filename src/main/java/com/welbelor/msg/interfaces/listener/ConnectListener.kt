/*
 * Single-method callback that receives a connect call's MSGResultConnect.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultConnect

interface ConnectListener {
    fun OnResult(result: MSGResultConnect)
}
