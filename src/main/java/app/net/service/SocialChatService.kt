/*
 * Declares Retrofit POST endpoints for registering, joining, verifying, leaving and deleting
 * chats, for connecting, disconnecting and checking connection, and for starting a chat; every
 * method sends a nullable string body and returns the response as a string.
 */
package app.net.service

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SocialChatService {
    /**
     * How the string body and reply are encoded depends on the converters of the Retrofit instance
     * that creates this service.
     */
    @POST("v2/social/register-chat")
    fun registerChat(@Body body: String?): Call<String>
    @POST(  "v2/social/join-chat")
    fun joinChat(@Body body: String?): Call<String>
    @POST("v2/social/verify-chat")
    fun verifyChat(@Body body: String?): Call<String>
    @POST("v2/social/leave-chat")
    fun leaveChat(@Body body: String?): Call<String>
    @POST("v2/social/delete-chat")
    fun deleteChat(@Body body: String?): Call<String>
    @POST("v2/social/connect")
    fun connect(@Body body: String?): Call<String>
    @POST("/v2/social/disconnect")
    fun disconnect(@Body body: String?): Call<String>
    @POST("v2/social/check-connect")
    fun checkConnect(@Body body: String?): Call<String>
    @POST("v2/social/start")
    fun startChat(@Body body: String?): Call<String>
}
