/*
 * Shows each filter in the shared selected list as a text chip ending in a cross. Tapping a chip
 * tells the fragment to drop that filter, removes it from the same list this adapter counts, and
 * redraws. The list is held by reference, so the item count follows its current size.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.models.VerticalFilter;

import java.util.ArrayList;

import analytics.MyCoursesFragment;

/** The chosen course filters as chips; a tap removes one. */
public class FilterChipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final MyCoursesFragment fragment;
    private final ArrayList<VerticalFilter> selected;

    public FilterChipAdapter(MyCoursesFragment fragment, ArrayList<VerticalFilter> selected) {
        this.fragment = fragment;
        this.selected = selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView chip = new TextView(parent.getContext());
        // These padding values are pixels, not dp.
        chip.setPadding(24, 12, 24, 12);
        return new RecyclerView.ViewHolder(chip) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VerticalFilter filter = selected.get(position);
        ((TextView) holder.itemView).setText(filter.getId().getGalridexResourceGalridexFilter1() + "  \u2715");
        holder.itemView.setOnClickListener(v -> {
            // The fragment is called before the filter leaves the list, so the filter is still in
            // selected while removeFilter runs.
            fragment.removeFilter(filter, selected);
            selected.remove(filter);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }
}
