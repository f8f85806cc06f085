/*
 * Fills the no-internet layout with the tab title from the arguments and the no-connection label.
 */
package analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

/** A tab that needs the network while there is none: the tab's title (TAB_TITLE) and the message. */
public class NoInternetFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.no_internet, container, false);
        // Missing arguments or a missing TAB_TITLE leave the heading empty rather than failing.
        String title = getArguments() == null ? "" : getArguments().getString("TAB_TITLE", "");
        ((TextView) v.findViewById(R.id.heading)).setText(title);
        ((TextView) v.findViewById(R.id.sub_heading)).setText(ApplicationLevel.getInstance().getLabel(R.string.no_internet_connection2, "no_internet_connection2"));
        return v;
    }
}
