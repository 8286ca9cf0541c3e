/*
 * Connect-info listener; OnResult accepts Any?, so any object or null may arrive.
 */
package war.war.war.prose.war.war

interface ConnectInfoListener {
    fun OnResult(result: Any?)
}
