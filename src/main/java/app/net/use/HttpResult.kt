/*
 * Holds an HTTP status code and response text; the text setter returns this for chaining.
 */
package app.net.use

class HttpResult {
    var statusCode: Int = 0
    var responseText: String = ""

    fun setResponseText(responseText: String): HttpResult {
        this.responseText = responseText
        return this
    }

    fun isSuccessful(): Boolean {
        // The default code of 0 counts as failed; 204 passes, 300 fails.
        return statusCode in 200..299
    }
}
