/*
 * Guild-chat leave callback; OnResult accepts Any?, so any object or null may arrive.
 */
package war.war.war.prose.prose.war

interface LeaveGuildChatCallback {
    fun OnResult(result: Any?)
}
