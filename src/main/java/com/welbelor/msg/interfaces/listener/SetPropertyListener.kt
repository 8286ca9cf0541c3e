/*
 * Receives the MSGResultSetProperty that answers a set-property request, through OnResult.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultSetProperty

interface SetPropertyListener {
    fun OnResult(result: MSGResultSetProperty)
}
