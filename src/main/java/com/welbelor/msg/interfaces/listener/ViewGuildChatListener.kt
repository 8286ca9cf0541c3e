/*
 * Receives the MSGResultViewGuildChat for a view-guild-chat request, through OnResult.
 */
package com.welbelor.msg.interfaces.listener

import com.welbelor.msg.interfaces.model.MSGResultViewGuildChat

interface ViewGuildChatListener {
    fun OnResult(result: MSGResultViewGuildChat)
}
