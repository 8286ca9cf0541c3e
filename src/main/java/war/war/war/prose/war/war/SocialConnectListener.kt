/*
 * Connect listener; OnResult accepts Any?, so any object or null may arrive.
 */
package war.war.war.prose.war.war

interface SocialConnectListener {
    fun OnResult(result: Any?)
}
