/*
 * Exposes the SDK's public calls. Each call takes a log id from RequestLog and wraps the caller's
 * listener in a matching result logger, so the reply is logged under that id before the caller
 * sees it. Calls check login and partner state in SocialLogoutManager; a failed check answers the
 * listener synchronously with an error code. Requests that pass go to the social gear in
 * SocialGearHolder (connect, disconnect, connect info) or to a guild-chat provider from
 * GuildChatHandlerHolder chosen by social type. Both holders are filled lazily and are shared with
 * the lifecycle forwarders. setProperty writes the account, character, login type and world fields
 * that the other requests read from the manager.
 */
package com.welbelor.msg

import android.app.Activity
import android.text.TextUtils
import com.welbelor.msg.common.constant.ErrorCode
import com.welbelor.msg.common.constant.GuildChatLeaveType
import com.welbelor.msg.common.constant.LoginType
import com.welbelor.msg.common.constant.SocialDisconnectType
import com.welbelor.msg.common.constant.SocialType
import com.welbelor.msg.interfaces.listener.ConnectListener
import com.welbelor.msg.interfaces.listener.DeleteGuildChatListener
import com.welbelor.msg.interfaces.listener.DisconnectListener
import com.welbelor.msg.interfaces.listener.GetConnectInfoListener
import com.welbelor.msg.interfaces.listener.GetProviderInfoListener
import com.welbelor.msg.interfaces.listener.InitListener
import com.welbelor.msg.interfaces.listener.LeaveGuildChatListener
import com.welbelor.msg.interfaces.listener.SetPropertyListener
import com.welbelor.msg.interfaces.listener.SocialLogoutListener
import com.welbelor.msg.interfaces.listener.ViewGuildChatListener
import com.welbelor.msg.interfaces.model.MSGRequestConnect
import com.welbelor.msg.interfaces.model.MSGRequestDeleteGuildChat
import com.welbelor.msg.interfaces.model.MSGRequestDisconnect
import com.welbelor.msg.interfaces.model.MSGRequestForceConnect
import com.welbelor.msg.interfaces.model.MSGRequestGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGRequestGetProviderInfo
import com.welbelor.msg.interfaces.model.MSGRequestInit
import com.welbelor.msg.interfaces.model.MSGRequestLeaveGuildChat
import com.welbelor.msg.interfaces.model.MSGRequestSetProperty
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogin
import com.welbelor.msg.interfaces.model.MSGRequestSocialLogout
import com.welbelor.msg.interfaces.model.MSGRequestViewGuildChat
import com.welbelor.msg.interfaces.model.MSGResultConnect
import com.welbelor.msg.interfaces.model.MSGResultDeleteGuildChat
import com.welbelor.msg.interfaces.model.MSGResultDisconnect
import com.welbelor.msg.interfaces.model.MSGResultGetConnectInfo
import com.welbelor.msg.interfaces.model.MSGResultGetProviderInfo
import com.welbelor.msg.interfaces.model.MSGResultInit
import com.welbelor.msg.interfaces.model.MSGResultLeaveGuildChat
import com.welbelor.msg.interfaces.model.MSGResultSetProperty
import com.welbelor.msg.interfaces.model.MSGResultViewGuildChat
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject
import social.logout.ConnectResultAdapter
import social.logout.ConnectResultForwarder
import social.logout.DeleteGuildChatResultAdapter
import social.logout.DisconnectResultAdapter
import social.logout.GetConnectInfoResultAdapter
import social.logout.LeaveGuildChatResultAdapter
import social.logout.PersistentLoginHandler
import social.logout.SocialInitResultHandler
import social.logout.SocialLoginHandler
import social.logout.LoginPartnerStore
import social.logout.SocialLogoutHandler
import social.logout.SocialLogoutManager
import social.logout.ViewGuildChatResultAdapter
import war.war.war.use.prose.AppContextHolder
import war.war.war.use.prose.DebugLog
import war.war.war.use.prose.SessionInfo
import war.war.war.prose.war.DefaultSocialGear
import war.war.war.prose.war.SocialGear
import social.logout.provider.gear.SocialGearHolder
import war.war.war.prose.war.StubSocialGear
import war.war.war.prose.war.prose.SocialConnectInfoRequest
import war.war.war.prose.war.prose.SocialConnectRequest
import war.war.war.prose.war.prose.SocialDisconnectRequest
import war.war.war.prose.prose.DefaultRequestHandler
import social.logout.provider.platform.GuildChatHandlerHolder
import war.war.war.prose.prose.SocialProvider
import war.war.war.prose.prose.KakaoGuildChatHandler
import war.war.war.prose.prose.prose.DeleteGuildChatRequest
import war.war.war.prose.prose.prose.LeaveGuildChatRequest
import war.war.war.prose.prose.prose.LoginRequest
import war.war.war.prose.prose.prose.ViewGuildChatRequest
import app.auth.network.ApiClient
import app.auth.network.ResponseCallback
import app.auth.network.SocialLinker
import app.net.service.SocialChatService

