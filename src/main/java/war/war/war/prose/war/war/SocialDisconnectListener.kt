/*
 * Disconnect listener; OnResult accepts Any?, so any object or null may arrive.
 */
package war.war.war.prose.war.war

interface SocialDisconnectListener {
    fun OnResult(result: Any?)
}
