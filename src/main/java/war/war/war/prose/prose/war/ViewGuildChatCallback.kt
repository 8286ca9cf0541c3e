/*
 * Guild-chat view callback; OnResult accepts Any?, so any object or null may arrive.
 */
package war.war.war.prose.prose.war

interface ViewGuildChatCallback {
    fun OnResult(result: Any?)
}
