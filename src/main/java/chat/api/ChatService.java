package chat.api;

/** The chat's client-side state. */
public final class ChatService {
    private ChatService() { }

    public interface UnreadCountListener {
        void onUnreadChanged(boolean hasUnread);
    }
}