object SDK {

    /**
     * Log tag shared by EventLog, RequestLog and ResultLog; it is the simple name of this object.
     */
    private val TAG = SDK::class.simpleName!!

    /**
     * Refers to the SocialLogoutManager object itself, so every call here reads and writes the
     * same login, partner and identity state.
     */
    private val socialLogoutManager = SocialLogoutManager

    /**
     * Counter shared by every request type. Each request takes the next value, so ids start at 1
     * and rise by one per call, even when calls overlap.
     */
    private val logId = AtomicInteger(0)

    /**
     * Rejects the request with MSG_ERROR_NOT_VALID_SOCIAL unless the partner is usable and a login
     * exists. Otherwise it either connects straight through the gear, when a partner id is already
     * stored, or first logs in to the provider for that social type and hands the connect work to
     * SocialLoginHandler.
     */
    fun connect(param: MSGRequestConnect, listener: ConnectListener) {

        // Taken before any check, so rejected requests also get an id, and their RES line matches
        // this REQ line.
        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = ConnectResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("Connect " + param)

        // Both conditions must hold to go on. A usable partner while logged out, or logged in
        // without a usable partner, ends here with a code and a message.
        if(!socialLogoutManager.hasUsableKakaoPartner(param.socialType) || !socialLogoutManager.isLoggedIn) {
            val result = MSGResultConnect().SetCode(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.value())
            result.SetMessage(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.message()!!)
            logger.OnResult(result)
            return
        }

        // Both gears are created here if absent. Only gear is used by this request, while the
        // lifecycle methods below forward to both.
        val socialGear: SocialGear
        if (SocialGearHolder.gear == null) {
            SocialGearHolder.gear = DefaultSocialGear()
        }
        if (SocialGearHolder.stubGear == null) {
            SocialGearHolder.stubGear = StubSocialGear()
        }
        socialGear = SocialGearHolder.gear!!

        // The third argument is true only when the requested social type and the stored login type
        // are both KAKAO. For example, socialType KAKAO with another stored loginType gives false.
        val socialConnectRequest = SocialConnectRequest(
            param.activity,
            param.socialType,
            param.socialType == SocialType.KAKAO && socialLogoutManager.loginType == LoginType.KAKAO,
            socialLogoutManager.getPartnerId(param.socialType),
            socialLogoutManager.getPartnerGroupId(param.socialType),
            socialLogoutManager.accountIdentifier,
            socialLogoutManager.worldId,
            socialLogoutManager.characterIdentifier)

        // A stored partner id means the connect can go straight to the gear. ConnectResultAdapter
        // turns the gear's reply into a result for the logger.
        if(socialLogoutManager.hasPartnerId(param.socialType)) {
            socialGear.connect(socialConnectRequest, ConnectResultAdapter(logger))
        }
        else {
            // Without a partner id, a login request is built from the same activity and social
            // type. SocialLoginHandler receives the logger, the prepared connect request, the
            // original param and the gear.
            val loginRequest = MSGRequestSocialLogin()
            loginRequest.activity = param.activity
            loginRequest.socialType = param.socialType

            val loginHandler = SocialLoginHandler(
                logger,
                socialConnectRequest,
                param,
                socialGear)

            if (socialLogoutManager.hasUsableKakaoPartner(loginRequest.socialType) && socialLogoutManager.isLoggedIn) {
                val loginSocialType = loginRequest.socialType
                // Both guild-chat providers are created here if absent, even though only one is
                // picked below.
                if (GuildChatHandlerHolder.kakaoHandler == null)
                {
                    GuildChatHandlerHolder.kakaoHandler = KakaoGuildChatHandler()
                }
                if (GuildChatHandlerHolder.defaultHandler == null)
                {
                    GuildChatHandlerHolder.defaultHandler = DefaultRequestHandler()
                }
                // Identity comparison with SocialType.KAKAO selects kakaoHandler; every other
                // social type goes to defaultHandler. The `!!` holds because both holders were
                // filled just above.
                val manager: SocialProvider = (if (loginSocialType === SocialType.KAKAO)
                {
                    GuildChatHandlerHolder.kakaoHandler
                }
                else
                {
                    GuildChatHandlerHolder.defaultHandler
                })!!
                // LoginPartnerStore wraps the login request and the handler, which are passed
                // together to the provider's login.
                manager.login(LoginRequest(loginRequest.activity), LoginPartnerStore(loginRequest, loginHandler))
            }
        }
    }

