/*
 * Guild-chat delete callback; OnResult accepts Any?, so any object or null may arrive.
 */
package war.war.war.prose.prose.war

interface DeleteGuildChatCallback {
    fun OnResult(result: Any?)
}
