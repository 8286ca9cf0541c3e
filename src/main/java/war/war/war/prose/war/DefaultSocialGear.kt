/*
 * Turns social-account requests into server calls and reports each outcome to a listener. Connect
 * and force-connect hand the request fields to SocialLinker.linkSocialAccount and differ only in
 * the mode string. Disconnect and connection-status lookups instead build a JSON body and send it
 * through a Retrofit SocialChatService. Each method logs the request through SocialGearBase, gets
 * back a request id, and tags the response log with that id so the two lines can be matched. The
 * returned MSGResult objects are created empty; the listener callback carries the real status
 * code, the message and, for lookups, the connected flag.
 */
package war.war.war.prose.war

import android.app.Activity
import android.text.TextUtils

import com.welbelor.msg.common.constant.ErrorCode
import com.welbelor.msg.common.model.RequestBase
import com.welbelor.msg.interfaces.model.MSGResultConnect
import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo

import org.json.JSONException
import org.json.JSONObject

import war.war.war.prose.war.prose.ConnectInfoResult
import war.war.war.prose.war.prose.ConnectResult
import war.war.war.prose.war.prose.DisconnectResult
import war.war.war.prose.war.prose.SocialConnectInfoRequest
import war.war.war.prose.war.prose.SocialConnectRequest
import war.war.war.prose.war.prose.SocialDisconnectRequest
import war.war.war.prose.war.war.ConnectInfoListener
import war.war.war.prose.war.war.SocialConnectListener
import war.war.war.prose.war.war.SocialDisconnectListener
import app.auth.network.ApiClient
import app.auth.network.ResponseCallback
import app.auth.network.SocialLinker
import war.war.war.war.war.prose.ResultListener
import app.net.use.HttpResult
import app.net.service.SocialChatService

/**
 * Implements the four request hooks over the network and leaves the release and activity lifecycle
 * hooks empty.
 */
class DefaultSocialGear : SocialGearBase() {

    /**
     * The caller must pass a SocialConnectRequest; the cast fails for any other request type.
     */
    override fun doConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect {
        val request: SocialConnectRequest =param as SocialConnectRequest
        // The id returned here is captured by the callback below, so the response log line carries
        // the same number as this request line.
        val requestId = logRequest(TAG, "_Connect $request}")

        val socialLinker = SocialLinker
        val socialPartnerCode = request.socialType.toCode()
        val isSamePartnerCode = request.samePartnerCode
        val socialPartnerId = request.socialPartnerId
        val socialPartnerGroupId = request.socialPartnerGroupId
        val accountIdentifier = request.accountIdentifier
        // TextUtils.isEmpty treats null and "" alike, so a missing character identifier is sent as
        // "" and the !! only runs on a non-empty value; for example null gives "" and "c7" stays
        // "c7".
        val characterIdentifier = if (TextUtils.isEmpty(request.characterIdentifier)) "" else request.characterIdentifier!!
        val worldId = request.worldId
        // The mode string "normal" is the only argument that differs from doForceConnect, which
        // passes "forceconnect".
        socialLinker.linkSocialAccount(
            socialPartnerCode,
            socialPartnerId,
            socialPartnerGroupId,
            isSamePartnerCode,
            accountIdentifier,
            characterIdentifier,
            worldId,
            "normal",
            object : ResultListener
            {
                override fun OnResult(httpResult: HttpResult) {
                    val connectResult = ConnectResult()
                    // Both checks must pass; a response marked successful but with status 204
                    // still takes this branch, and the listener gets 204 as the code together with
                    // the generic network message.
                    if (!httpResult.isSuccessful() || httpResult.statusCode != 200) {
                        connectResult.SetCode(httpResult.statusCode)
                        connectResult.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
                        listener.OnResult(connectResult)
                        return
                    }

                    // optInt falls back to 0, so a body without return_code reports code 0.
                    val resultObj = JSONObject(httpResult.responseText)

                    val resultCode = resultObj.optInt("return_code")
                    connectResult.SetCode(resultCode)
                    logResponse(TAG, requestId, "_Connect $resultObj")

                    listener.OnResult(connectResult)
                }
            }
        )
        // The empty result is returned at once; the caller learns the outcome only through the
        // listener.
        return MSGResultConnect()
    }

