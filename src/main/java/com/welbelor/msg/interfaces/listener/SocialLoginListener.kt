/*
 * Login callback whose OnResult takes Any?, so any object or null can arrive.
 */
package com.welbelor.msg.interfaces.listener

interface SocialLoginListener {
    fun OnResult(result: Any?)
}
