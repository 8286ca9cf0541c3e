/*
 * Reads strings from a private SharedPreferences file, returning an empty string for missing keys;
 * AppContextHolder.context must be set first.
 */
package war.war.war.use.prose

import android.content.Context

object PrefsStore {

    object Keys {
        val ACCESS_TOKEN = "access_token"
        val SERVER_MODE = "server_mode"
    }

    val preferences = AppContextHolder.context!!.getSharedPreferences("com.welbelor.msg.pref",
        Context.MODE_PRIVATE)

    fun getValue(key: String) : String {
        return preferences.getString(key, "")!!
    }
}
