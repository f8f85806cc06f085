package meeting.standin;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for the Dyte and Zoom meeting SDKs (not served here): instead of a meeting room it
 * shows the meeting it was given, one "name: value" line each, and a status line the screen sets
 * (joining, joined, or why it could not join).
 */
public class MeetingStandInView extends LinearLayout {
    private final TextView status;

    public MeetingStandInView(Context context, String provider, Map<String, String> meeting) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(32, 32, 32, 32);
        TextView title = line(provider + " meeting");
        title.setTextSize(20f);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        meeting.forEach((name, value) -> line(name + ": " + (value == null ? "" : value)));
        status = line("");
    }

    private TextView line(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF212121);
        view.setPadding(0, 8, 0, 8);
        addView(view);
        return view;
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    public CharSequence getStatus() {
        return status.getText();
    }
}
