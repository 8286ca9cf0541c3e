package war.war.war.prose.war.war

/*
 * The listeners a SocialGear reports to.
 */

interface ConnectListener2 {
    fun OnResult(result: Any?)
}

interface DisconnectListener2 {
    fun OnResult(result: Any?)
}

interface ConnectInfoListener {
    fun OnResult(result: Any?)
}
