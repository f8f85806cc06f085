/*
 * Binds one inflated goal card per entry of the goals list, in list order. Each card shows the
 * goal's title, its marks as obtained over total, and a formatted line of question counts. The
 * holder looks up its three text views once per inflated card, so rebinding a recycled card only
 * sets text.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.satyblissed.learn.R;

import java.util.ArrayList;

/** The report's goal cards: each goal's marks and its correct, incorrect and skipped questions. */
public class GoalReportAdapter extends RecyclerView.Adapter<GoalReportAdapter.Holder> {
    private final ArrayList<AssessmentGoalsEntity> goals;

    public GoalReportAdapter(ArrayList<AssessmentGoalsEntity> goals) {
        this.goals = goals;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView marks;
        final TextView counts;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.goal_title);
            marks = v.findViewById(R.id.goal_marks);
            counts = v.findViewById(R.id.goal_counts);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself; the parent
        // only supplies the layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goal_report, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        AssessmentGoalsEntity g = goals.get(position);
        ApplicationLevel app = ApplicationLevel.getInstance();
        h.title.setText(g.getGoalTitle());
        // Marks read obtained then total, so 7 of 10 shows as "7/10".
        h.marks.setText(g.getMarksObtained() + "/" + g.getTotalMarks());
        // The goal_counts string receives four values in this order: correct, incorrect, skipped,
        // then total questions.
        h.counts.setText(app.getFormattedString(R.string.goal_counts, "goal_counts", g.getCorrectQuestions(),
                g.getIncorrectQuestions(), g.getSkipped(), g.getTotalQuestions()));
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }
}
