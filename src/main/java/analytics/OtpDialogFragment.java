package analytics;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.mukesh.OtpView;
import com.satyblissed.learn.R;

/**
 * The one-time-code dialog: the user types the code the server sent to the phone; "Verify" hands
 * it to the listener, "Resend" asks for a new one (once, until the new code is sent).
 */
public class OtpDialogFragment extends DialogFragment {

    /** What the screen that asked for the code does with it. */
    public interface OtpDialogListener {
        void onOtpEntered(String otp);

        void onOtpResend();
    }

    private OtpDialogListener listener;
    private TextView message;
    private View resend;
    private String pendingMessage;

    public void setListener(OtpDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.otp_dialog, null);
        message = view.findViewById(R.id.otp_message);
        OtpView otpView = view.findViewById(R.id.otp_view);
        resend = view.findViewById(R.id.otp_resend);
        ((TextView) resend).setText(app.getLabel(R.string.resend_otp, "resend_otp"));
        TextView verify = view.findViewById(R.id.otp_verify);
        verify.setText(app.getLabel(R.string.verify, "verify"));
        if (pendingMessage != null) message.setText(pendingMessage);
        verify.setOnClickListener(v -> {
            if (listener != null) listener.onOtpEntered(otpView.getText() == null ? "" : otpView.getText().toString().trim());
        });
        resend.setOnClickListener(v -> {
            resend.setEnabled(false);
            if (listener != null) listener.onOtpResend();
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(app.getLabel(R.string.enter_otp, "enter_otp"))
                .setView(view)
                .create();
    }

    /** Shows where the code went (the dialog may not be built yet). */
    public void showMessage(String text) {
        pendingMessage = text;
        if (message != null) message.setText(text);
    }

    /** A new code was sent: resend may be asked again. */
    public void resetResendState() {
        if (resend != null) resend.setEnabled(true);
    }
}
