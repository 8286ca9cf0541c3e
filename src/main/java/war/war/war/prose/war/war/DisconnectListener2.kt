package war.war.war.prose.war.war

interface DisconnectListener2 {
    fun OnResult(result: Any?)
}
