package com.welbelor.msg.common.constant

/**
 * 소셜 타입
 */
enum class SocialType
{
    /**
     * 카카오 소셜
     */
    KAKAO,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = SocialType.javaClass.simpleName

        /**
         * [value] to [SocialType]
         */
        fun fromString(value: String): SocialType
        {
            return try
            {
                valueOf(value.uppercase())
            } catch (_: Exception)
            {
                // Every input, valid or not, yields KAKAO because it is the only entry.
                KAKAO
            }
        }
    }

    /**
     * [SocialType] to [String]
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [SocialType] to [String]
     */
    override fun toString(): String
    {
        return value()
    }

    /**
     * [SocialType] to code [String]
     */
    fun toCode(): String
    {
        return when (this)
        {
            // The code bears no relation to the name, and fromString does not accept it; use
            // value() for round-tripping.
            KAKAO -> "PTN006"
            else -> "PTN000"
        }
    }
}
