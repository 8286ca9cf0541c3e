/*
 * Lists the ways a guild chat can be removed. Each constant converts to its lowercase name through
 * value() and toString(), or to a fixed code string through toCode(). fromString parses
 * case-insensitively.
 */
package com.welbelor.msg.common.constant

import java.util.Locale

enum class GuildChatDeleteType {
    EXIT,
    MANDATE,
    DELETE,
    SHUTDOWN;

    fun value(): String {
        return name.lowercase(Locale.ROOT)
    }

    fun toCode(): String {
        return when (this) {
            EXIT -> {
                "guildwithdraw"
            }
            MANDATE -> {
                "guildmasterchange"
            }
            DELETE -> {
                "normal"
            }
            SHUTDOWN -> {
                "guildclose"
            }
            else -> {
                "PTN000"
            }
        }
    }

    override fun toString(): String {
        return value()
    }

    companion object {
        private val TAG = GuildChatDeleteType::class.java.simpleName

        /**
         * Input is uppercased with the root locale before valueOf, so "exit" and "Exit" both
         * match. Unknown text, including an empty string, falls back to EXIT instead of throwing.
         */
        fun fromString(value: String): GuildChatDeleteType {
            var type: GuildChatDeleteType = EXIT

            try {
                type = GuildChatDeleteType.valueOf(value.uppercase(Locale.ROOT))
            } catch (e: Exception) {
            }

            return type
        }
    }
}
