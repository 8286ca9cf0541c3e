package com.welbelor.msg.common.constant

/**
 * 서버 프로토콜 정보
 */
enum class ServerProtocol
{
    /**
     * HTTP
     */
    HTTP,

    /**
     * HTTPS
     */
    HTTPS;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = ServerProtocol::class.java.simpleName

        /**
         * [String] 을 [ServerProtocol] 로 변환한다
         */
        fun fromString(value: String): ServerProtocol
        {
            return try
            {
                ServerProtocol.valueOf(value.uppercase())
            } catch (e: Exception)
            {
                // Unlike the others, this falls back to a real protocol: anything unrecognised,
                // including "", becomes HTTPS.
                ServerProtocol.HTTPS
            }
        }
    }

    /**
     * [ServerProtocol] 의 문자열 값을 반환한다
     */
    fun value(): String
    {
        // Lowercase form, e.g. "https", the spelling used in URL schemes.
        return name.lowercase()
    }

    /**
     * [ServerProtocol] 의 문자열 값을 반환한다
     */
    override fun toString(): String
    {
        return value()
    }
}
