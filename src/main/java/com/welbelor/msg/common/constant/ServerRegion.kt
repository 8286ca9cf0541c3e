package com.welbelor.msg.common.constant

enum class ServerRegion
{
    /**
     * 해당 없음
     */
    NONE,

    /**
     * 대한민국
     */
    KR,

    /**
     * 전세계
     */
    GLOBAL,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = ServerRegion::class.java.simpleName

        /**
         * [String] 을 [ServerRegion] 로 변환한다
         */
        fun fromString(value: String): ServerRegion
        {
            return try
            {
                // Kotlin's uppercase() does not depend on locale, so "kr" and "Kr" both match KR.
                ServerRegion.valueOf(value.uppercase())
            } catch (e: Exception)
            {
                // Unknown or empty region strings give NONE, never an exception.
                ServerRegion.NONE
            }
        }
    }

    /**
     * [ServerRegion] 의 문자열 값을 반환한다
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [ServerRegion] 의 문자열 값을 반환한다
     */
    override fun toString(): String
    {
        // Lowercase, e.g. GLOBAL prints "global", which fromString parses back.
        return value()
    }
}