    /**
     * Fails with MSG_ERROR_NOT_VALID_SOCIAL when the partner is not usable or no login is present.
     */
    fun disconnect(param: MSGRequestDisconnect, listener: DisconnectListener) {

        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = DisconnectResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("Disconnect " + param)

        if(!socialLogoutManager.hasUsableKakaoPartner(param.socialType) || !socialLogoutManager.isLoggedIn) {
            val result = MSGResultDisconnect().SetCode(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.value())
            result.SetMessage(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.message()!!)
            logger.OnResult(result)
            return
        }

        // Gear setup matches connect: both holders are filled if empty, and only gear is used.
        val socialGear: SocialGear
        if (SocialGearHolder.gear == null) {
            SocialGearHolder.gear = DefaultSocialGear()
        }
        if (SocialGearHolder.stubGear == null) {
            SocialGearHolder.stubGear = StubSocialGear()
        }
        socialGear = SocialGearHolder.gear!!

        // Unlike the connect request, this carries no activity, but it does carry the requested
        // disconnectType.
        val socialDisconnectRequest = SocialDisconnectRequest(
            param.socialType,
            param.socialType == SocialType.KAKAO && socialLogoutManager.loginType == LoginType.KAKAO,
            socialLogoutManager.accountIdentifier,
            param.disconnectType,
            socialLogoutManager.worldId,
            socialLogoutManager.characterIdentifier
        )

        // The social and login types are compared by their toString text, so they count as equal
        // only when that text matches. A WITHDRAW, or a social type that differs from the login
        // type, goes through logout first; any other disconnect goes straight to the gear.
        if(param.disconnectType == SocialDisconnectType.WITHDRAW || !param.socialType.toString().equals(socialLogoutManager.loginType.toString())) {
            val logoutRequest = MSGRequestSocialLogout()
            logoutRequest.socialType = param.socialType
            // SocialLogoutHandler holds the gear, the prepared disconnect request and the logger,
            // and runs after the manager's logout of this social type.
            socialLogoutManager.logout(logoutRequest, SocialLogoutHandler(
                socialGear,
                socialDisconnectRequest,
                logger))
        }
        else {
            // Direct path: a disconnect of the logged-in social type that is not a withdrawal.
            socialGear.disconnect(socialDisconnectRequest, DisconnectResultAdapter(logger))
        }
    }

    /**
     * Answers in one of three ways. A caller who is not guild master gets MSG_ERROR_PARAMETER as a
     * code only, with no message. A missing usable partner or login gets MSG_ERROR_NO_TARGET with
     * its message. Otherwise the selected provider performs the delete. The provider and request
     * are built before these checks.
     */
    fun executeDeleteGuildChat(param: MSGRequestDeleteGuildChat, listener: DeleteGuildChatListener) {
        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = DeleteGuildChatResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("ExecuteDeleteGuildChat " + param)


        val socialType = param.socialType
        if (GuildChatHandlerHolder.kakaoHandler == null)
        {
            GuildChatHandlerHolder.kakaoHandler = KakaoGuildChatHandler()
        }
        if (GuildChatHandlerHolder.defaultHandler == null)
        {
            GuildChatHandlerHolder.defaultHandler = DefaultRequestHandler()
        }
        val manager: SocialProvider = (if (socialType === SocialType.KAKAO)
        {
            GuildChatHandlerHolder.kakaoHandler
        }
        else
        {
            GuildChatHandlerHolder.defaultHandler
        })!!

        // getPartnerId must be non-null for this social type, because the `!!` runs before the
        // checks below. A null or empty stored characterIdentifier is sent as an empty string.
        val deleteRequest = DeleteGuildChatRequest(
            param.socialType.toCode(),
            socialLogoutManager.getPartnerId(param.socialType)!!,
            socialLogoutManager.accountIdentifier,
            if (TextUtils.isEmpty(socialLogoutManager.characterIdentifier)) "" else socialLogoutManager.characterIdentifier!!,
            socialLogoutManager.worldId,
            param.guildId,
            param.deleteType)
        // This check comes after the request is built, so building it runs even for callers who
        // are not guild master.
        if (!param.isGuildMaster) { //길드 단톡방 삭제권이 없음
            val resultDeleteGuildChat = MSGResultDeleteGuildChat().SetCode(ErrorCode.MSG_ERROR_PARAMETER.value())
            logger.OnResult(resultDeleteGuildChat)
            return
        }

        // When this check fails, the code is MSG_ERROR_NO_TARGET, while connect and disconnect
        // report MSG_ERROR_NOT_VALID_SOCIAL.
        if (socialLogoutManager.hasUsableKakaoPartner(param.socialType) && socialLogoutManager.isLoggedIn) {
            manager.deleteGuildChat(deleteRequest, DeleteGuildChatResultAdapter(logger))
        }
        else {
            val resultDeleteGuildChat = MSGResultDeleteGuildChat().SetCode(ErrorCode.MSG_ERROR_NO_TARGET.value())
            resultDeleteGuildChat.SetMessage(ErrorCode.MSG_ERROR_NO_TARGET.message()!!)
            logger.OnResult(resultDeleteGuildChat)
        }
    }

