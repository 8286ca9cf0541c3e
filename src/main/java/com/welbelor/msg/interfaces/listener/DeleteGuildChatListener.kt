/*
 * Single-method callback that receives the MSGResultDeleteGuildChat of a guild chat deletion.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultDeleteGuildChat

interface DeleteGuildChatListener {
    fun OnResult(result: MSGResultDeleteGuildChat)
}
