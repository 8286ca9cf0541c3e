/*
 * Wraps each outgoing call in a bearer-token, encrypted exchange. The request body is read as
 * text, encrypted and re-posted with Authorization, UUID and Enc-Mode headers, and the reply body
 * is decrypted before it reaches the caller. The access token and its absolute expiry in seconds
 * live in shared preferences. When the token is missing or past its margin, a client-credentials
 * token is fetched synchronously through a separate Retrofit client without this interceptor,
 * stored, and then used. The token fetch and the resent request both run on the calling thread
 * inside intercept.
 */
package app.auth.network

import android.content.SharedPreferences
import android.text.TextUtils
import com.welbelor.msg.api.mocaa.model.OAuthToken
import com.welbelor.msg.common.constant.ServerMode
import com.welbelor.msg.common.constant.ServerRegion
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.BufferedSource
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import war.war.war.use.prose.CryptoUtil
import war.war.war.use.prose.DebugLog
import war.war.war.use.prose.PrefsStore
import war.war.war.use.prose.SessionInfo
import app.net.service.AuthService
import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap

class AuthInterceptor : Interceptor {
    val tag: String = AuthInterceptor::class.simpleName!!
    val prefs: PrefsStore = PrefsStore
    val config: SessionInfo = SessionInfo
    var formParams: HashMap<String, Any> = HashMap()

