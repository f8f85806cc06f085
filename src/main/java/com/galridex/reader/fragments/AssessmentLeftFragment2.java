/*
 * Shows the assessment drawer as rows built from the shared static question list, one row per
 * question. Each row is labelled with its position and either its remark or its translated status.
 * A static weak reference to the fragment whose view was last created lets refresh() redraw the
 * list from anywhere. Tapping a row asks the hosting player to open that question and toggle the
 * drawer.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.entities.QuestionEntity;
import com.satyblissed.learn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The player's drawer: every question with its status (answered, skipped, not visited) or, once
 * answers are shown, its remark; a tap opens that question.
 */
public class AssessmentLeftFragment2 extends Fragment {

    /** The player's questions (AssessmentDataManager sets it); their status is kept here. */
    public static List<QuestionEntity> questionList = new ArrayList<>();
    /**
     * Weak so that the static field does not keep the fragment and its views alive; refresh() does
     * nothing once it is cleared.
     */
    private static WeakReference<AssessmentLeftFragment2> shown = new WeakReference<>(null);
    private LinearLayout list;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment_left, container, false);
        list = view.findViewById(R.id.question_status_list);
        // Registered before fill, so a later refresh reaches this instance; the newest view's
        // fragment replaces any earlier one.
        shown = new WeakReference<>(this);
        fill();
        return view;
    }

    /** Redraws the drawer's list with the questions' current status. */
    public static void refresh() {
        AssessmentLeftFragment2 f = shown.get();
        // list is null until onCreateView runs, so a fragment without a view is never redrawn.
        if (f != null && f.list != null) f.fill();
    }

    private void fill() {
        // Clears old rows first, since each refresh would otherwise append a second copy of the
        // list.
        list.removeAllViews();
        ApplicationLevel app = ApplicationLevel.getInstance();
        for (int i = 0; i < questionList.size(); i++) {
            QuestionEntity q = questionList.get(i);
            // A non-empty remark wins over status. For example, remark "" with status "skipped"
            // shows the skipped label.
            String status = q.getSolutionRemark().isEmpty() ? statusLabel(app, q.getQuestionStatus()) : q.getSolutionRemark();
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_question_status, list, false);
            // Numbering starts at 1, so index 0 shows as question 1.
            row.setText(app.getFormattedString(R.string.question_status_row, "question_status_row", i + 1, status));
            // A colour of 0 means none is set, so the row keeps the colour from its layout.
            if (q.getReviseListColor() != 0) row.setTextColor(q.getReviseListColor());
            // A copy of i for the lambda, which needs an effectively final value.
            int position = i;
            row.setOnClickListener(v -> {
                // The instanceof check is also false when getActivity() is null, so a tap after
                // detaching does nothing.
                if (getActivity() instanceof AssessmentPlayerActivity2) {
                    AssessmentPlayerActivity2 player = (AssessmentPlayerActivity2) getActivity();
                    player.navigateToPosition(position);
                    player.toggleDrawer();
                }
            });
            list.addView(row);
        }
    }

    private static String statusLabel(ApplicationLevel app, String status) {
        switch (status) {
            case "answered": return app.getLabel(R.string.answered, "answered");
            case "skipped": return app.getLabel(R.string.skipped, "skipped");
            // Any other status, including "not_visited" or an unknown one, shows as not visited.
            default: return app.getLabel(R.string.notvisited, "notvisited");
        }
    }
}
