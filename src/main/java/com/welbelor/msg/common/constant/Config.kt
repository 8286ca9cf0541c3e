/*
 * Gathers shared string constants in one object: a tag string, a set of key names under Keys and a
 * set of parameter names under APIParam. Nothing here computes anything. Callers reference these
 * compile-time constants, so every reader and writer of a given name uses the same spelling. The
 * two nested groups are separate namespaces, and a value in one is not tied to a value in the
 * other.
 */
package com.welbelor.msg.common.constant

object Config {

    /**
     * Because it is a const val, this value is inlined at each use when compiled, so callers
     * compiled earlier keep the old text until they are recompiled.
     */
    const val TAG = "msg"

    /**
     * Several values here repeat values in APIParam, such as "service_code", "uuid" and
     * "social_partner_code". Editing one group does not change the other.
     */
    object Keys {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_EXPIRES_IN = "expires_in"

        const val KEY_SDK_VERSION = "sdk_version"

        const val KEY_UUID = "uuid"
        const val KEY_ADID = "adid"
        const val KEY_SERVICE_CODE = "service_code"
        const val KEY_COUNTRY = "country"
        const val KEY_LANGUAGE = "language"
        const val KEY_LOGIN_TYPE = "login_type"
        const val KEY_SOCIAL_PARTNER_ID = "social_partner_id"
        const val KEY_SOCIAL_PARTNER_CODE = "social_partner_code"
        const val KEY_USABLE_SOCIAL_PARTNERS = "usable_social_partner_id"
        const val KEY_LOGIN_ACCOUNT_IDENTIFIER = "login_account_identifier"

        const val KEY_OAUTH_CLIENT_ID = "client_id"
        const val KEY_OAUTH_CLIENT_SECRET = "client_secret"

        const val KEY_SERVER_MODE = "server_mode"
        const val KEY_SERVER_PROTOCOL = "server_protocol"
        const val KEY_SERVER_REGION = "server_region"

        const val KEY_KAKAO_GUILDCHAT_URL = "kakao_guildchat_url"
        const val KEY_KAKAO_GUILDCHAT_AGREE_URL = "kakao_guildchat_agree_url"
        const val KEY_KAKAO_GUILDCHAT_MANAGE_URL = "kakao_guildchat_manage_url"
        const val KEY_KAKAO_GUILDCHAT_RESULT_URL = "kakao_guildchat_result_url"

        const val KEY_CLIENT_IP = "client_ip"
    }

    /**
     * Names here do not always match the Keys spelling for the same idea: SDK version is "version"
     * here but "sdk_version" in Keys. Values cannot be swapped between the two groups without
     * checking each string.
     */
    object APIParam {
        const val PARAM_SDK_VERSION = "version"
        const val PARAM_SERVICE_CODE = "service_code"
        const val PARAM_UUID = "uuid"
        const val PARAM_URL = "url"

        const val PARAM_MEMO = "memo"

        // Social
        const val PARAM_KAKAO = "kakao"
        const val PARAM_PARTNER_USER_ID = "partner_user_id"
        const val PARAM_SOCIAL_APP_USER_ID = "social_app_userId"
        const val PARAM_TOKEN = "token"
        const val PARAM_SOCIAL_PARTNER_CODE = "social_partner_code"
        const val PARAM_SOCIAL_PARTNERS = "social_partners"
        const val PARAM_IS_SAME_PARTNER_CODE = "is_same_partner_code"
        const val PARAM_IS_GUILD_MASTER = "is_guild_master"
        const val PARAM_IS_EXIST_CHAT = "is_exist_chat"
        const val PARAM_GUILD_ID = "guild_id"
        const val PARAM_GUILD_NAME = "guild_name"
        const val PARAM_GUILD_DESCRIPTION = "guild_description"

        // GuildChat
        const val PARAM_GUILDCHAT_URL = "guildchat_url"
        const val PARAM_GUILDCHAT_AGREE_URL = "guildchat_agree_url"
        const val PARAM_GUILDCHAT_MANAGE_URL = "guildchat_manage_url"
        const val PARAM_GUILDCHAT_RESULT_URL = "guildchat_result_url"

        const val PARAM_ENABLED = "enabled"
        const val PARAM_CONNECT_TYPE = "connect_type"
        /**
         * The leave and delete type names are distinct strings, so a value sent under one is not
         * read under the other.
         */
        const val PARAM_GUILD_CHAT_LEAVE_TYPE = "leave_type"
        const val PARAM_GUILD_CHAT_DELETE_TYPE = "delete_type"
        const val PARAM_DISCONNECT_TYPE = "disconnect_type"

        const val PARAM_IS_CONNECT = "is_connect"
        const val PARAM_WORLD_KEY = "world_key"
        const val PARAM_GAME_ACCOUNT_NO = "game_account_no"
        const val PARAM_CHARACTER_NO = "character_no"
        const val PARAM_NICKNAME = "nick_name"

        const val PARAM_RETURN_CODE = "return_code"
    }
}
