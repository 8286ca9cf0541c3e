/*
 * Keeps session values in a shared map; uuid() and serviceCode() throw if their entry is missing.
 */
package war.war.war.use.prose

object SessionInfo {

    init {
        this::class.simpleName
    }

    var sessionValues = HashMap<String, Any>()

    fun uuid(): String {
        return sessionValues["uuid"] as String
    }

    fun serviceCode(): String {
        return sessionValues["service_code"] as String
    }
}