    /**
     * EXILE acts on another member. Only a guild master may do it, and both target identifiers
     * must be non-empty, otherwise MSG_ERROR_PARAMETER with its message. The targets then replace
     * the caller's accountIdentifier and characterIdentifier, and the partner id is sent empty.
     */
    fun executeLeaveGuildChat(param: MSGRequestLeaveGuildChat, listener: LeaveGuildChatListener) {
        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = LeaveGuildChatResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("ExecuteLeaveGuildChat " + param)

        // By default the request acts on the caller's own stored identity and partner id; only
        // EXILE replaces them.
        var aid = socialLogoutManager.accountIdentifier
        var cid = socialLogoutManager.characterIdentifier
        // The `!!` runs for every leave type, EXILE included, so a partner id must exist even
        // though EXILE then clears it.
        var pid = socialLogoutManager.getPartnerId(param.socialType)!!
        if (param.leaveType === GuildChatLeaveType.EXILE) {
            if (!param.isGuildMaster) {
                val resultLeaveGuildChat = MSGResultLeaveGuildChat().SetCode(ErrorCode.MSG_ERROR_PARAMETER.value())
                resultLeaveGuildChat.SetMessage(ErrorCode.MSG_ERROR_PARAMETER.message()!!)
                logger.OnResult(resultLeaveGuildChat)
                return
            }

            // A null target and an empty target are both rejected, with the same code and message
            // as a non-master.
            if (param.targetAccountIdentifier == null
                || param.targetCharacterIdentifer == null
                || TextUtils.isEmpty(param.targetAccountIdentifier)
                || TextUtils.isEmpty(param.targetCharacterIdentifer)
            ) {
                val resultLeaveGuildChat = MSGResultLeaveGuildChat().SetCode(ErrorCode.MSG_ERROR_PARAMETER.value())
                resultLeaveGuildChat.SetMessage(ErrorCode.MSG_ERROR_PARAMETER.message()!!)
                logger.OnResult(resultLeaveGuildChat)
                return
            }
            aid = param.targetAccountIdentifier!!
            cid = param.targetCharacterIdentifer!!
            pid = "" // 추방인 경우 파트너 아이디를 비움
        }

        // Provider choice works as in the delete: kakaoHandler for SocialType.KAKAO,
        // defaultHandler otherwise.
        val socialType = param.socialType
        if (GuildChatHandlerHolder.kakaoHandler == null)
        {
            GuildChatHandlerHolder.kakaoHandler = KakaoGuildChatHandler()
        }
        if (GuildChatHandlerHolder.defaultHandler == null)
        {
            GuildChatHandlerHolder.defaultHandler = DefaultRequestHandler()
        }
        val manager: SocialProvider = (if (socialType === SocialType.KAKAO)
        {
            GuildChatHandlerHolder.kakaoHandler
        }
        else
        {
            GuildChatHandlerHolder.defaultHandler
        })!!

        // A null or empty character id becomes an empty string. For EXILE this is the target's id,
        // which the check above has already made non-empty.
        val leaveRequest = LeaveGuildChatRequest(
            param.socialType.toCode(),
            pid,
            aid,
            if (cid != null && !TextUtils.isEmpty(cid)) cid else "",
            socialLogoutManager.worldId,
            param.guildId,
            param.leaveType)

        // Permission and target checks come first, so an invalid EXILE is reported with
        // MSG_ERROR_PARAMETER even when no usable partner exists.
        if (socialLogoutManager.hasUsableKakaoPartner(param.socialType) && socialLogoutManager.isLoggedIn) {
            manager.leaveGuildChat(leaveRequest, LeaveGuildChatResultAdapter(logger))
        }
        else {
            val resultLeaveGuildChat = MSGResultLeaveGuildChat().SetCode(ErrorCode.MSG_ERROR_NO_TARGET.value())
            resultLeaveGuildChat.SetMessage(ErrorCode.MSG_ERROR_NO_TARGET.message()!!)
            logger.OnResult(resultLeaveGuildChat)
        }
    }

