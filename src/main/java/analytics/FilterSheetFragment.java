/*
 * Shows a bottom sheet with one check box per filter value, labelled with its name and count. Each
 * toggle writes straight into that filter's selected flag, so the list given to newInstance holds
 * the choice; Apply then asks a MyCoursesFragment parent to filter by it and Cancel asks it to
 * clear, both closing the sheet.
 */
package analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.models.VerticalFilter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import app.binding.BaseFilterSheetBinding;

/**
 * The course filters (MyCoursesFragment's): one check box a filter value; Apply narrows the list
 * to the chosen ones, Cancel clears the choice. The choice is kept on the filters themselves.
 */
public class FilterSheetFragment extends BottomSheetDialogFragment {

    private ArrayList<VerticalFilter> filters = new ArrayList<>();

    public static FilterSheetFragment newInstance(ArrayList<VerticalFilter> filters) {
        FilterSheetFragment sheet = new FilterSheetFragment();
        // The caller's list itself is kept, so toggles here change the caller's filter objects.
        sheet.filters = filters;
        return sheet;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseFilterSheetBinding binding = BaseFilterSheetBinding.inflate(inflater);
        binding.rvFilters.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.rvFilters.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new CheckBox(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                VerticalFilter f = filters.get(position);
                CheckBox box = (CheckBox) holder.itemView;
                // The old listener is removed before setChecked, so rebinding a recycled box does
                // not write this filter's state into the filter it showed before.
                box.setOnCheckedChangeListener(null);
                box.setText(f.getId().getGalridexResourceGalridexFilter1() + " (" + f.getCount() + ")");
                box.setChecked(f.isSelected());
                box.setOnCheckedChangeListener((b, checked) -> f.setSelected(checked));
            }

            @Override
            public int getItemCount() {
                return filters.size();
            }
        });
        binding.btnApply.setOnClickListener(v -> {
            // With any other parent, or none, Apply and Cancel only close the sheet.
            if (getParentFragment() instanceof MyCoursesFragment) ((MyCoursesFragment) getParentFragment()).applyFilters();
            dismiss();
        });
        binding.btnCancel.setOnClickListener(v -> {
            if (getParentFragment() instanceof MyCoursesFragment) ((MyCoursesFragment) getParentFragment()).clearFilters();
            dismiss();
        });
        return binding.getRoot();
    }
}
