package war.war.war.prose.prose

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Insets
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowInsets
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.kakaogame.KGKakaoAuthType
import com.kakaogame.KGKakaoGuildChat
import com.kakaogame.KGLocalPlayer
import com.kakaogame.KGResult
import com.kakaogame.KGResultCallback
import com.kakaogame.KGSession
import com.kakaogame.KGSessionForCustomUI
import com.welbelor.msg.R
import com.welbelor.msg.common.constant.ErrorCode
import com.welbelor.msg.common.constant.GuildChatDeleteType
import com.welbelor.msg.common.constant.GuildChatLeaveType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.common.model.RequestBase
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject
import war.war.war.prose.prose.prose.DeleteGuildChatRequest
import war.war.war.prose.prose.prose.DeleteGuildChatResult
import war.war.war.prose.prose.prose.LeaveGuildChatRequest
import war.war.war.prose.prose.prose.LeaveGuildChatResult
import war.war.war.prose.prose.prose.LoginRequest
import war.war.war.prose.prose.prose.LoginResult
import war.war.war.prose.prose.prose.LogoutRequest
import war.war.war.prose.prose.prose.LogoutResult
import war.war.war.prose.prose.prose.ViewGuildChatRequest
import war.war.war.prose.prose.prose.ViewGuildChatResult
import war.war.war.prose.prose.war.DeleteGuildChatCallback
import war.war.war.prose.prose.war.LeaveGuildChatCallback
import war.war.war.prose.prose.war.LoginCallback
import war.war.war.prose.prose.war.ResponseCallback
import war.war.war.prose.prose.war.ViewGuildChatCallback
import war.war.war.prose.war.prose.ConnectResult
import war.war.war.use.prose.DebugLog
import war.war.war.use.prose.SessionInfo
import app.auth.network.ApiClient
import app.auth.network.ResponseCallback as RetrofitCallback
import app.auth.network.SocialLinker
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult
import app.net.service.SocialChatService

class KakaoGuildChatHandler : BaseSocialProvider() {