    /**
     * Reads the encrypted response body and decrypts it; a body that does not decrypt, such as a
     * plain-text error reply, is returned as it came.
     */
    @Throws(IOException::class)
    fun decryptResponse(response: Response): String {
        val responseBody: ResponseBody = response.body()!!
        val body: BufferedSource = responseBody.source()
        // Asks the source to buffer the whole body, so the following readUtf8 returns the full
        // text rather than only what had already arrived.
        body.request(Long.MAX_VALUE)
        val responseBuffer: Buffer = body.buffer
        val responseText: String = responseBuffer.readUtf8()

        val cryptoUtil: CryptoUtil = CryptoUtil
        var decryptedBody: String? = null

        // Exceptions here are only printed, and decryptedBody then stays null.
        try {
            // Hex encoding and decoding round-trips, so the key bytes equal the UTF-8 bytes of the
            // auth hash, and the nonce is the fixed label's UTF-8 bytes.
            val hash: String = cryptoUtil.buildAuthHash()!!
            val hexHash: String = cryptoUtil.bytesToHex(hash.toByteArray(Charset.forName("UTF-8")))
            val hexNonce: String = cryptoUtil.bytesToHex("EXAMPLE-MOBILE-PLATFORM".toByteArray(Charset.forName("UTF-8")))
            decryptedBody = cryptoUtil.decrypt(responseText, cryptoUtil.hexToBytes(hexHash), cryptoUtil.hexToBytes(hexNonce))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return decryptedBody ?: responseText
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val originalRequest: Request = chain!!.request()
        val requestBuffer = Buffer()
        // Every request passing through must carry a body: it is copied into a buffer as UTF-8
        // text, and a body-less request fails here with a NullPointerException.
        val requestBody: RequestBody = originalRequest.body()!!
        requestBody.writeTo(requestBuffer)
        val requestText: String = requestBuffer.readUtf8()
        val access_token: String = prefs.getValue("access_token")

        val pref: SharedPreferences = prefs.preferences
        // expires_in holds an absolute epoch second written by the token fetch below, and an
        // absent value reads as 0, which forces a fetch. The token is reused while now minus 5 is
        // at most that value: with 1000 stored, now 1004 gives -1 and reuses it, while now 1006
        // gives 1 and fetches a new one.
        val expire_in: Long = pref.getLong("expires_in", 0)

        // Reuse the stored token unless it is missing or expires within 5 seconds
        if (!TextUtils.isEmpty(access_token) && System.currentTimeMillis() / 1000 - 5 - expire_in <= 0) {
            val cryptoUtil: CryptoUtil = CryptoUtil

            val enc_request: String? = cryptoUtil.encrypt(requestText)

            val encrypted_request: RequestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), enc_request)

            // post() replaces the original method and body with the encrypted text, and the
            // headers are added to any the request already had.
            val serverResponse: Response = chain.proceed(originalRequest.newBuilder()
                .addHeader("Authorization", "Bearer $access_token")
                .addHeader("UUID", config.uuid())
                .addHeader("Enc-Mode", "AESGCM")
                .post(encrypted_request)
                .build())

            // The reply keeps the server's status and headers but gets a new text body holding the
            // decrypted content, or the raw text if decryption failed.
            val res_body: ResponseBody = ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), decryptResponse(serverResponse))

            val dec_response: Response = serverResponse.newBuilder()
                .body(res_body)
                .build()

            return dec_response
        } else {
            var strToken = ""
            formParams["grant_type"] = "client_credentials"
            formParams["client_id"] = config.sessionValues["client_id"] as String
            formParams["client_secret"] = config.sessionValues["client_secret"] as String

            val mocaaServerMode: ServerMode = ServerMode.fromString(SessionInfo.sessionValues["server_mode"] as String)
            val mocaaServerRegion: ServerRegion = ServerRegion.fromString(SessionInfo.sessionValues["server_region"] as String)
            // The system property welbelor.server, when set, replaces scheme and host.
            val mocaaApiUrl: String = System.getProperty("welbelor.server")?.let { "$it/" } ?: String.format(
                "%s://%s%smapi.example/",
                "https",
                if (mocaaServerMode == ServerMode.ALPHA) "alpha-" else "",
                if (mocaaServerRegion == ServerRegion.KR) "kr-" else "global-"
            )

            // This client has no AuthInterceptor, so the token call is not encrypted and cannot
            // recurse into intercept; Gson parses its reply into OAuthToken.
            var retrofit: Retrofit? = null
            if (mocaaServerMode == ServerMode.LIVE) {
                retrofit = Retrofit.Builder()
                    .baseUrl(mocaaApiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpClient.Builder().build())
                    .build()
            } else {
                val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
                retrofit = Retrofit.Builder()
                    .baseUrl(mocaaApiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build())
                    .build()
            }

            // Request a new client-credentials token and store it with its expiry time
            val service = retrofit!!.create(AuthService::class.java)
            // execute() blocks the current thread until the token endpoint answers, and a network
            // failure throws out of intercept.
            val response = service.requestToken("client_credentials", config.sessionValues["client_id"] as String, config.sessionValues["client_secret"] as String).execute()
            if (response.isSuccessful) {
                val token: OAuthToken = response.body() as OAuthToken

                // Only status 200 stores a token; any other 2xx code is logged and leaves strToken
                // empty.
                if (response.code() == 200) {
                    strToken = token.access_token!!
                    pref.edit().putString("access_token", strToken).commit()

                    // For example, a fetch at epoch second 1000 with expires_in 3600 stores 4600.
                    val new_expire_in: Long = System.currentTimeMillis() / 1000 + token.expires_in
                    pref.edit().putLong("expires_in", new_expire_in).commit()

                    strToken = token.access_token!!
                } else {
                    DebugLog.debug(tag, "[" + AuthInterceptor::class.java.toString() + "] " + response.code())
                }
            } else {
                DebugLog.debug(tag, "[" + AuthInterceptor::class.java.toString() + "] " + response.code())
            }

            // Without a token, the original request is never sent and the caller gets the token
            // endpoint's response (its error body, or an empty one).
            if (TextUtils.isEmpty(strToken)) {
                // The returned response carries the token endpoint's status and headers, and a
                // successful non-200 reply gets an empty text body.
                return response.raw().newBuilder()
                    .body(if (response.isSuccessful) ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), "") else response.errorBody())
                    .build()
            } else {
                val cryptoUtil: CryptoUtil = CryptoUtil

                val enc_request: String? = cryptoUtil.encrypt(requestText)

                val encrypted_request: RequestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), enc_request)

                // This is the same encrypted exchange as the reuse branch, with the freshly
                // fetched token as bearer.
                val serverResponse: Response = chain.proceed(originalRequest.newBuilder()
                    .addHeader("Authorization", "Bearer $strToken")
                    .addHeader("UUID", config.uuid())
                    .addHeader("Enc-Mode", "AESGCM")
                    .post(encrypted_request)
                    .build())

                val res_body: ResponseBody = ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), decryptResponse(serverResponse))

                val dec_response: Response = serverResponse.newBuilder()
                    .body(res_body)
                    .build()

                return dec_response
            }
        }
    }
}
