package analytics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.satyblissed.learn.R;

/**
 * The live chat beside a video: the messages sent in it, each with its sender's first name
 * (FNAME). Chat is on when the item has a chat (CHAT_TOKEN); the host hears of it, and of the
 * user being blocked, through ChatListener.
 */
public class ChatFragment extends Fragment {

    public interface ChatListener {
        void onChatEnabledChanged(boolean enabled);

        void onChatBlockedChanged(boolean block);
    }

    private ChatListener listener;
    private LinearLayout messages;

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
        String token = getArguments() == null ? null : getArguments().getString("CHAT_TOKEN");
        if (listener != null) {
            listener.onChatEnabledChanged(token != null && !token.isEmpty());
            listener.onChatBlockedChanged(false);
        }
    }

    /** Adds the user's message to the chat. */
    public void sendMessage(String message) {
        String name = getArguments() == null ? "" : getArguments().getString("FNAME", "");
        TextView line = new TextView(requireContext());
        line.setText(name.isEmpty() ? message : name + ": " + message);
        messages.addView(line);
    }
}
