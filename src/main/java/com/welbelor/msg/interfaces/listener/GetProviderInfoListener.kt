/*
 * Receives the MSGResultGetProviderInfo that carries the social provider id, through OnResult.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultGetProviderInfo

interface GetProviderInfoListener {
    fun OnResult(result: MSGResultGetProviderInfo)
}
