/*
 * Builds the full HTTPS address of each server call by joining a host, chosen from the SDK's
 * client config, with an endpoint path from ApiEndpoint. resolveHostPrefix picks a region prefix
 * from the mapi location and then a stage prefix from the server mode. The three public builders
 * pass the result through toServerUrl, so the welbelor.server system property can point every call
 * elsewhere. The MAPI builders use the host mapi.example/v2 and the SAPI builder uses
 * sapi.example.
 */
package com.welbelor.mocaa;

import android.text.TextUtils;

public class ApiEndpoints {

    /**
     * Each constant holds only the path that is appended directly after the host, so each path
     * starts with '/'.
     */
    public static enum ApiEndpoint {
        OAUTH("/oauth/token"),
        REGIST_DEVICE("/push/regist-device"),
        UPDATE_DEVICE("/push/update-device"),
        OPEN("/push/open"),
        DELETE_DEVICE("/push/delete-device"),
        REGIST_TAG("/push/regist-tag"),
        DELETE_TAG("/push/delete-tag"),
        SET_PUSH_NOTIFICATION("/push/set-push-notification"),
        UPDATE_PUSH_NOTIFICATION("/push/update-push-notification"),
        GET_PUSH_NOTIFICATION("/push/get-push-notification"),
        LOGIN("/user/login"),
        LOGOUT("/user/logout"),
        DISCONNECT("/user/disconnect"),
        ME("/user/me"),
        CHANGE_PARTNER("/user/change-partner"),
        CHECK_EXIST_GAMEACCOUNT("/user/check-exist-gameaccount"),
        PURCHASE("/billing/purchase"),
        PRODUCT("/billing/product"),
        NOTICE("/contents/start"),
        BANNER("/contents/banner"),
        MAINTENANCE("/contents/maintenance"),
        LOG_PLATFORM("/log/platform"),
        LOG_GAME("/log/game"),
        LOG_DEVICE("/log/device"),
        LOG_SESSION("/session/on"),
        LOGGING("/logging"),
        GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_IN("/game/google-play-game-service-sign-in"),
        GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_OUT("/game/google-play-game-service-sign-out"),
        UPLOAD_BINARY("/file/upload-from-binary"),
        UPDATE_TOKEN("/user/update-gameaccount-token"),
        ADD_PARTNER("/user/multi-add-partner"),
        OVERWRITE_PARTNER("/user/multi-overwrite-partner"),
        DISCONNECT_BY_LOAD("/user/disconnect-by-load"),
		GET_ADDED_PARTNERS("/user/get-added-partner-list"),
        SET_PURCHASE_DEVELOPER_INFO("/billing/set-purchase-developer-info"),
        GET_PURCHASE_DEVELOPER_INFO("/billing/get-purchase-developer-info"),
        CHECK_IDENTIFICATION("/identification/check-identification"),
        BILLING_ONLINE_PRODUCT("/billingonline/product"),
        BILLING_ONLINE_UNCOUNSUME_LIST("/billingonline/unconsume-list");
		
        private String apiPath;

        private ApiEndpoint(String apiPath) {
            this.apiPath = apiPath;
        }

        public String getApiName() {
            return apiPath;
        }
    }

    /**
     * The region prefix is applied first and the stage prefix second: location GLOBAL with
     * SERVER_ALPHA turns mapi.example/v2 into alpha-global-mapi.example/v2, and any other location
     * with SERVER_LIVE gives kr-mapi.example/v2.
     */
    private static String resolveHostPrefix(String host) {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        String serverMode = config.getServerMode();
        String location = config.getMapiLocation();
        String prefix = null;

        // Any location other than exactly GLOBAL, including an empty one, falls to the kr- prefix.
        if (!TextUtils.isEmpty(location) && location.equals("GLOBAL")) {
            prefix = "global-" + host;
        } else {
            prefix = "kr-" + host;
        }

        if (serverMode.equals("SERVER_ALPHA")) {
            prefix = "alpha-" + prefix;
        } else if (serverMode.equals("SERVER_DEV")) {
            prefix = "dev-" + prefix;
        } else if (serverMode.equals("SERVER_LIVE")) {
            // live server takes no extra prefix
        } else {
            // A server mode outside the three known values stops URL building with an
            // IllegalStateException instead of returning a host.
            throw new IllegalStateException();
        }

        return prefix;
    }

    /**
     * With the system property welbelor.server set (for example http://127.0.0.1:8080), its scheme,
     * host and port replace those of url; the path stays. Unset, url is returned as it is. Every
     * server URL the Mocaa code builds goes through here.
     */
    public static String toServerUrl(String url) {
        String server = System.getProperty("welbelor.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static String getFullRestApiAddress(ApiEndpoint command) {
        String host = resolveHostPrefix("mapi.example/v2");
        return toServerUrl("https://" + host + command.getApiName());
    }

    public static String getFullRestApiAddressSAPI(ApiEndpoint command) {
        String host = resolveHostPrefix("sapi.example");
        return toServerUrl("https://" + host + command.getApiName());
    }

    /**
     * Builds the same https URL as getFullRestApiAddress.
     */
    public static String getFullRestApiSSLAddress(ApiEndpoint command) {
        String host = resolveHostPrefix("mapi.example/v2");
        return toServerUrl("https://" + host + command.getApiName());
    }
}
