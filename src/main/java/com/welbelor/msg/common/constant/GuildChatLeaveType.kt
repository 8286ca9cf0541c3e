/*
 * Converts a guild chat leave reason between the enum and two string forms: the lowercase name,
 * which toString also returns, and the code string from toCode.
 */
package com.welbelor.msg.common.constant

enum class GuildChatLeaveType
{
    /**
     * 탈퇴
     */
    EXIT,

    /**
     * 추방
     */
    EXILE,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = GuildChatLeaveType::class.java.simpleName

        /**
         * [value] to [GuildChatLeaveType]
         */
        fun fromString(value: String): GuildChatLeaveType
        {
            return try
            {
                valueOf(value.uppercase())
            } catch (_: Exception)
            {
                // Unmatched input, such as "kick" or an empty string, yields EXIT instead of
                // throwing.
                EXIT
            }
        }
    }

    /**
     * [GuildChatLeaveType] to [String]
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [GuildChatLeaveType] to [String]
     */
    override fun toString(): String
    {
        return value()
    }

    /**
     * [GuildChatLeaveType] to code [String]
     */
    fun toCode(): String
    {
        // These code strings differ from the lowercase names, so value() and toCode() cannot stand
        // in for each other.
        return when (this)
        {
            EXIT -> "normal"
            EXILE -> "expulsion"
        }
    }
}
