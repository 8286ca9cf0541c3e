package war.war.war.war.war.prose

import app.net.use.HttpResult

/**
 * Receives the outcome of one HTTP call.
 */
interface ResultListener {
    fun OnResult(result: HttpResult)
}
