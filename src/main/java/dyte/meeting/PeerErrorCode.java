/*
 * Lists the failures of peer-control actions such as pin, unpin, mute and kick, pairing each with
 * a numeric code from 12 to 19 and a readable message. The other error enums here also start at
 * 12, so a code alone does not say which kind of failure occurred.
 */
package dyte.meeting;

public enum PeerErrorCode {
    Unpin_Peer(12, "Failed to unpin peer"),
    Pin_Peer(13, "Failed to pin peer"),
    Mute_Video(14, "Failed to mute video"),
    Mute_Audio(15, "Failed to mute audio"),
    Mute_All_Video(16, "Failed to mute all video"),
    Mute_All_Audio(17, "Failed to mute all audio"),
    Kick_All(18, "Failed to kill all"),
    Kick_Peer(19, "Failed to kick peer");

    private final int code;
    private final String message;

    PeerErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    /**
     * Built once from values() at class initialization as a Kotlin EnumEntries list.
     */
    private static final kotlin.enums.EnumEntries<PeerErrorCode> LOOKUP =
            kotlin.enums.EnumEntriesKt.enumEntries(values());
}