    /**
     * Checks the partner and login first, and builds the provider and request only when both pass.
     * Otherwise it answers MSG_ERROR_NO_TARGET with its message. isGuildMaster is passed on rather
     * than checked here.
     */
    fun executeViewGuildChat(param: MSGRequestViewGuildChat, listener: ViewGuildChatListener) {
        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = ViewGuildChatResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("ExecuteViewGuildChat " + param)

        if (socialLogoutManager.hasUsableKakaoPartner(param.socialType) && socialLogoutManager.isLoggedIn) {
            val socialType = param.socialType
            if (GuildChatHandlerHolder.kakaoHandler == null)
            {
                GuildChatHandlerHolder.kakaoHandler = KakaoGuildChatHandler()
            }
            if (GuildChatHandlerHolder.defaultHandler == null)
            {
                GuildChatHandlerHolder.defaultHandler = DefaultRequestHandler()
            }
            val manager: SocialProvider = (if (socialType === SocialType.KAKAO)
            {
                GuildChatHandlerHolder.kakaoHandler
            }
            else
            {
                GuildChatHandlerHolder.defaultHandler
            })!!

            // Needs a non-null partner id for the social type, because of the `!!`. A null or
            // empty stored character id is sent as an empty string, and the guild and nickname
            // fields come straight from param.
            val viewRequest = ViewGuildChatRequest(
                param.activity,
                param.isGuildMaster,
                param.socialType.toCode(),
                socialLogoutManager.getPartnerId(param.socialType)!!,
                socialLogoutManager.accountIdentifier,
                if (TextUtils.isEmpty(socialLogoutManager.characterIdentifier)) "" else socialLogoutManager.characterIdentifier!!,
                param.nickName,
                socialLogoutManager.worldId,
                param.guildId,
                param.guildName,
                param.guildMasterCharacterName)
            manager.viewGuildChat(viewRequest, ViewGuildChatResultAdapter(logger))
        }
        else {
            val resultViewGuildChat = MSGResultViewGuildChat().SetCode(ErrorCode.MSG_ERROR_NO_TARGET.value())
            resultViewGuildChat.SetMessage(ErrorCode.MSG_ERROR_NO_TARGET.message()!!)
            logger.OnResult(resultViewGuildChat)
        }
    }

    /**
     * Uses the same guard as connect but has no login fallback. Every request that passes goes to
     * gear.forceConnect, and its reply comes back through ConnectResultForwarder rather than
     * ConnectResultAdapter.
     */
    fun forceConnect(param: MSGRequestForceConnect, listener: ConnectListener) {

        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = ForceConnectResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("ForceConnect " + param)

        if(!socialLogoutManager.hasUsableKakaoPartner(param.socialType) || !socialLogoutManager.isLoggedIn) {
            val result = MSGResultConnect().SetCode(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.value())
            result.SetMessage(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.message()!!)
            logger.OnResult(result)
            return
        }

        val socialGear: SocialGear
        if (SocialGearHolder.gear == null) {
            SocialGearHolder.gear = DefaultSocialGear()
        }
        if (SocialGearHolder.stubGear == null) {
            SocialGearHolder.stubGear = StubSocialGear()
        }
        socialGear = SocialGearHolder.gear!!

        // Unlike connect, the partner id carries `!!`, so a social type with no stored partner id
        // throws here instead of triggering a login.
        val socialConnectRequest = SocialConnectRequest(param.activity,
            param.socialType,
            param.socialType == SocialType.KAKAO && socialLogoutManager.loginType == LoginType.KAKAO,
            socialLogoutManager.getPartnerId(param.socialType)!!,
            socialLogoutManager.getPartnerGroupId(param.socialType),
            socialLogoutManager.accountIdentifier,
            socialLogoutManager.worldId,
            socialLogoutManager.characterIdentifier)

        socialGear.forceConnect(socialConnectRequest, ConnectResultForwarder(logger))
    }

