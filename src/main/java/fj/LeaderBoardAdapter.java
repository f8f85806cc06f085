/*
 * Binds a list of leaderboard entries to RecyclerView rows. Each row is inflated from
 * item_leader_board, and its three text views are looked up once in Holder. onBindViewHolder then
 * copies the entry at that position into them. The adapter keeps the list reference it was given,
 * so a caller that changes that list must notify the adapter itself.
 */
package fj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.LeaderBoardEntity;
import com.satyblissed.learn.R;

import java.util.ArrayList;

/** Leaderboard rows: rank, name and marks. */
public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.Holder> {
    private final Context context;
    private final ArrayList<LeaderBoardEntity> entries;

    public LeaderBoardAdapter(Context context, ArrayList<LeaderBoardEntity> entries) {
        this.context = context;
        this.entries = entries;
    }

    /**
     * Keeps the three text views, so binding a recycled row needs no further view lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView rank;
        final TextView name;
        final TextView marks;

        Holder(View v) {
            super(v);
            rank = v.findViewById(R.id.leader_rank);
            name = v.findViewById(R.id.leader_name);
            marks = v.findViewById(R.id.leader_marks);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the row's layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_leader_board, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        LeaderBoardEntity e = entries.get(position);
        // The rank is turned into text first, because passing an int to setText would be read as a
        // string resource id.
        h.rank.setText(String.valueOf(e.getRank()));
        h.name.setText(e.getName());
        h.marks.setText(e.getMarksObtained());
    }

    @Override
    public int getItemCount() {
        // The count follows the list's size at the moment RecyclerView asks.
        return entries.size();
    }
}