    companion object {
        @JvmField
        val TAG: String = KakaoGuildChatHandler::class.simpleName!!
        @JvmField
        val SOCIAL_CODE = SocialType.KAKAO.toCode()
        @JvmField
        val config = SessionInfo

        /**
         * Posts a registerChat request carrying the guild's identity, name, description and master
         * flag. The caller's listener is reached only through GuildChatAgreementListener.
         */
        fun createGuildChat(
            providerInstance: KakaoGuildChatHandler,
            activity: Activity,
            partnerCode: String,
            partnerID: String,
            accountIdentifier: String,
            characterIdentifier: String,
            nickName: String,
            serverIdentifier: String,
            guildIdentifier: String,
            guildName: String,
            isGuildMaster: Boolean,
            guildDescription: String?,
            listener: ResultListener
        ) {
            // The registerChat reply goes to GuildChatAgreementListener, which is handed the
            // handler, the caller's listener, the activity and every request value.
            val innerListener: ResultListener = GuildChatAgreementListener(providerInstance, listener, activity, partnerID, guildIdentifier, serverIdentifier, partnerCode, accountIdentifier, isGuildMaster, guildDescription, nickName, guildName, characterIdentifier)
            var json = ""

            val jsonElement = JSONObject()
            try {
                jsonElement.put("service_code", SocialLinker.config.serviceCode())
                jsonElement.put("social_partner_code", partnerCode)
                jsonElement.put("partner_user_id", partnerID)
                jsonElement.put("game_account_no", accountIdentifier)
                jsonElement.put("character_no", characterIdentifier)
                jsonElement.put("nick_name", nickName)
                jsonElement.put("world_key", serverIdentifier)
                jsonElement.put("guild_id", guildIdentifier)
                jsonElement.put("guild_name", guildName)
                // A null guildDescription removes the key from the JSONObject, so the body then
                // has no guild_description field.
                jsonElement.put("guild_description", guildDescription)
                jsonElement.put("is_guild_master", isGuildMaster)
            } catch (e: JSONException) {

            }

            json = jsonElement.toString()

            // A new ApiClient and Retrofit service are built for each request. enqueue sends the
            // call asynchronously and returns at once.
            val apiClient = ApiClient()
            val retrofit = apiClient.createRetrofit()
            val service = retrofit.create(SocialChatService::class.java)
            val call = service.registerChat(json)
            call.enqueue(RetrofitCallback(innerListener))
        }

        fun joinGuildChat(
            providerInstance: KakaoGuildChatHandler,
            activity: Activity,
            partnerCode: String,
            partnerID: String,
            accountIdentifier: String,
            characterIdentifier: String,
            nickName: String,
            serverIdentifier: String,
            guildIdentifier: String,
            isGuildMaster: Boolean,
            listener: ResultListener
        ) {
            // Guild masters go straight to KGKakaoGuildChat.openKakaoTalkGuildChat for the server
            // and guild. No joinChat request is sent, and the outcome goes to
            // GuildChatResultCallback.
            if (isGuildMaster) {
                KGKakaoGuildChat.openKakaoTalkGuildChat(activity, serverIdentifier, guildIdentifier, GuildChatResultCallback<Any>(listener))
            } else {
                var json = ""
                // For non-masters, the joinChat reply is handled by GuildChatAgreementHandler,
                // which holds the same values.
                val innerListener: ResultListener = GuildChatAgreementHandler(providerInstance, listener, activity, accountIdentifier, characterIdentifier, nickName, partnerCode, serverIdentifier, guildIdentifier, partnerID, isGuildMaster)

                // Same identity fields as createGuildChat, without guild name, description or
                // master flag.
                val jsonElement = JSONObject()
                try {
                    jsonElement.put("service_code", SocialLinker.config.serviceCode())
                    jsonElement.put("social_partner_code", partnerCode)
                    jsonElement.put("partner_user_id", partnerID)
                    jsonElement.put("game_account_no", accountIdentifier)
                    jsonElement.put("character_no", characterIdentifier)
                    jsonElement.put("nick_name", nickName)
                    jsonElement.put("world_key", serverIdentifier)
                    jsonElement.put("guild_id", guildIdentifier)
                } catch (e: JSONException) {

                }

                json = jsonElement.toString()

                val apiClient = ApiClient()
                val retrofit = apiClient.createRetrofit()
                val service = retrofit.create(SocialChatService::class.java)
                val call = service.joinChat(json)
                call.enqueue(RetrofitCallback(innerListener))
            }
        }

        /**
         * Reuses the WebView and dialog built by CheckGuildChatCallback, so webView must already
         * be set or the !! throws. It loads kakao_guildchat_agree_url and shows the dialog only if
         * it isn't already up.
         */
        fun showAgreementPage(providerInstance: KakaoGuildChatHandler) {
            val webview = providerInstance.webView!!
            val url = config.sessionValues["kakao_guildchat_agree_url"] as String
            webview.loadUrl(url)
            val dialog = providerInstance.dialog
            if (dialog != null && !dialog.isShowing) dialog.show()
        }

        /**
         * Called by the four action listeners below after each server reply. It reuses the same
         * dialog and WebView as the guild chat page.
         */
        private fun showResultPage(providerInstance: KakaoGuildChatHandler, code: Int, message: String) {
            val webview = providerInstance.webView!!
            // The cast throws if the session value is absent. code and the encoded message are
            // appended as the query.
            var url = config.sessionValues["kakao_guildchat_result_url"] as String
            // URLEncoder writes spaces as +, and the replace turns them into %20. A literal + in
            // the message is already %2B and is left alone. Example: code 3 with message "no room"
            // gives ?returnCode=3&message=no%20room.
            url += "?returnCode=$code&message=" + URLEncoder.encode(message, "UTF-8").replace("+", "%20")
            webview.loadUrl(url)
            val dialog = providerInstance.dialog
            if (dialog != null && !dialog.isShowing) dialog.show()
            // Because actionType is reset to -1, a later dismissal of this result dialog reaches
            // the else branch of GuildChatDismissListener and starts no request, unless the page
            // first navigates to another action URL.
            providerInstance.actionType = -1
        }
    }

    /**
     * What a manual login hands to LoginResultCallback: this handler, the request's log id and the caller's callback.
     */
    class LoginContext(val handler: KakaoGuildChatHandler, val requestId: Int, val callback: LoginCallback)

    var isAgreed = false
    // -1 none, 0 create, 1 delete, 2 leave, 3 join
    var actionType: Int = -1
    /**
     * Created anew by CheckGuildChatCallback on each successful view check. The web client,
     * release and the show*Page helpers all act on it.
     */
    var dialog: Dialog? = null
    /**
     * The guildchat_webview inside dialog, assigned right after the dialog is built.
     */
    var webView: WebView? = null
    var description: String = ""

    /**
     * Posts deleteChat with the guild identity, the delete type code and the master flag. The raw
     * HttpResult goes to listener through RetrofitCallback.
     */
    fun deleteGuildChat(
        partnerCode: String,
        partnerID: String,
        accountIdentifier: String,
        characterIdentifier: String,
        serverIdentifier: String,
        guildIdentifier: String,
        deleteType: String,
        isGuildMaster: Boolean,
        listener: ResultListener
    ) {
        //send request
        var json: String = ""

        val jsonElement = JSONObject()
        try {
            jsonElement.put("service_code", SocialLinker.config.serviceCode())
            jsonElement.put("social_partner_code", partnerCode)
            jsonElement.put("partner_user_id", partnerID)
            jsonElement.put("game_account_no", accountIdentifier)
            jsonElement.put("character_no", characterIdentifier)
            jsonElement.put("world_key", serverIdentifier)
            jsonElement.put("guild_id", guildIdentifier)
            jsonElement.put("delete_type", deleteType)
            jsonElement.put("is_guild_master", isGuildMaster)
        } catch (e: JSONException) {

        }

        json = jsonElement.toString()

        val apiClient = ApiClient()
        val retrofit = apiClient.createRetrofit()
        val service = retrofit.create(SocialChatService::class.java)
        val call = service.deleteChat(json)
        call.enqueue(RetrofitCallback(listener))
    }

