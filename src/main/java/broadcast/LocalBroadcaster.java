package broadcast;

import android.content.Context;
import android.content.Intent;

/** Broadcasts inside the app only (to receivers registered with the app's package). */
public final class LocalBroadcaster {
    private final Context context;

    private LocalBroadcaster(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(context);
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    /** Receives this app's broadcasts (sendBroadcast) matching the filter. */
    public void registerReceiver(android.content.BroadcastReceiver receiver, android.content.IntentFilter filter) {
        androidx.core.content.ContextCompat.registerReceiver(context, receiver, filter,
                androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceiver(android.content.BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
