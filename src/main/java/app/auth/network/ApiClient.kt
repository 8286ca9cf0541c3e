/*
 * Builds the Retrofit instance for string-bodied API calls. The base URL comes from the session's
 * server mode and region, or from a system property override, and every request passes through
 * AuthInterceptor. Outside live mode a body-level logging interceptor is added after it, so it
 * logs the encrypted request and the still-encrypted reply.
 */
package app.auth.network

import com.welbelor.msg.common.constant.ServerMode
import com.welbelor.msg.common.constant.ServerProtocol
import com.welbelor.msg.common.constant.ServerRegion
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import app.sdk.net.StringConverterFactory
import war.war.war.use.prose.SessionInfo

internal class ApiClient {
    var retrofit: Retrofit? = null

    fun createRetrofit(): Retrofit {
        val sessionInfo = SessionInfo

        val mocaaServerProtocol: ServerProtocol = ServerProtocol.HTTPS
        // Both session values must be present Strings; a missing key makes the cast throw before
        // any URL is built.
        val mocaaServerMode: ServerMode = ServerMode.fromString(sessionInfo.sessionValues["server_mode"] as String)
        val mocaaServerRegion: ServerRegion = ServerRegion.fromString(sessionInfo.sessionValues["server_region"] as String)
        // The system property welbelor.server, when set, replaces scheme and host.
        val mocaaApiUrl: String = System.getProperty("welbelor.server")?.let { "$it/" } ?: String.format(
            "%s://%s%smapi.example/",
            if (mocaaServerProtocol == ServerProtocol.HTTPS) "https" else "http",
            if (mocaaServerMode == ServerMode.ALPHA) "alpha-" else "",
            if (mocaaServerRegion == ServerRegion.KR) "kr-" else "global-"
        )

        // Request bodies are logged only outside the live server mode
        val client = if (mocaaServerMode == ServerMode.LIVE) {
            OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .build()
        } else {
            val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
            OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .addInterceptor(loggingInterceptor)
                .build()
        }

        // Each call builds a fresh client and Retrofit and overwrites the retrofit field; the
        // value returned is the one just stored.
        retrofit = Retrofit.Builder()
            .baseUrl(mocaaApiUrl)
            .addConverterFactory(StringConverterFactory())
            .client(client)
            .build()

        return retrofit!!
    }
}