    /**
     * Same flow as doConnect apart from the mode string and the log prefix, so a change to one
     * usually belongs in both.
     */
    override fun doForceConnect(param: RequestBase<*>, listener: SocialConnectListener): MSGResultConnect {
        val request: SocialConnectRequest =param as SocialConnectRequest
        val requestId = logRequest(TAG, "_ForceConnect $request")

        val socialLinker = SocialLinker
        val socialPartnerCode = request.socialType.toCode()
        val isSamePartnerCode = request.samePartnerCode
        val socialPartnerId = request.socialPartnerId
        val socialPartnerGroupId = request.socialPartnerGroupId
        val accountIdentifier = request.accountIdentifier
        val characterIdentifier = if (TextUtils.isEmpty(request.characterIdentifier)) "" else request.characterIdentifier!!
        val worldId = request.worldId
        socialLinker.linkSocialAccount(
            socialPartnerCode,
            socialPartnerId,
            socialPartnerGroupId,
            isSamePartnerCode,
            accountIdentifier,
            characterIdentifier,
            worldId,
            "forceconnect",
            object : ResultListener
            {
                override fun OnResult(httpResult: HttpResult) {
                    val connectResult = ConnectResult()
                    if (!httpResult.isSuccessful() || httpResult.statusCode != 200) {
                        connectResult.SetCode(httpResult.statusCode)
                        connectResult.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)
                        listener.OnResult(connectResult)
                        return
                    }

                    val resultObj = JSONObject(httpResult.responseText)

                    val resultCode = resultObj.optInt("return_code")
                    connectResult.SetCode(resultCode)
                    logResponse(TAG, requestId, "_ForceConnect $resultObj")

                    listener.OnResult(connectResult)
                }
            }
        )
        return MSGResultConnect()
    }

    /**
     * The caller must pass a SocialDisconnectRequest. Unlike connect, this request goes straight
     * to SocialChatService rather than through linkSocialAccount.
     */
    override fun doDisconnect(param: RequestBase<*>, listener: SocialDisconnectListener): MSGResultDisconnect {
        val request: SocialDisconnectRequest =param as SocialDisconnectRequest
        val requestId = logRequest(TAG, "_Disconnect $request")

        val socialLinker = SocialLinker
        val socialPartnerCode = request.socialType.toCode()
        val isSamePartnerCode = request.samePartnerCode
        val accountIdentifier = request.accountIdentifier
        val characterIdentifier = if (TextUtils.isEmpty(request.characterIdentifier)) "" else request.characterIdentifier!!
        val disconnectType = request.disconnectType
        val worldId = request.worldId

        // Built before the request so it can be wrapped in ResponseCallback. A reply counts as
        // success only when isSuccessful holds and the status is 200; the server's return_code, or
        // 0 when absent, then becomes the code.
        val resultListener = object : ResultListener {
            override fun OnResult(httpResult: HttpResult) {

                val result = DisconnectResult()
                if (httpResult.isSuccessful() && httpResult.statusCode == 200) {
                    val resultObj = JSONObject(httpResult.responseText)

                    val resultCode = resultObj.optInt("return_code")
                    result.SetCode(resultCode)
                    logResponse(TAG, requestId, "_Disconnect $resultObj")

                    listener.OnResult(result)
                } else {
                    // On failure the HTTP status becomes the code, so a 500 reply gives code 500
                    // with the network error message.
                    result.SetCode(httpResult.statusCode)
                    result.SetMessage(ErrorCode.MSG_ERROR_NETWORK.message()!!)

                    listener.OnResult(result)
                }
            }
        }

        // Body keys differ from the request's property names; for example accountIdentifier goes
        // out as game_account_no and worldId as world_key.
        val params = JSONObject()
        try {
            params.put("service_code", SocialLinker.config.serviceCode())
            params.put("social_partner_code", socialPartnerCode)
            params.put("is_same_partner_code", isSamePartnerCode)
            params.put("game_account_no", accountIdentifier)
            params.put("character_no", characterIdentifier)
            params.put("world_key", worldId)
            params.put("disconnect_type", disconnectType.toCode())
        } catch (e: JSONException) {
            // ignore
        }

        val body = params.toString()
        // A new ApiClient and Retrofit instance are built on every call. Retrofit's enqueue runs
        // the request off the calling thread, and ResponseCallback wraps resultListener to receive
        // the outcome.
        val apiClient = ApiClient()
        val retrofit = apiClient.createRetrofit()
        val service = retrofit.create(SocialChatService::class.java)
        val call = service.disconnect(body)
        call.enqueue(ResponseCallback(resultListener))

        // As with connect, the returned object is empty and the outcome arrives through the
        // listener.
        return MSGResultDisconnect()
    }


    /**
     * Requires a SocialConnectInfoRequest. The status query sends no partner id, no group id and
     * no same-partner flag.
     */
    override fun doGetConnectInfo(param: RequestBase<*>, listener: ConnectInfoListener): MSGResultGetConnectInfo {
        val request: SocialConnectInfoRequest =param as SocialConnectInfoRequest
        val requestId = logRequest(TAG, "_GetConnectInfo $request}")

        val socialLinker = SocialLinker
        val socialPartnerCode = request.socialType.toCode()
        val accountIdentifier = request.accountIdentifier
        val characterIdentifier = if (TextUtils.isEmpty(request.characterIdentifier)) "" else request.characterIdentifier!!
        val worldId = request.worldId

        val resultListener = object : ResultListener {
            override fun OnResult(httpResult: HttpResult) {
                // Only isSuccessful is checked here, not the 200 status that connect and
                // disconnect also require.
                if (!httpResult.isSuccessful()) {
                    listener.OnResult(
                        ConnectInfoResult().SetCode(httpResult.statusCode).SetMessage(
                            ErrorCode.MSG_ERROR_NETWORK.message()!!
                        )
                    )
                    return
                }

                val result = ConnectInfoResult()
                val resultObj = JSONObject(httpResult.responseText)

                val resultCode = resultObj.optInt("return_code")
                logResponse(TAG, requestId, "_GetConnectInfo $resultObj")
                // Only return code 1 counts as success. Any other code, including 0 for a missing
                // field, is passed on without reading is_connect.
                if (resultCode != 1) {
                    result.SetCode(resultCode)
                    listener.OnResult(result)
                    return
                }

                // optBoolean yields false when is_connect is absent, so a success reply without
                // the field reports not connected.
                result.connected = resultObj.optBoolean("is_connect")
                result.SetCode(resultCode)

                listener.OnResult(result)
            }
        }

        val params = JSONObject()
        try {
            params.put("service_code", SocialLinker.config.serviceCode())
            params.put("social_partner_code", socialPartnerCode)
            params.put("game_account_no", accountIdentifier)
            params.put("character_no", characterIdentifier)
            params.put("world_key", worldId)
        } catch (e: JSONException) {
            // ignore
        }

        val body = params.toString()
        val apiClient = ApiClient()
        val retrofit = apiClient.createRetrofit()
        val service = retrofit.create(SocialChatService::class.java)
        val call = service.checkConnect(body)
        call.enqueue(ResponseCallback(resultListener))

        return MSGResultGetConnectInfo()
    }


    /**
     * The class keeps no fields of its own, and each call builds its own client, so release has
     * nothing to free here.
     */
    override fun releaseResources() {
    }

    /**
     * Lifecycle events arrive through SocialGearBase's onCreate to onStop forwarding; this gear
     * takes no action on them.
     */
    override fun onCreated(activity: Activity) {

    }

    override fun onStarted(activity: Activity) {

    }

    override fun onResumed(activity: Activity) {

    }

    override fun onPaused(activity: Activity) {

    }

    override fun onStopped(activity: Activity) {

    }

    companion object {
        @JvmField
        val TAG: String = DefaultSocialGear::class.simpleName!!
    }
}