    override fun executeDeleteGuildChat(
        paramObject: RequestBase<*>,
        callback: DeleteGuildChatCallback
    ): DeleteGuildChatResult {
        // The returned DeleteGuildChatResult is empty when returned. The outcome reaches callback
        // later, from the network listener.
        var request  = paramObject as DeleteGuildChatRequest

        val result = DeleteGuildChatResult()

        val requestId = logRequest(TAG, "_ExecuteDeleteGuildChat $request")

        // true is passed as isGuildMaster whatever the request holds.
        deleteGuildChat(
            SOCIAL_CODE,
            request.partnerID,
            request.accountIdentifier,
            request.characterIdentifier,
            request.serverIdentifier,
            request.guildIdentifier,
            request.deleteType.toCode(),
            true,
            object : ResultListener {

                override fun OnResult(httpResult: HttpResult) {
                    // On HTTP failure the callback gets the status code and the network error
                    // message, and return_code is not read.
                    if (!httpResult.isSuccessful()) {
                        val response = DeleteGuildChatResult().SetCode(httpResult.statusCode)
                        response.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
                        callback.OnResult(response)
                    } else {
                        val responseContent = httpResult.responseText
                        val json = JSONObject(responseContent)

                        // optInt gives 0 when return_code is missing or not a number.
                        val code = json.optInt("return_code")

                        // Also stamps the code on the result object that was already returned. The
                        // callback itself gets a fresh object with the same code.
                        result.SetCode(code)
                        logResponse(TAG, requestId, "_ExecuteDeleteGuildChat $json")
                        callback.OnResult(DeleteGuildChatResult().SetCode(code))
                    }
                }
            })
        return result
    }

    /**
     * Resumes the stored SDK session through KGSession.start and reports the outcome through
     * callback. The LoginResult returned here is empty.
     */
    override fun executePersistentLogin(
        paramObject: RequestBase<*>,
        callback: LoginCallback
    ): LoginResult {
        var request  = paramObject as LoginRequest

        val result = LoginResult()

        val requestId = logRequest(TAG, "_ExecutePersistentLogin $request")

        KGSession.start(request.activity, object : KGResultCallback<Void> {
            override fun onResult(resultMsg: KGResult<Void>) {
                logResponse(TAG, requestId, "_ExecutePersistentLogin $resultMsg")
                // There are three outcomes. An SDK failure passes the SDK's code on. Success with
                // no logged-in player gives MSG_ERROR_FAIL. Success with a logged-in player gives
                // MSG_ERROR_SUCCESS plus the player data.
                if (resultMsg.isSuccess()) {
                    if (KGSession.isLoggedIn()) {
                        val kgLocalPlayer = KGLocalPlayer.getCurrentPlayer()
                        val playerID = kgLocalPlayer.playerId
                        val accessToken = KGSession.getAccessToken()

                        val kgLoginPlayer = KGLocalPlayer.getCurrentPlayer()
                        val idpProfile = kgLoginPlayer.getIdpProfile()
                        val userKey = idpProfile.idpUserId
                        val response = LoginResult().SetCode(ErrorCode.MSG_ERROR_SUCCESS.value())
                        response.partnerId = playerID
                        response.accessToken = accessToken
                        // partnerGroupId joins idpCode's code and idpUserId with no separator. For
                        // example, code "ab" and user id "42" give "ab42".
                        response.partnerGroupId = idpProfile.idpCode.getCode() + userKey

                        callback.OnResult(response)
                    } else
                        callback.OnResult(LoginResult().SetCode(ErrorCode.MSG_ERROR_FAIL.value()))
                } else
                    callback.OnResult(LoginResult().SetCode(resultMsg.code))
            }
        })
        return result
    }

    /**
     * Same request shape as deleteGuildChat, but it sends leave_type and no master flag, and posts
     * to leaveChat.
     */
    fun leaveGuildChat(
        partnerCode: String,
        partnerID: String,
        accountIdentifier: String,
        characterIdentifier: String,
        serverIdentifier: String,
        guildIdentifier: String,
        leaveType: GuildChatLeaveType,
        listener: ResultListener
    ) {
        //send request
        var json: String = ""

        val jsonElement = JSONObject()
        try {
            jsonElement.put("service_code", SocialLinker.config.serviceCode())
            jsonElement.put("social_partner_code", partnerCode)
            jsonElement.put("partner_user_id", partnerID)
            jsonElement.put("game_account_no", accountIdentifier)
            jsonElement.put("character_no", characterIdentifier)
            jsonElement.put("world_key", serverIdentifier)
            jsonElement.put("guild_id", guildIdentifier)
            jsonElement.put("leave_type", leaveType.toCode())
        } catch (e: JSONException) {

        }

        json = jsonElement.toString()

        val apiClient = ApiClient()
        val retrofit = apiClient.createRetrofit()
        val service = retrofit.create(SocialChatService::class.java)
        val call = service.leaveChat(json)
        call.enqueue(RetrofitCallback(listener))
    }

