/*
 * Declares a Retrofit call that posts client credentials as a form-encoded body and yields a
 * parsed OAuthToken.
 */
package app.net.service

import com.welbelor.msg.api.mocaa.model.OAuthToken
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthService {
    /**
     * Each argument is sent as the form field named in its annotation.
     */
    @FormUrlEncoded
    @POST("v2/oauth/token")
    fun requestToken(@Field("grant_type") grantType: String,
                     @Field("client_id") clientId: String,
                     @Field("client_secret") clientSecret: String): Call<OAuthToken>
}
