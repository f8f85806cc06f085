/*
 * Binds one inflated row per submission and hides the note, message and file button when they are
 * empty. Tapping the file button passes the file's path and name to the DownloadListener, which
 * does the download.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.AssignmentHistoryEntity;
import com.satyblissed.learn.R;

import java.util.ArrayList;

/** An assignment's submissions: date, status, note, reviewer's message, and the file to download. */
public class AssignmentHistoryAdapter extends RecyclerView.Adapter<AssignmentHistoryAdapter.Holder> {

    public interface DownloadListener {
        void onDownloadFile(String path, String fileName);
    }

    private final Context context;
    private final ArrayList<AssignmentHistoryEntity> rows;
    private final DownloadListener listener;

    public AssignmentHistoryAdapter(Context context, ArrayList<AssignmentHistoryEntity> rows, DownloadListener listener) {
        this.context = context;
        this.rows = rows;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated view, so binding only sets text and visibility.
         */
        final TextView date, status, notes, message;
        final Button file;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.history_date);
            status = v.findViewById(R.id.history_status);
            notes = v.findViewById(R.id.history_notes);
            message = v.findViewById(R.id.history_message);
            file = v.findViewById(R.id.history_file);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_assignment_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        AssignmentHistoryEntity row = rows.get(position);
        h.date.setText(row.getDate());
        h.status.setText(row.getStatus());
        show(h.notes, row.getNotes());
        show(h.message, row.getMessage());
        // Both branches set visibility because a recycled holder may have hidden the button for an
        // earlier row; the label reads e.g. "report.pdf (1.2 MB)", with the size text used as
        // given.
        if (row.getFileName().isEmpty()) {
            h.file.setVisibility(View.GONE);
        } else {
            h.file.setVisibility(View.VISIBLE);
            h.file.setText(row.getFileName() + " (" + row.getFileSize() + ")");
            // The lambda captures this row, so the listener gets the path of the submission shown
            // at bind time.
            h.file.setOnClickListener(v -> listener.onDownloadFile(row.getFilePath(), row.getFileName()));
        }
    }

    /**
     * Hides the view when the text is empty, so empty fields take no space; the text must not be
     * null.
     */
    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