    /**
     * Mirrors executeDeleteGuildChat: an empty result is returned at once, and the HTTP status or
     * return_code reaches callback later.
     */
    override fun executeLeaveGuildChat(
        paramObject: RequestBase<*>,
        callback: LeaveGuildChatCallback
    ): LeaveGuildChatResult {
        var request  = paramObject as LeaveGuildChatRequest

        val result = LeaveGuildChatResult()

        val requestId = logRequest(TAG, "_ExecuteLeaveGuildChat $request")

        leaveGuildChat(
            SOCIAL_CODE,
            request.partnerID,
            request.accountIdentifier,
            request.characterIdentifier,
            request.serverIdentifier,
            request.guildIdentifier,
            request.leaveType,
            object : ResultListener {

                override fun OnResult(httpResult: HttpResult) {
                    // A failed HTTP result reports its status with the network error message, and
                    // the body is not parsed.
                    if (!httpResult.isSuccessful()) {
                        val response = LeaveGuildChatResult().SetCode(httpResult.statusCode)
                        response.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
                        callback.OnResult(response)
                    } else {
                        val responseContent = httpResult.responseText
                        val json = JSONObject(responseContent)

                        val code = json.optInt("return_code")

                        // Stamps the already-returned result, while callback receives a new
                        // LeaveGuildChatResult carrying the same code.
                        result.SetCode(code)

                        logResponse(TAG, requestId, "_LeaveGuildChat $json")

                        callback.OnResult(LeaveGuildChatResult().SetCode(code))
                    }
                }
            })

        return result
    }

    /**
     * Maps the SDK logout result to a LogoutResult, with the success code on success and the SDK's
     * code otherwise. listener is called in both cases.
     */
    class KakaoLogoutCallback(private val listener: ResponseCallback) :
        KGResultCallback<Void> {
        override fun onResult(resultMsg: KGResult<Void>) {
            var code = ErrorCode.MSG_ERROR_SUCCESS.value()
            if (resultMsg.isSuccess) {
                DebugLog.debug(TAG, "KAKAO LOGOUT SUCCESS")
            } else {
                code = resultMsg.code
                DebugLog.debug(TAG, "KAKAO LOGOUT FAIL")
            }
            val response = LogoutResult().SetCode(code)
            listener.OnResult(response)
        }
    }

    /**
     * Logs the request and hands off to KGSessionForCustomUI.logout. Nothing is returned, and the
     * result arrives through KakaoLogoutCallback.
     */
    override fun executeLogout(paramObject: RequestBase<*>, callback: ResponseCallback) {
        val request  = paramObject as LogoutRequest

        logRequest(TAG, "_ExecuteLogout $request")

        KGSessionForCustomUI.logout(
            request.activity,
            KakaoLogoutCallback(callback)
        )
    }

    /**
     * Entry point of the web flow. It asks the server, through verifyChat, whether the guild chat
     * exists, and CheckGuildChatCallback then decides whether to open the dialog. The result
     * returned here is empty.
     */
    override fun executeViewGuildChat(
        paramObject: RequestBase<*>,
        callback: ViewGuildChatCallback
    ): ViewGuildChatResult {
        val request  = paramObject as ViewGuildChatRequest

        val result = ViewGuildChatResult()

        val requestId = logRequest(TAG, "ExecuteViewGuildChat $request")

        //send request
        var json: String = ""

        val jsonElement = JSONObject()
        try {
            jsonElement.put("service_code", SocialLinker.config.serviceCode())
            // Unlike the delete and leave paths, the partner code here comes from the request and
            // not from SOCIAL_CODE.
            jsonElement.put("social_partner_code", request.partnerCode)
            jsonElement.put("partner_user_id", request.partnerID)
            jsonElement.put("game_account_no", request.accountIdentifier)
            jsonElement.put("character_no", request.characterIdentifier)
            jsonElement.put("world_key", request.serverIdentifier)
            jsonElement.put("guild_id", request.guildIdentifier)
            jsonElement.put("is_guild_master", request.isGuildMaster)
        } catch (e: JSONException) {

        }

        json = jsonElement.toString()

        val apiClient = ApiClient()
        val retrofit = apiClient.createRetrofit()
        val service = retrofit.create(SocialChatService::class.java)
        val call = service.verifyChat(json)
        // The request is passed along so the dismiss listener can reuse its fields for the
        // follow-up action.
        call.enqueue(RetrofitCallback(CheckGuildChatCallback(this, requestId, callback, request)))
        return result
    }

