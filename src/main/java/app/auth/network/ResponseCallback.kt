package app.auth.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult

/**
 * Turns a Retrofit outcome into an HttpResult for the listener, in both the success and error
 * paths.
 */
class ResponseCallback(val listener: ResultListener) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val result: HttpResult = HttpResult()

        result.statusCode = response.code()

        if (response.isSuccessful) {
            result.setResponseText(response.body() as String)
        } else {
            result.setResponseText(response.errorBody()?.string().orEmpty())
        }

        listener.OnResult(result)
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        // A transport failure is reported as status 500 with the exception message, or the
        // exception itself when it has none.
        listener.OnResult(HttpResult().apply { statusCode = 500 }.setResponseText(t.message ?: t.toString()))
    }

}
