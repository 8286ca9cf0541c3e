/*
 * Mutable holder for an OAuth token's access, refresh, type, expiry and memo values.
 */
package com.welbelor.msg.api.mocaa.model

class OAuthToken(var access_token: String?,
                 var refresh_token: String?,
                 var expires_in: Long,
                 var token_type: String?,
                 var memo: String?)