    override fun release() {
        // Dismissing here fires GuildChatDismissListener, so whatever actionType holds at that
        // moment decides whether a follow-up request is sent.
        if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
    }

    /**
     * Tries the stored session first through executePersistentLogin, and opens the interactive
     * login only if that does not succeed.
     */
    override fun executeManualLogin(paramObject: RequestBase<*>, callback: LoginCallback): LoginResult {
        val request  = paramObject as LoginRequest

        val result = LoginResult()

        val requestId = logRequest(TAG, "_ExecuteManualLogin $request")

        executePersistentLogin(request, object : LoginCallback {

            override fun OnResult(result: Any?) {
                // This result parameter shadows the outer result of the method.
                val kakaoLoginResult = result as LoginResult
                if (!kakaoLoginResult.IsSuccess()) {
                    // Any non-success, whether MSG_ERROR_FAIL or an SDK error code, leads to
                    // loginKakao with KGKakaoAuthType.KakaoTalk. LoginResultCallback then receives
                    // the LoginContext.
                    KGSessionForCustomUI.loginKakao(request.activity, KGKakaoAuthType.KakaoTalk,
                        LoginResultCallback<Any>(LoginContext(this@KakaoGuildChatHandler, requestId, callback)))
                } else {
                    callback.OnResult(kakaoLoginResult)
                }
            }
        })

        return result
    }


    override fun handleCreate(activity: Activity) {
        //nothing
    }

    override fun handleStart(activity: Activity) {
        //nothing
    }

    /**
     * Forwards the resume to KGSession. The callback only logs, whatever the result.
     */
    override fun handleResume(activity: Activity) {
        KGSession.resume(
            activity,
            object :
                KGResultCallback<Void> {
                override fun onResult(resultMsg: KGResult<Void>) {
                    logRequest(TAG, "Kakao Command On Resume")
                }
            })
    }

    /**
     * Forwards the pause to KGSession. As with resume, the callback only logs.
     */
    override fun handlePause(activity: Activity) {
        val cbOnPause =
            object :
                KGResultCallback<Void> {
                override fun onResult(resultMsg: KGResult<Void>) {
                    logRequest(TAG, "Kakao Command On Pause")
                }
            }
        KGSession.pause(activity, cbOnPause)
    }

    override fun handleStop(activity: Activity) {
        //nothing
    }


    inner class GuildChatWebViewClient : WebViewClient() {
        /**
         * These are matched by case-insensitive prefix, so a query or extra text after them still
         * matches.
         */
        private val closeUrl = "wmp://close"
        private val createUrl = "wmp://guildChatCreate"
        private val deleteUrl = "wmp://guildChatDelete"
        private val leaveUrl = "wmp://guildChatLeave"
        private val joinUrl = "wmp://guildChatJoin"
        private val agreeUrl = "wmp://guildChatAgree"

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            DebugLog.debug(TAG, "[star]     url : $url")
            super.onPageStarted(view, url, bitmap)
        }

        /**
         * Variant for API 21 and up. It rebuilds the URL from scheme, host and query, dropping any
         * path. With no query the text ends in "?null", which still matches by prefix.
         */
        @RequiresApi(21)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val scheme = request!!.url.scheme
            val host = request.url.host
            val query = request.url.query
            val curURI = "$scheme://$host?$query"
            DebugLog.debug(TAG, "[star]     url : $curURI")
            // The branches are tried in order and at most one applies. A URL that matches none
            // leaves actionType, isAgreed and description unchanged.
            if (curURI.lowercase(Locale.getDefault()).startsWith(createUrl.lowercase(Locale.getDefault()))) {
                actionType = 0

                // Finds the description parameter name case-insensitively, then reads its value,
                // which Uri.getQueryParameter returns decoded. For example, description=Hi%20all
                // gives "Hi all".
                if (!TextUtils.isEmpty(query)) {
                    val curQueryParameters = request.url.queryParameterNames
                    var key: String? = null
                    for (one in curQueryParameters) {
                        if (one.lowercase(Locale.getDefault()) == "description") {
                            key = one
                            break
                        }
                    }
                    if (key != null) {
                        description =
                            request.url.getQueryParameter(key)!!
                    }
                }

                // Create dismisses here as well, so the check further down then finds the dialog
                // already closed.
                if (dialog!!.isShowing) dialog?.dismiss()
            } else if (curURI.lowercase(Locale.getDefault()).startsWith(deleteUrl.lowercase(Locale.getDefault()))) {
                actionType = 1
            } else if (curURI.lowercase(Locale.getDefault()).startsWith(leaveUrl.lowercase(Locale.getDefault()))) {
                actionType = 2
            } else if (curURI.lowercase(Locale.getDefault()).startsWith(joinUrl.lowercase(Locale.getDefault()))) {
                actionType = 3
            } else if (curURI.lowercase(Locale.getDefault()).startsWith(agreeUrl.lowercase(Locale.getDefault()))) {
                isAgreed = true
            } else if (curURI.lowercase(Locale.getDefault()).startsWith(closeUrl.lowercase(Locale.getDefault()))) {
                actionType = -1
                isAgreed = false
            }

