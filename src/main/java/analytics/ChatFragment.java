package analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

import chat.api.ChatClient;
import model.ChatMessage;
import model.MessagePage;
import network.ApiClient;

/**
 * The live chat beside a video: the item's channel on the chat server (CHAT_TOKEN, in the org's
 * entity), its messages with their senders' first names, reloaded every few seconds while shown,
 * and sending. Chat is on when the item has a chat; the host hears of it, and of the user being
 * blocked, through ChatListener.
 */
public class ChatFragment extends Fragment {

    public interface ChatListener {
        void onChatEnabledChanged(boolean enabled);

        void onChatBlockedChanged(boolean block);
    }

    private static final long RELOAD_MILLIS = 5000;
    private ChatListener listener;
    private LinearLayout messages;
    private String channel;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reload = this::load;

    public void setChatListener(ChatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof ChatListener) listener = (ChatListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat, container, false);
        messages = root.findViewById(R.id.chat_messages);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        channel = getArguments() == null ? null : getArguments().getString("CHAT_TOKEN");
        if (listener != null) {
            listener.onChatEnabledChanged(channel != null && !channel.isEmpty());
            listener.onChatBlockedChanged(false);
        }
        if (channel != null && !channel.isEmpty()) load();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(reload);
        messages = null;
        super.onDestroyView();
    }

    /** Shows the channel's messages, then loads them again a few seconds later. */
    private void load() {
        handler.removeCallbacks(reload);
        String entity = ApplicationLevel.getInstance().getOrgId();
        ApiClient.inBackground(() -> ChatClient.channelMessages(entity, channel), page -> {
            if (messages == null) return;
            if (page != null) show(page);
            handler.postDelayed(reload, RELOAD_MILLIS);
        });
    }

    private void show(MessagePage page) {
        messages.removeAllViews();
        for (ChatMessage m : page.getData()) {
            TextView line = new TextView(requireContext());
            line.setText(m.getUserName() + ": " + m.getText());
            messages.addView(line);
        }
    }

    /** Sends the user's message to the item's channel, then shows the chat as it is now. */
    public void sendMessage(String message) {
        String entity = ApplicationLevel.getInstance().getOrgId();
        ApiClient.inBackground(() -> ChatClient.messages().send(entity, channel, new ChatClient.Messages.Text(message)).execute().body(), sent -> {
            if (messages == null) return;
            if (sent != null) load();
            else Toast.makeText(requireContext(), ApplicationLevel.getInstance().getLabel(R.string.somethingwentwrong,
                    "somethingwentwrong"), Toast.LENGTH_SHORT).show();
        });
    }
}
