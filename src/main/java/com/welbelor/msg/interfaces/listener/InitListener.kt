/*
 * Receives the MSGResultInit for an init request; IsSuccess means code 1.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultInit

interface InitListener {
    fun OnResult(result: MSGResultInit)
}
