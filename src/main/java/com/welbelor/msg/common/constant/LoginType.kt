package com.welbelor.msg.common.constant

/**
 * 로그인 타입
 */
enum class LoginType
{
    /**
     * 게스트 로그인
     */
    GUEST,

    /**
     * 카카오 로그인
     */
    KAKAO,

    /**
     * 기타
     */
    OTHER,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = LoginType.javaClass.simpleName

        /**
         * [value] to [LoginType]
         */
        fun fromString(value: String): LoginType
        {
            return try
            {
                valueOf(value.uppercase())
            } catch (_: Exception)
            {
                // Unrecognised or empty strings become GUEST, not OTHER, so a typo silently counts
                // as a guest login.
                GUEST
            }
        }
    }

    /**
     * [LoginType] to [String]
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [LoginType] to [String]
     */
    override fun toString(): String
    {
        // Printing yields e.g. "kakao", which fromString reads back.
        return value()
    }
}