    /**
     * Follows the same shape as connect: the same guard, then the gear when a partner id exists,
     * or else a provider login first. The login here is autoLogin, and its reply goes to
     * PersistentLoginHandler.
     */
    fun getConnectInfo(param: MSGRequestGetConnectInfo, listener: GetConnectInfoListener) {

        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = GetConnectInfoResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("GetConnectInfo " + param)

        if (!socialLogoutManager.hasUsableKakaoPartner(param.socialType) || !socialLogoutManager.isLoggedIn) {
            val result = MSGResultGetConnectInfo().SetCode(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.value())
            result.SetMessage(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.message()!!)
            logger.OnResult(result)
            return
        }

        val socialGear: SocialGear
        if (SocialGearHolder.gear == null) {
            SocialGearHolder.gear = DefaultSocialGear()
        }
        if (SocialGearHolder.stubGear == null) {
            SocialGearHolder.stubGear = StubSocialGear()
        }
        socialGear = SocialGearHolder.gear!!

        // Carries no activity or partner id, only the social type and the stored account, world
        // and character.
        val socialConnectInfoRequest = SocialConnectInfoRequest(
            param.socialType,
            socialLogoutManager.accountIdentifier,
            socialLogoutManager.worldId,
            socialLogoutManager.characterIdentifier)

        if (socialLogoutManager.hasPartnerId(param.socialType)) {
            // GetConnectInfoResultAdapter receives the original param as well as the logger.
            socialGear.getConnectInfo(socialConnectInfoRequest, GetConnectInfoResultAdapter(param, logger))
        }
        else {
            val request = MSGRequestSocialLogin()
            request.activity = param.activity
            request.socialType = param.socialType
            // PersistentLoginHandler is given the logger, the gear, the prepared info request and
            // the original param, in that order.
            val persistentLoginHandler = PersistentLoginHandler(
                logger,
                socialGear,
                socialConnectInfoRequest,
                param)

            if (socialLogoutManager.hasUsableKakaoPartner(request.socialType) && socialLogoutManager.isLoggedIn) {
                val loginSocialType = request.socialType
                if (GuildChatHandlerHolder.kakaoHandler == null)
                {
                    GuildChatHandlerHolder.kakaoHandler = KakaoGuildChatHandler()
                }
                if (GuildChatHandlerHolder.defaultHandler == null)
                {
                    GuildChatHandlerHolder.defaultHandler = DefaultRequestHandler()
                }
                val manager: SocialProvider = (if (loginSocialType === SocialType.KAKAO)
                {
                    GuildChatHandlerHolder.kakaoHandler
                }
                else
                {
                    GuildChatHandlerHolder.defaultHandler
                })!!
                // Uses autoLogin where connect uses login, with the same LoginPartnerStore
                // wrapping.
                manager.autoLogin(LoginRequest(request.activity), LoginPartnerStore(request, persistentLoginHandler))
            }
        }
    }

