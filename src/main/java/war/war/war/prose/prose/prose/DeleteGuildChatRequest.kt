/*
 * Carries the seven values that identify a guild chat deletion: partner, account, character,
 * server and guild identifiers plus the delete type. Each property is set once from the
 * constructor and, in the shown code, never changed afterwards. equals and hashCode use the same
 * seven fields, so two requests built from equal arguments compare equal and hash alike. toString
 * prints every field for logging.
 */
package war.war.war.prose.prose.prose

import com.welbelor.msg.common.constant.GuildChatDeleteType
import com.welbelor.msg.common.model.RequestBase

class DeleteGuildChatRequest(partnerCode: String,
                             partnerID: String,
                             accountIdentifier: String,
                             characterIdentifier: String,
                             serverIdentifier: String,
                             guildIdentifier: String,
                             deleteType: GuildChatDeleteType)
    : RequestBase<DeleteGuildChatRequest>()
{
	/**
	 * Each property copies the constructor parameter of the same name. The private setter stops
	 * other classes from changing it, so the hash stays the same while the request sits in a
	 * hash-based collection.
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
    var deleteType: GuildChatDeleteType = deleteType
        private set


	override fun equals(other: Any?): Boolean {
		// A request equals itself through the reference check. Any object of another type,
		// including null, gives false.
		return this === other || when(other) {
			is DeleteGuildChatRequest -> {
                partnerCode == other.partnerCode &&
                        partnerID == other.partnerID &&
                        accountIdentifier == other.accountIdentifier &&
                        characterIdentifier == other.characterIdentifier &&
                        serverIdentifier == other.serverIdentifier &&
                        guildIdentifier == other.guildIdentifier &&
                        deleteType == other.deleteType
            }
			else -> false
		}

	}

	override fun hashCode(): Int {
		// Folds the field hashes in declaration order with the multiplier 31, using the same
		// fields that equals compares. For example, if partnerCode hashes to 1 and partnerID
		// hashes to 2, the running result after the second step is 31*1+2 = 33.
		var result = partnerCode.hashCode()
		result = 31 * result + partnerID.hashCode()
		result = 31 * result + accountIdentifier.hashCode()
		result = 31 * result + characterIdentifier.hashCode()
        result = 31 * result + serverIdentifier.hashCode()
		result = 31 * result + guildIdentifier.hashCode()
        result = 31 * result + deleteType.hashCode()
		return result
	}

    override fun toString(): String {
        // Output starts with the prefix CommandRequestDeleteGuildChat, followed by all fields in
        // declaration order.
        return "CommandRequestDeleteGuildChat(partnerCode=$partnerCode, partnerID=$partnerID, accountIdentifier=$accountIdentifier, characterIdentifier=$characterIdentifier, serverIdentifier=$serverIdentifier, guildIdentifier=$guildIdentifier, deleteType=$deleteType)"
    }
}
