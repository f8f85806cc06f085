/*
 * Numbers the two socket-response failures, a timeout and a null response, with codes 12 and 13,
 * and carries no message text, unlike the peer and recording enums.
 */
package dyte.meeting;

public enum SocketErrorCode {
    Get_Socket_Response_Timeout(12),
    Get_Socket_Response_Is_Null(13);

    private final int code;

    SocketErrorCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    private static final kotlin.enums.EnumEntries<SocketErrorCode> LOOKUP =
            kotlin.enums.EnumEntriesKt.enumEntries(values());
}