    /**
     * Answers synchronously and never calls the gear or a provider. It reports MSG_ERROR_SUCCESS
     * with the stored partner id only when the connected flag is true and that id is non-empty.
     * Every other valid case gives MSG_ERROR_FAIL with an empty id.
     */
    fun getProviderInfo(param: MSGRequestGetProviderInfo, listener: GetProviderInfoListener) {

        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = GetProviderInfoResultLogger(requestId, param, listener)

        // The value returned by logRequest is kept so that the not-valid path can log a matching
        // response in the manager.
        val requestLogLine = socialLogoutManager.logRequest("Get Provider Info " + param)

        // This rejection sets only the code, with no message, and is the only path here that also
        // calls logResponse.
        if(!socialLogoutManager.hasUsableKakaoPartner(param.socialType) || !socialLogoutManager.isLoggedIn) {
            socialLogoutManager.logResponse(requestLogLine,
                "Get Provider Info - NotValid")

            logger.OnResult(MSGResultGetProviderInfo().SetCode(ErrorCode.MSG_ERROR_NOT_VALID_SOCIAL.value()))
            return
        }

        val resultGetProviderInfo = MSGResultGetProviderInfo()
        resultGetProviderInfo.SetCode(ErrorCode.MSG_ERROR_SUCCESS.value())
        // The provider id is set to whatever getPartnerId returns, including null; the checks
        // below may overwrite it.
        resultGetProviderInfo.setSocialProviderId(socialLogoutManager.getPartnerId(param.socialType))

        val socialType = param.socialType


        // The key is the social type's code followed by CHECK_CONNECTED. A missing key, or one
        // mapped to null, counts as false. A stored value counts as true only when
        // Boolean.parseBoolean accepts it, which means "true" in any letter case.
        val isChecked = if (socialLogoutManager.partnerIdCache.containsKey(socialType.toCode() + "CHECK_CONNECTED") &&
            socialLogoutManager.partnerIdCache.get(socialType.toCode() + "CHECK_CONNECTED") != null
        ) {
            java.lang.Boolean.parseBoolean(
                socialLogoutManager.partnerIdCache.get(socialType.toCode() + "CHECK_CONNECTED")!!,
            )
        } else {
            false
        }

        // Cases: the flag is true and the id is non-empty, so the result stays SUCCESS with that
        // id. The flag is true but the id is null or empty, so the result is FAIL with an empty
        // id. The flag is false, so the result is FAIL with an empty id whatever was stored.
        if (isChecked) {
            if (TextUtils.isEmpty(resultGetProviderInfo.getSocialProviderId())) {
                resultGetProviderInfo.SetCode(ErrorCode.MSG_ERROR_FAIL.value())
                resultGetProviderInfo.setSocialProviderId("")
            }
        } else {
            resultGetProviderInfo.SetCode(ErrorCode.MSG_ERROR_FAIL.value())
            resultGetProviderInfo.setSocialProviderId("")
        }

        logger.OnResult(resultGetProviderInfo)
    }

    /**
     * Keeps the application context rather than the activity, so it is not tied to that activity's
     * lifetime. SessionInfo.sessionValues is replaced with this call's values.
     */
    fun init(param: MSGRequestInit, listener: InitListener) {

        AppContextHolder.context = param.activity.applicationContext

        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = InitResultLogger(requestId, param, listener)

        // Passed to the handler while still empty; the code here never fills it.
        var result = MSGResultInit()

        // A null or empty adid or uuid is stored as an empty string. The other entries are copied
        // from param as they are.
        var values = HashMap<String, Any>()
        values["service_code"] = param.serviceCode
        values["server_mode"] = param.serverMode.value()
        values["server_region"] = param.serverRegion.value()
        values["client_id"] = param.oAuthClientId
        values["client_secret"] = param.oAuthClientSecret
        values["sdk_version"] = "a.1.0.1"
        values["adid"] = if (TextUtils.isEmpty(param.adid)) "" else param.adid!!
        values["uuid"] = if (TextUtils.isEmpty(param.uuid)) "" else param.uuid!!

        SessionInfo.sessionValues = values

        // The handler is given the empty result, the logger and the same values map that was just
        // placed in SessionInfo.
        val startChatHandler = SocialInitResultHandler(
            result,
            logger,
            values)

        // If a put throws JSONException, the catch leaves jsonParam holding only the keys added
        // before the failure, and the request is still sent.
        var jsonParam = JSONObject()
        try {
            val sessionInfo = SocialLinker.config
            jsonParam.put("service_code", sessionInfo.serviceCode())
            jsonParam.put("uuid", sessionInfo.uuid())
            // Read back from SessionInfo.sessionValues, which was set just above; the cast needs that
            // entry to be a String.
            jsonParam.put("version", SessionInfo.sessionValues["sdk_version"] as String)
        } catch (exception: JSONException) {

        }
        val jsonString: String = jsonParam.toString()
        // A new client and service are created on every init call.
        val apiClient = ApiClient()
        val socialChatService = apiClient.createRetrofit().create(
            SocialChatService::class.java
        )
        // The request is only queued here, so init returns before the listener gets any result;
        // the reply reaches startChatHandler through ResponseCallback.
        socialChatService.startChat(jsonString).enqueue(ResponseCallback(startChatHandler))
    }

