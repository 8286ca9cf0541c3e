package com.welbelor.msg.common.constant

/**
 * 서버 모드 정보
 */
enum class ServerMode
{
    /**
     * 해당 없음
     */
    NONE,

    /**
     * 알파 서버
     */
    ALPHA,

    /**
     * 라이브 서버
     */
    LIVE,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = ServerMode::class.java.simpleName

        /**
         * [String] 을 [ServerMode] 로 변환한다
         */
        fun fromString(value: String): ServerMode
        {
            return try
            {
                // Kotlin's uppercase() does not depend on locale, so "live" and "Live" both match
                // LIVE.
                ServerMode.valueOf(value.uppercase())
            } catch (e: Exception)
            {
                // Unknown modes map to NONE instead of throwing, so NONE also stands for an
                // unparsable value.
                ServerMode.NONE
            }
        }
    }

    /**
     * [ServerMode] 의 문자열 값을 반환한다
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [ServerMode] 의 문자열 값을 반환한다
     */
    override fun toString(): String
    {
        return value()
    }
}