            // Runs for every URL that reaches this method, matched or not. The dismissal triggers
            // onDismiss, which reads the actionType just set.
            if (dialog!!.isShowing) dialog?.dismiss()

            // Defers to the base class on whether the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Variant for the URL-string callback. The prefix matching is the same, but description is
         * cut out of the text by hand.
         */
        @RequiresApi(19)
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            DebugLog.debug(TAG, "[star]     url : $url")

            if (url!!.lowercase(Locale.getDefault()).startsWith(createUrl.lowercase(Locale.getDefault()))) {
                actionType = 0

                val arrURI = url.split("?")
                if (arrURI.size > 1) {
                    if (!TextUtils.isEmpty(arrURI[1])) {
                        val descriptArr = arrURI[1].split("description=")
                        if (descriptArr.size > 1) {
                            description =
                                URLDecoder.decode(descriptArr[1].split("&")[0], "UTF-8")
                        }
                    }
                }
            } else if (url.lowercase(Locale.getDefault()).startsWith(deleteUrl.lowercase(Locale.getDefault()))) {
                actionType = 1
            } else if (url.lowercase(Locale.getDefault()).startsWith(leaveUrl.lowercase(Locale.getDefault()))) {
                actionType = 2
            } else if (url.lowercase(Locale.getDefault()).startsWith(joinUrl.lowercase(Locale.getDefault()))) {
                actionType = 3
            } else if (url.lowercase(Locale.getDefault()).startsWith(agreeUrl.lowercase(Locale.getDefault()))) {
                isAgreed = true
            } else if (url.lowercase(Locale.getDefault()).startsWith(closeUrl.lowercase(Locale.getDefault()))) {
                actionType = -1
                isAgreed = false
            }

