/*
 * Shows a dialog with a text box for describing a problem and passes the trimmed text to the
 * listener. Submitting shows a progress view and disables the button until hideProgress is called.
 */
package analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.satyblissed.learn.R;

/** Asks what is wrong in the question shown and hands the description to the player. */
public class ErrorReportDialogFragment extends DialogFragment {

    public interface Listener {
        void submitErrorReport(String description);
    }

    private Listener listener;
    private View progress;
    private View submit;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error_report, container, false);
        ApplicationLevel app = ApplicationLevel.getInstance();
        ((TextView) view.findViewById(R.id.error_report_title)).setText(app.getLabel(R.string.report_error_title, "report_error_title"));
        EditText description = view.findViewById(R.id.error_description);
        progress = view.findViewById(R.id.error_report_progress);
        submit = view.findViewById(R.id.error_report_submit);
        ((TextView) submit).setText(app.getLabel(com.paytm.pgsdk.R.string.submit, "submit"));
        submit.setOnClickListener(v -> {
            String text = description.getText().toString().trim();
            // Empty or whitespace-only text shows a required-description toast and sends nothing.
            if (text.isEmpty()) {
                Toast.makeText(getContext(), app.getLabel(R.string.error_description_required, "error_description_required"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Progress shows and the button is disabled even without a listener, and then only
            // hideProgress restores them.
            progress.setVisibility(View.VISIBLE);
            submit.setEnabled(false);
            if (listener != null) listener.submitErrorReport(text);
        });
        return view;
    }

    public void hideProgress() {
        // Does nothing before onCreateView has run, while progress and submit are still null.
        if (progress != null) {
            progress.setVisibility(View.GONE);
            submit.setEnabled(true);
        }
    }
}
