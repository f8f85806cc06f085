package analytics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

/** Asks the learner to review the course (plain dialog until the store's issue writes the review form). */
public class ReviewDialog extends DialogFragment {

    public interface Listener {
        void onOpenMyReview();

        void onRefreshReview();
    }

    private Listener listener;

    public ReviewDialog() {
    }

    public ReviewDialog(String courseId) {
        Bundle args = new Bundle();
        args.putString("COURSE_ID", courseId);
        setArguments(args);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        return new AlertDialog.Builder(requireContext())
                .setMessage(app.getLabel(R.string.review_course_prompt, "review_course_prompt"))
                .setPositiveButton(app.getLabel(R.string.write_review, "write_review"), (d, w) -> {
                    if (listener != null) listener.onOpenMyReview();
                })
                .setNegativeButton(app.getLabel(R.string.dialog_cancel, "dialog_cancel"), (d, w) -> {
                    if (listener != null) listener.onRefreshReview();
                })
                .create();
    }
}
