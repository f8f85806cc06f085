/*
 * Lists the recording failures, each pairing a code from 12 to 17 with a user-readable message.
 * Codes 12 to 17 are reused by the peer error enum, so a code must be read together with its enum
 * type.
 */
package dyte.meeting;

public enum RecordingErrorCode {
    /**
     * Unlike the other entries, this one reports a missing permission rather than a failed
     * operation.
     */
    Record_Permission_Not_Given(12, "Record permission is not given on preset editor."),
    Recording_Start_Exception(13, "Failed to start recording"),
    Recording_Pause_Exception(14, "Failed to pause recording"),
    Recording_Resume_Exception(15, "Failed to resume recording"),
    Recording_Stop_Exception(16, "Failed to stop recording"),
    No_Active_Recording_Found(17, "There is no active recording is in progress");

    private final int code;
    private final String message;

    RecordingErrorCode(int code, String message) {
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
    private static final kotlin.enums.EnumEntries<RecordingErrorCode> LOOKUP =
            kotlin.enums.EnumEntriesKt.enumEntries(values());
}
