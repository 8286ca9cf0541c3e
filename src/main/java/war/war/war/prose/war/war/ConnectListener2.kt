package war.war.war.prose.war.war

interface ConnectListener2 {
    fun OnResult(result: Any?)
}
