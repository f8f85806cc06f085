package hk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.community.activities.MessageActivity;

/** A chat deep link (GO_TO_TAB COMMUNITY_CHAT) opens its conversation. */
public final class ChatIntentHelper {
    private ChatIntentHelper() { }

    /** A link without a conversation id leads nowhere. */
    public static boolean shouldSkip(Bundle extras) {
        String id = extras.getString("CHAT_ID");
        return id == null || id.isEmpty();
    }

    public static Intent buildIntent(Context context, Bundle extras) {
        return new Intent(context, MessageActivity.class).putExtras(extras);
    }
}
