/*
 * Converts a social disconnect reason between the enum, its lowercase name and a code string from
 * toCode; parsing ignores case and falls back to NORMAL.
 */
package com.welbelor.msg.common.constant

enum class SocialDisconnectType
{
    /**
     * 소셜 연결 해지
     */
    NORMAL,

    /**
     * 회원 탈퇴와 연결해지
     */
    WITHDRAW,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = SocialDisconnectType.javaClass.simpleName

        /**
         * [value] to [SocialDisconnectType]
         */
        fun fromString(value: String): SocialDisconnectType
        {
            return try
            {
                valueOf(value.uppercase())
            } catch (_: Exception)
            {
                // Unmatched or empty input yields NORMAL instead of throwing.
                NORMAL
            }
        }
    }

    /**
     * [SocialDisconnectType] to [String]
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [SocialDisconnectType] to [String]
     */
    override fun toString(): String
    {
        return value()
    }

    /**
     * [SocialDisconnectType] to code [String]
     */
    fun toCode(): String
    {
        return when (this)
        {
            // NORMAL's code keeps the uppercase name "NORMAL", while value() gives "normal".
            NORMAL -> name
            WITHDRAW -> "mocaawithdraw"
            else -> name.lowercase()
        }
    }
}
