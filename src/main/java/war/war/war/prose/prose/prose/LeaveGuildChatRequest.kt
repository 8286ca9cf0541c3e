/*
 * Bundles the identifiers needed to leave a guild chat, together with a GuildChatLeaveType that
 * selects how the leave happens. All values come from the constructor and sit behind private
 * setters, so no other class can change them after construction. equals and hashCode cover the
 * same seven fields, which keeps the hash consistent with equality when requests are used as map
 * keys or set members. toString lists every field for logs.
 */
package war.war.war.prose.prose.prose

import com.welbelor.msg.common.constant.GuildChatLeaveType
import com.welbelor.msg.common.model.RequestBase

class LeaveGuildChatRequest(partnerCode: String,
                            partnerID: String,
                            accountIdentifier: String,
                            characterIdentifier: String,
                            serverIdentifier: String,
                            guildIdentifier: String,
                            leaveType: GuildChatLeaveType)
    : RequestBase<LeaveGuildChatRequest>()
{
    /**
     * Each property takes the constructor parameter of the same name. No method in the class
     * reassigns one, so the values fixed at construction hold for the life of the object.
     */
    var partnerCode: String = partnerCode
        private set
    var partnerID: String = partnerID
        private set
    var accountIdentifier: String = accountIdentifier
        private set
    var characterIdentifier: String = characterIdentifier
        private set
    var serverIdentifier: String = serverIdentifier
        private set
    var guildIdentifier: String = guildIdentifier
        private set
    var leaveType: GuildChatLeaveType = leaveType
        private set

    override fun equals(other: Any?): Boolean {
        // The same instance matches immediately. Otherwise only another LeaveGuildChatRequest can
        // match, and only when all seven fields are equal, leaveType included.
        return this === other || when (other) {
            is LeaveGuildChatRequest -> {
                partnerCode == other.partnerCode &&
                        partnerID == other.partnerID &&
                        accountIdentifier == other.accountIdentifier &&
                        characterIdentifier == other.characterIdentifier &&
                        serverIdentifier == other.serverIdentifier &&
                        guildIdentifier == other.guildIdentifier &&
                        leaveType == other.leaveType
            }
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Uses the 31-multiplier fold over the fields in declaration order, so changing the field
        // order changes the hash but not equality. For example, a running value of 33 combined
        // with a next field hashing to 5 becomes 31*33+5 = 1028.
        var result = partnerCode.hashCode()
        result = 31 * result + partnerID.hashCode()
        result = 31 * result + accountIdentifier.hashCode()
        result = 31 * result + characterIdentifier.hashCode()
        result = 31 * result + serverIdentifier.hashCode()
        result = 31 * result + guildIdentifier.hashCode()
        result = 31 * result + leaveType.hashCode()
        return result
    }

    override fun toString(): String {
        // Output starts with the prefix CommandRequestLeaveGuildChat, followed by each field in
        // declaration order.
        return "CommandRequestLeaveGuildChat(partnerCode=$partnerCode, partnerID=$partnerID, accountIdentifier=$accountIdentifier, characterIdentifier=$characterIdentifier, serverIdentifier=$serverIdentifier, guildIdentifier=$guildIdentifier, leaveType=$leaveType)"
    }
}
