package t7;

import java.util.ArrayList;
import java.util.List;

import chat.api.ChatService;

/** Whether the chat has unread messages, for listeners such as the community badge. */
public final class ChatApi {
    private static final List<ChatService.UnreadCountListener> LISTENERS = new ArrayList<>();
    private static boolean unread;

    private ChatApi() { }

    public static void addUnreadListener(ChatService.UnreadCountListener listener) {
        LISTENERS.add(listener);
        listener.onUnreadChanged(unread);
    }

    public static void setUnread(boolean hasUnread) {
        unread = hasUnread;
        for (ChatService.UnreadCountListener l : new ArrayList<>(LISTENERS)) l.onUnreadChanged(hasUnread);
    }
}