            // As in the other variant, any URL arriving here closes the dialog and so triggers the
            // dismiss listener.
            if (dialog!!.isShowing) dialog?.dismiss()

            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

    }
    /**
     * Handles the verifyChat reply. Errors go straight to callback, while return_code 1 builds and
     * shows the guild chat dialog and then reports success. It keeps the request for the follow-up
     * actions run by its inner dismiss listener.
     */
    class CheckGuildChatCallback(val providerInstance: KakaoGuildChatHandler, private val requestId: Int, private val callback: ViewGuildChatCallback, private val request: ViewGuildChatRequest) : ResultListener {

            override fun OnResult(Response: HttpResult) {
                providerInstance.logResponse(TAG, requestId, "CallCheckMadeGuildChat " + Response.statusCode)

                // Requires both a successful result and status exactly 200. Anything else reports
                // that status with the network error message.
                if (!Response.isSuccessful() || Response.statusCode != 200) {
                    val response = ViewGuildChatResult()
                    response.SetCode(Response.statusCode)
                    response.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
                    callback.OnResult(response)
                } else {
                    val result = ConnectResult()
                    val json = JSONObject(Response.responseText)

                    val code = json.optInt("return_code")
                    // is_exist_chat feeds the page URL, and optBoolean yields false when the key
                    // is absent.
                    val isCreated = json.optBoolean("is_exist_chat")
                    val description = json.optString("guild_description")

                    // Stored on the handler so the web client can replace it and createGuildChat
                    // can send it.
                    providerInstance.description = description
                    if (providerInstance.description == null) providerInstance.description = ""
                    // result is the ConnectResult shared with the dismiss listener, whose
                    // follow-up callbacks overwrite its code.
                    result.SetCode(code)

                    providerInstance.logResponse(TAG, requestId, "CallCheckMadeGuildChat $json")
                    // Only return_code 1 opens the dialog. Any other code is passed on unchanged,
                    // and no dialog is built.
                    if (code != 1) callback.OnResult(ViewGuildChatResult().SetCode(code)) else {
                        // A new Dialog replaces any previous one on each successful check.
                        providerInstance.dialog = Dialog(request.activity)
                        providerInstance.dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        providerInstance.dialog!!.setContentView(R.layout.guildchat_web)

                        // The dismiss listener is where the user's choice in the page becomes a
                        // server request.
                        providerInstance.dialog!!.setOnDismissListener(
                            GuildChatDismissListener(
                                result
                            )
                        )

                        val c = request.activity
                        var w = 0
                        var h = 0

                        // On API 30 and up, the usable size is the window bounds minus the system
                        // bar insets. Below that, the DisplayMetrics width and height are used as
                        // they are.
                        if (Build.VERSION.SDK_INT>=30) {
                            val metrics = c.windowManager.currentWindowMetrics
                            val insets: Insets = metrics.windowInsets
                                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

                            w = metrics.getBounds().width()
                            w -= insets.left + insets.right
                        } else {
                            val dm = DisplayMetrics()
                            c.windowManager.defaultDisplay.getMetrics(dm)
                            w = dm.widthPixels
                        }

                        if (Build.VERSION.SDK_INT>=30) {
                            val metrics = c.windowManager.currentWindowMetrics
                            val insets: Insets = metrics.windowInsets
                                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

                            h = metrics.getBounds().height()
                            h -= insets.bottom + insets.top
                        } else {
                            val dm = DisplayMetrics()
                            c.windowManager.defaultDisplay.getMetrics(dm)
                            h = dm.heightPixels
                        }

                        // The dialog is a 2:1 box sized from the screen, with height at 90% of the
                        // smaller of half the long side and the short side. Example: 2340x1080
                        // gives min(1170, 1080)=1080, so h=972 and w=1944.
                        val maxSide = max(w, h)
                        val minSide = min(w, h)
                        h = (min(maxSide / 2, minSide) * 0.9f).toInt()
                        w = h * 2

                        // The computed size is applied by writing back the window's layout
                        // attributes.
                        val p = providerInstance.dialog!!.window!!.attributes
                        p.width = w
                        p.height = h
                        providerInstance.dialog!!.window!!.attributes = p

                        // The WebView comes from the guildchat_web layout. clearCache(true) also
                        // drops disk-cached files, so the page is fetched fresh.
                        providerInstance.webView = providerInstance.dialog!!.findViewById<WebView>(R.id.guildchat_webview)
                        providerInstance.webView!!.clearCache(true)
                        // The intercepting client is set before any page loads, so the first
                        // navigation is already watched.
                        providerInstance.webView!!.setWebViewClient(providerInstance.GuildChatWebViewClient())

                        val webSetting = providerInstance.webView!!.settings
                        webSetting.useWideViewPort = true
                        webSetting.loadWithOverviewMode = true
                        webSetting.javaScriptCanOpenWindowsAutomatically = true
                        webSetting.setSupportMultipleWindows(true)
                        webSetting.javaScriptEnabled = true
                        webSetting.domStorageEnabled = true

                        var url: String = ""
                        // Masters get the manage page and others the plain page. Both URLs come
                        // from session values, and the cast throws if a value is absent.
                        url = if (request.isGuildMaster) config.sessionValues["kakao_guildchat_manage_url"] as String
                        else config.sessionValues["kakao_guildchat_url"] as String

                        // Builds the query from isCreated, the master flag, the master's character
                        // name (null becomes empty), the guild name and the description. Each text
                        // value is URL-encoded with + replaced by %20. Example: guild name "Red
                        // Fox" appears as guildName=Red%20Fox.
                        url += "?isExistGuildChat=" + isCreated + "&isGuildMaster=" + request.isGuildMaster + "&guildMasterCharacterName=" + URLEncoder.encode(request.guildMasterCharacterName.orEmpty(), "UTF-8").replace("+", "%20") + "&guildName=" + URLEncoder.encode(request.guildName, "UTF-8").replace("+", "%20") + "&guildDescription="
                        val encodeDescription = URLEncoder.encode(providerInstance.description, "UTF-8")
                        url += encodeDescription.replace("+", "%20")

                        providerInstance.webView!!.loadUrl(url)
                        providerInstance.dialog!!.show()

                        // Success is reported as soon as the dialog is shown. The outcome of any
                        // later action appears only on the result page, not through callback.
                        callback.OnResult(ViewGuildChatResult().SetCode(ErrorCode.MSG_ERROR_SUCCESS.value()))
                    }
                }
            }

            /**
             * Inner class, so it reads request and requestId from the enclosing callback. On each
             * dismissal it turns actionType into at most one request: 3 join, 0 create, 1 delete,
             * 2 leave. -1 or any other value only resets actionType to -1.
             */
            inner class GuildChatDismissListener(private val result: ConnectResult) :
                DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface) {
                    if (providerInstance.actionType == 3) {
                        // Join passes request.isGuildMaster, so a master here opens the SDK chat
                        // instead of posting joinChat.
                        joinGuildChat(
                            providerInstance,
                            request.activity,
                            SOCIAL_CODE,
                            request.partnerID,
                            request.accountIdentifier,
                            request.characterIdentifier,
                            request.nickName,
                            request.serverIdentifier,
                            request.guildIdentifier,
                            request.isGuildMaster,
                            JoinGuildChatCallback()
                        )
                    } else if (providerInstance.actionType == 0) {
                        createGuildChat(
                            providerInstance,
                            request.activity,
                            SOCIAL_CODE,
                            request.partnerID,
                            request.accountIdentifier,
                            request.characterIdentifier,
                            request.nickName,
                            request.serverIdentifier,
                            request.guildIdentifier,
                            request.guildName,
                            request.isGuildMaster,
                            providerInstance.description,
                            CreateGuildChatCallback()
                        )
                    } else if (providerInstance.actionType == 1) {
                        // Delete here always uses GuildChatDeleteType.DELETE and the request's own
                        // master flag.
                        providerInstance.deleteGuildChat(
                            SOCIAL_CODE,
                            request.partnerID,
                            request.accountIdentifier,
                            request.characterIdentifier,
                            request.serverIdentifier,
                            request.guildIdentifier,
                            GuildChatDeleteType.DELETE.toCode(),
                            request.isGuildMaster,
                            DeleteGuildChatListener()
                        )
                    } else if (providerInstance.actionType == 2) {
                        // Leave here always uses GuildChatLeaveType.EXIT.
                        providerInstance.leaveGuildChat(
                            SOCIAL_CODE,
                            request.partnerID,
                            request.accountIdentifier,
                            request.characterIdentifier,
                            request.serverIdentifier,
                            request.guildIdentifier,
                            GuildChatLeaveType.EXIT,
                            LeaveGuildChatListener()
                        )
                    } else {
                        providerInstance.actionType = -1
                    }
                }

                /**
                 * Clears actionType first. An HTTP failure shows the status and the raw body on
                 * the result page. A return_code other than 1 shows the code and the memo.
                 * return_code 1 shows nothing.
                 */
                inner class JoinGuildChatCallback : ResultListener {

                    override fun OnResult(Response: HttpResult) {
                        providerInstance.actionType = -1

                        if (!Response.isSuccessful()) {
                            // responseText is asserted non-null here.
                            showResultPage(providerInstance, Response.statusCode, Response.responseText!!)
                        } else {
                            val responseContent = Response.responseText
                            val json = JSONObject(responseContent)

                            val code = json.optInt("return_code")
                            // optString supplies the memo text, which becomes the result page
                            // message.
                            val memo = json.optString("memo")

                            // Writes the server code into the ConnectResult shared with
                            // CheckGuildChatCallback.
                            result.SetCode(code)

                            providerInstance.logResponse(TAG, requestId, "JoinGuildChat $json")

                            if (code != 1) showResultPage(
                                providerInstance,
                                code,
                                memo
                            )
                        }
                    }
                }

                /**
                 * Same handling as join: the result page appears only on HTTP failure or on a
                 * return_code other than 1.
                 */
                inner class CreateGuildChatCallback : ResultListener {

                    override fun OnResult(Response: HttpResult) {
                        providerInstance.actionType = -1

                        if (!Response.isSuccessful()) {
                            showResultPage(providerInstance, Response.statusCode, Response.responseText!!)
                        } else {
                            val responseContent = Response.responseText
                            val json = JSONObject(responseContent)

                            val code = json.optInt("return_code")
                            val memo = json.optString("memo")

                            result.SetCode(code)

                            providerInstance.logResponse(TAG, requestId, "CreateGuildChat $json")

                            if (code != 1) showResultPage(
                                providerInstance,
                                code,
                                memo
                            )
                        }
                    }
                }

                /**
                 * Unlike join and create, delete shows the result page after every reply,
                 * including return_code 1.
                 */
                inner class DeleteGuildChatListener : ResultListener {

                    override fun OnResult(Response: HttpResult) {
                        providerInstance.actionType = -1

                        if (!Response.isSuccessful()) {
                            showResultPage(providerInstance, Response.statusCode, Response.responseText!!)
                        } else {
                            val responseContent = Response.responseText
                            val json = JSONObject(responseContent)

                            val code = json.optInt("return_code")
                            val memo = json.optString("memo")

                            result.SetCode(code)

                            providerInstance.logResponse(TAG, requestId, "DeleteGuildChat $json")

                            showResultPage(
                                providerInstance,
                                code,
                                memo
                            )
                        }
                    }
                }

                /**
                 * Like delete, leave shows the result page for every reply, with the code and memo
                 * from the server.
                 */
                inner class LeaveGuildChatListener : ResultListener {

                    override fun OnResult(Response: HttpResult) {
                        providerInstance.actionType = -1

                        if (!Response.isSuccessful()) {
                            showResultPage(providerInstance, Response.statusCode, Response.responseText!!)
                        } else {
                            val responseContent = Response.responseText
                            val json = JSONObject(responseContent)

                            val code = json.optInt("return_code")
                            val memo = json.optString("memo")

                            result.SetCode(code)

                            providerInstance.logResponse(TAG, requestId, "LeaveGuildChat $json")

                            showResultPage(
                                providerInstance,
                                code,
                                memo
                            )
                        }
                    }
                }
            }
        }
}
