/*
 * Gathers everything needed to open a guild chat view: the Activity, a guild-master flag, partner,
 * account and character identifiers, nickname, server and guild identifiers, guild name, and an
 * optional guild-master character name. Every value comes from the constructor and has a private
 * setter. equals and hashCode cover all eleven fields, so equal requests always share a hash.
 * toString prints them all for logging.
 */
package war.war.war.prose.prose.prose

import android.app.Activity
import com.welbelor.msg.common.model.RequestBase

class ViewGuildChatRequest(activity: Activity,
						   isGuildMaster: Boolean,
						   partnerCode: String,
						   partnerID: String,
						   accountIdentifier: String,
						   characterIdentifier: String,
						   nickName: String,
						   serverIdentifier: String,
						   guildIdentifier: String,
						   guildName: String,
						   guildMasterCharacterName: String?)
	: RequestBase<ViewGuildChatRequest>()
{

    /**
     * activity is kept as a reference, so both equality and the hash depend on the Activity's own
     * equals and hashCode.
     */
    var activity: Activity = activity
        private set
    var isGuildMaster: Boolean = isGuildMaster
        private set
	var partnerCode: String = partnerCode
		private set
	var partnerID: String = partnerID
		private set
	var accountIdentifier: String = accountIdentifier
		private set
	var characterIdentifier: String = characterIdentifier
		private set
    var nickName: String = nickName
		private set
    var serverIdentifier: String = serverIdentifier
        private set
    var guildIdentifier: String = guildIdentifier
        private set
    var guildName: String = guildName
        private set
    /**
     * This is the only nullable field, and null is an accepted value. equals and hashCode both
     * handle it without throwing.
     */
    var guildMasterCharacterName: String? = guildMasterCharacterName
        private set

	override fun equals(other: Any?): Boolean {
		return this === other || when(other) {
			is ViewGuildChatRequest -> {
                // Comparing with == on the nullable name is null-safe: two nulls match, and null
                // never matches a non-null name.
                activity == other.activity
                        && isGuildMaster == other.isGuildMaster
                        && partnerCode == other.partnerCode
                        && partnerID == other.partnerID
                        && accountIdentifier == other.accountIdentifier
                        && characterIdentifier == other.characterIdentifier
                        && nickName == other.nickName
                        && serverIdentifier == other.serverIdentifier
                        && guildIdentifier == other.guildIdentifier
                        && guildName == other.guildName
                        && guildMasterCharacterName == other.guildMasterCharacterName
            }
			else -> false
		}
	}

	override fun hashCode(): Int {
		var result = activity.hashCode()
        // The flag counts as 1 when true and 0 when false. For example, an activity hash of 7 with
        // isGuildMaster true gives 31*7+1 = 218.
        result = 31 * result + (if (isGuildMaster) 1 else 0)
		result = 31 * result + partnerCode.hashCode()
		result = 31 * result + partnerID.hashCode()
		result = 31 * result + accountIdentifier.hashCode()
		result = 31 * result + characterIdentifier.hashCode()
		result = 31 * result + nickName.hashCode()
		result = 31 * result + serverIdentifier.hashCode()
		result = 31 * result + guildIdentifier.hashCode()
		result = 31 * result + guildName.hashCode()
		// A null name contributes 0, which matches equals treating two nulls as equal.
		result = 31 * result + (guildMasterCharacterName?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		// Output starts with the prefix CommandRequestViewGuildChat and prints a null
		// guildMasterCharacterName as the text null.
		return "CommandRequestViewGuildChat(activity=$activity, isGuildMaster=$isGuildMaster, partnerCode=$partnerCode, partnerID=$partnerID, accountIdentifier=$accountIdentifier, characterIdentifier=$characterIdentifier, nickName=$nickName, serverIdentifier=$serverIdentifier, guildIdentifier=$guildIdentifier, guildName=$guildName, guildMasterCharacterName=$guildMasterCharacterName)"
	}
}