    /**
     * Each lifecycle method forwards to the two gears and then the two guild-chat providers, in
     * the same order. A holder that is still null is skipped by `?.`, so calls made before any
     * request has created them reach only the holders already set.
     */
    fun onBackPressed() {
        socialLogoutManager.let {
            SocialGearHolder.gear?.onBackPressed()
            SocialGearHolder.stubGear?.onBackPressed()
            GuildChatHandlerHolder.kakaoHandler?.onBackPressed()
            GuildChatHandlerHolder.defaultHandler?.onBackPressed()
        }
    }

    /**
     * The same activity is passed on to all four holders.
     */
    fun onDestroy(activity: Activity) {
        socialLogoutManager.let {
            SocialGearHolder.gear?.onDestroy(activity)
            SocialGearHolder.stubGear?.onDestroy(activity)
            GuildChatHandlerHolder.kakaoHandler?.onDestroy(activity)
            GuildChatHandlerHolder.defaultHandler?.onDestroy(activity)
        }
    }

    fun onPause(activity: Activity) {
        socialLogoutManager.let {
            SocialGearHolder.gear?.onPause(activity)
            SocialGearHolder.stubGear?.onPause(activity)
            GuildChatHandlerHolder.kakaoHandler?.onPause(activity)
            GuildChatHandlerHolder.defaultHandler?.onPause(activity)
        }
    }

    fun onResume(activity: Activity) {
        socialLogoutManager.let {
            SocialGearHolder.gear?.onResume(activity)
            SocialGearHolder.stubGear?.onResume(activity)
            GuildChatHandlerHolder.kakaoHandler?.onResume(activity)
            GuildChatHandlerHolder.defaultHandler?.onResume(activity)
        }
    }

    fun onStart(activity: Activity) {
        socialLogoutManager.let {
            SocialGearHolder.gear?.onStart(activity)
            SocialGearHolder.stubGear?.onStart(activity)
            GuildChatHandlerHolder.kakaoHandler?.onStart(activity)
            GuildChatHandlerHolder.defaultHandler?.onStart(activity)
        }
    }

    fun onStop(activity: Activity) {
        socialLogoutManager.let {
            SocialGearHolder.gear?.onStop(activity)
            SocialGearHolder.stubGear?.onStop(activity)
            GuildChatHandlerHolder.kakaoHandler?.onStop(activity)
            GuildChatHandlerHolder.defaultHandler?.onStop(activity)
        }
    }

    /**
     * accountIdentifier, characterIdentifier, loginType and worldId are kept in the manager under
     * the same names, where the requests above read them. An empty accountIdentifier keeps the
     * stored one, while the other three are always overwritten, even with null. Always reports
     * success.
     */
    fun setProperty(param: MSGRequestSetProperty, listener: SetPropertyListener) {

        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = SetPropertyResultLogger(requestId, param, listener)

        socialLogoutManager.logRequest("SetProperty " + param)

        if(!TextUtils.isEmpty(param.accountIdentifier))
            socialLogoutManager.accountIdentifier = param.accountIdentifier
        socialLogoutManager.characterIdentifier = param.characterIdentifier
        socialLogoutManager.loginType = param.loginType
        socialLogoutManager.worldId = param.worldId
        logger.OnResult(MSGResultSetProperty().SetCode(ErrorCode.MSG_ERROR_SUCCESS.value()))
    }

    /**
     * Writes an EVT line, which carries no request id.
     */
    private fun EventLog(log: String) {
        DebugLog.info(TAG, "[MOBILE SOCIAL GEAR][EVT] " + log)
    }

    /**
     * Writes a REQ line with a fresh id and returns that id for the result logger. For example,
     * the seventh request in a process logs [REQ][7], and its reply logs [RES][7].
     */
    private fun RequestLog(log: String): Int {
        val id = logId.addAndGet(1)
        DebugLog.info(TAG, "[MOBILE SOCIAL GEAR][REQ][" + id + "] " + log)
        return id
    }

    /**
     * Internal so that the result-logger classes in this package can write the RES line that pairs
     * with RequestLog's id.
     */
    internal fun ResultLog(id: Int, log: String) {
        DebugLog.info(TAG, "[MOBILE SOCIAL GEAR][RES][" + id + "] " + log)
    }

    /**
     * Has no guard of its own. The request goes straight to the manager's logout with the logging
     * wrapper as its listener, and no gear or provider is used.
     */
    fun socialLogout(param: MSGRequestSocialLogout, listener: SocialLogoutListener) {
        val requestId = RequestLog(param.GetName() + "(" + param + ")")
        val logger = SocialLogoutResultLogger(requestId, param, listener)
        socialLogoutManager.logout(param, logger)
    }
}
