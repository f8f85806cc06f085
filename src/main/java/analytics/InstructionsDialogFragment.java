/*
 * Shows a test's instructions in a dialog that only its two buttons close. Start records the start
 * in UserSession and starts AssessmentPlayerActivity2's static timer when is_timer is set; Close
 * dismisses the dialog and finishes the hosting activity.
 */
package analytics;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.satyblissed.learn.R;

import utils.UserSession;

/**
 * The test's instructions before it starts (args ASSESSMENT_INSTRUCTION, COURSE_TYPE, is_timer).
 * "Start" marks the test started and starts the player's countdown when it has one; backing out
 * closes the player.
 */
public class InstructionsDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back presses and outside touches do not dismiss it; the user must
        // pick Start or Close.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_instructions, container, false);
        ApplicationLevel app = ApplicationLevel.getInstance();
        Bundle args = requireArguments();
        // The instruction is rendered as HTML; an empty one falls back to the default-instructions
        // label.
        String instruction = args.getString("ASSESSMENT_INSTRUCTION", "");
        ((TextView) view.findViewById(R.id.instructions_text)).setText(Html.fromHtml(
                instruction == null || instruction.isEmpty() ? app.getLabel(R.string.default_test_instructions, "default_test_instructions") : instruction));
        TextView start = view.findViewById(R.id.start_test_button);
        start.setText(app.getLabel(R.string.start_test, "start_test"));
        start.setOnClickListener(v -> {
            UserSession.getInstance(requireContext()).setTestStarted(true);
            // The timer starts only when the argument asks for it and the static timer already
            // exists; otherwise only the started flag is set.
            if (args.getBoolean("is_timer") && AssessmentPlayerActivity2.testTimer != null) {
                AssessmentPlayerActivity2.testTimer.start();
            }
            dismiss();
        });
        TextView close = view.findViewById(R.id.close_instructions_button);
        close.setText(app.getLabel(R.string.cancel_test_label, "cancel_test_label"));
        close.setOnClickListener(v -> {
            // Dismisses first, then finishes the host activity, leaving the test before it begins.
            dismiss();
            requireActivity().finish();
        });
        return view;
    }
}
