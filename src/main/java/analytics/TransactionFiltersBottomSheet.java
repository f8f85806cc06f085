/*
 * Builds a bottom sheet in code with three spinners, for status, channel and item, each
 * preselected from the arguments, plus Apply and Reset buttons that report to the listener and
 * then dismiss. The item spinner starts with a single "All" entry and is filled from store/courses
 * in the background. itemIds and itemTitles stay index-aligned, so one spinner position picks both
 * the id and the title. Call setFiltersListener before the user taps a button; without a listener
 * the buttons only dismiss.
 */
package analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import network.ApiClient;
import tj.PlainViews;

/**
 * The sales filters: status, channel and item (the store's courses). Opens on the filters in its
 * arguments (STATUS, CHANNEL, ITEM_ID, ITEM_TITLE); Apply or Reset tells the listener.
 */
public class TransactionFiltersBottomSheet extends BottomSheetDialogFragment {

    public interface TransactionFiltersListener {
        void resetFilters();

        void applyFilters(String status, String channel, String itemId, String itemTitle);
    }

    /**
     * Positions in these lists are the spinner positions, so Apply reads the chosen value back by
     * index; "All" at position 0 is the fallback selection.
     */
    static final List<String> STATUSES = Arrays.asList("All", "Success", "Initiated", "Refund");
    static final List<String> CHANNELS = Arrays.asList("All", "Web", "Android", "iOS");
    private TransactionFiltersListener listener;
    Spinner statusSpinner, channelSpinner, itemSpinner;
    /**
     * Parallel to itemTitles, which backs the item spinner's adapter; index 0 is the empty id
     * paired with "All".
     */
    private final List<String> itemIds = new ArrayList<>();
    private final List<String> itemTitles = new ArrayList<>();

    public void setFiltersListener(TransactionFiltersListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout column = PlainViews.column(requireContext());
        PlainViews.row(column, app.getLabel(R.string.filters, "filters"), 20f, true);
        PlainViews.row(column, app.getLabel(R.string.status, "status"));
        // A stored value not in the list, such as "Pending", gives indexOf -1, which spinner()
        // clamps to 0, "All".
        statusSpinner = spinner(column, STATUSES, STATUSES.indexOf(args.getString("STATUS", "All")));
        PlainViews.row(column, app.getLabel(R.string.channel, "channel"));
        channelSpinner = spinner(column, CHANNELS, CHANNELS.indexOf(args.getString("CHANNEL", "All")));
        PlainViews.row(column, app.getLabel(R.string.item, "item"));
        itemIds.add("");
        itemTitles.add("All");
        itemSpinner = spinner(column, itemTitles, 0);
        String chosenItem = args.getString("ITEM_ID", "");
        ApiClient.inBackground(() -> ApiClient.get("store/courses", new HashMap<>()), r -> {
            // On a failed request, or once the fragment is no longer attached, the item spinner
            // keeps only "All".
            if (r == null || r.getStatusCode() != 200 || !isAdded()) return;
            JSONArray courses = AffiliateFragment.parse(r.getBody()).optJSONArray("data");
            for (int i = 0; courses != null && i < courses.length(); i++) {
                itemIds.add(courses.optJSONObject(i).optString("_id"));
                itemTitles.add(courses.optJSONObject(i).optString("title"));
            }
            ((ArrayAdapter<?>) itemSpinner.getAdapter()).notifyDataSetChanged();
            // An empty chosenItem matches the "All" entry at index 0; an id that is not among the
            // loaded courses gives -1, which is clamped back to 0.
            itemSpinner.setSelection(Math.max(0, itemIds.indexOf(chosenItem)));
        });
        Button apply = new Button(requireContext());
        apply.setText(app.getLabel(R.string.apply, "apply"));
        apply.setOnClickListener(v -> {
            int item = itemSpinner.getSelectedItemPosition();
            if (listener != null) listener.applyFilters(STATUSES.get(statusSpinner.getSelectedItemPosition()),
                    CHANNELS.get(channelSpinner.getSelectedItemPosition()), item > 0 ? itemIds.get(item) : "", item > 0 ? itemTitles.get(item) : "");
            dismiss();
        });
        Button reset = new Button(requireContext());
        reset.setText(app.getLabel(R.string.reset, "reset"));
        reset.setOnClickListener(v -> {
            if (listener != null) listener.resetFilters();
            dismiss();
        });
        column.addView(apply);
        column.addView(reset);
        return column;
    }

    /**
     * Adds a spinner over choices to the column and selects index selected, using 0 when it is
     * negative.
     */
    private Spinner spinner(LinearLayout column, List<String> choices, int selected) {
        Spinner s = new Spinner(requireContext());
        s.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, choices));
        s.setSelection(Math.max(0, selected));
        column.addView(s);
        return s;
    }
}
