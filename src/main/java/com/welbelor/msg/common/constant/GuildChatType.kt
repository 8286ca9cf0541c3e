/*
 * Holds the single guild chat type NONE and converts it to and from its lowercase name.
 */
package com.welbelor.msg.common.constant

enum class GuildChatType
{
    NONE,
    ;

    companion object
    {
        /**
         * TAG
         */
        private val TAG = GuildChatType::class.java.simpleName

        /**
         * [value] to [GuildChatType]
         */
        fun fromString(value: String): GuildChatType
        {
            return try
            {
                valueOf(value.uppercase())
            } catch (_: Exception)
            {
                // Every string parses to NONE, since it is both the only constant and the
                // fallback.
                NONE
            }
        }
    }

    /**
     * [GuildChatType] to [String]
     */
    fun value(): String
    {
        return name.lowercase()
    }

    /**
     * [GuildChatType] to [String]
     */
    override fun toString(): String
    {
        return value()
    }
}
