/*
 * Logout callback whose OnResult receives a typed, non-null LogoutResult.
 */
package war.war.war.prose.prose.war

import war.war.war.prose.prose.prose.LogoutResult

interface ResponseCallback {
    fun OnResult(responseBase: LogoutResult)
}
