/*
 * Builds one row per course in code: its title, either an expired label or a progress percentage,
 * and buttons whose taps reach the CourseListener with the row's current position. The adapter
 * also answers download and folder questions. A course counts as downloaded when DownloadPaths
 * finds its id path, and a chosen folder is the tree URI saved under the course id in the
 * "course_folders" preferences.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.satyblissed.learn.R;

import java.util.ArrayList;

import helpers.DownloadPaths;
import tj.PlainViews;

/** The user's courses: title, progress (or "expired"), and Download / Archive buttons. */
public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CourseListener {
        void onCourseClick(BookEntity book);

        void onEmptyAction(String bookId, int action);

        void onSelectDownloadFolder(BookEntity book);

        void onDownloadRequested(String bookId, int position);

        void onArchiveRequested(String bookId, int position);
    }

    private final CourseListener listener;
    private final Context context;
    private ArrayList<BookEntity> courses;

    public CourseAdapter(CourseListener listener, Context context, ArrayList<BookEntity> courses) {
        this.listener = listener;
        this.context = context;
        // Copied, so later changes to the caller's list do not reach the rows until setCourses is
        // called.
        this.courses = new ArrayList<>(courses);
    }

    /** Keeps its own copy: the fragment refills its list on a background thread. */
    public void setCourses(ArrayList<BookEntity> courses) {
        this.courses = new ArrayList<>(courses);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlainViews.rowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        BookEntity course = courses.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        row.removeAllViews();
        PlainViews.row(row, course.getTitle(), 17f, true);
        // Expired courses show no progress; otherwise the progress value fills the formatted
        // label.
        PlainViews.row(row, course.isExpired() ? app.getLabel(R.string.course_expired, "course_expired")
                : app.getFormattedString(R.string.course_progress_percent, "course_progress_percent", course.getCourseProgress()), 14f);
        // A new LinearLayout is horizontal by default, so the buttons sit side by side.
        LinearLayout buttons = new LinearLayout(context);
        // Download is offered only for courses that allow offline use and are not yet on the
        // device; Archive is always added.
        if (course.isAllowOffLine() && !isCourseDownloaded(course.getBookId())) {
            buttons.addView(button(app.getLabel(R.string.download, "download"),
                    v -> listener.onDownloadRequested(course.getBookId(), holder.getBindingAdapterPosition())));
        }
        buttons.addView(button(app.getLabel(R.string.archive, "archive"),
                v -> listener.onArchiveRequested(course.getBookId(), holder.getBindingAdapterPosition())));
        row.addView(buttons);
        row.setOnClickListener(v -> listener.onCourseClick(course));
    }

    private Button button(String text, View.OnClickListener onClick) {
        Button b = new Button(context);
        b.setText(text);
        b.setOnClickListener(onClick);
        return b;
    }

    public boolean isCourseDownloaded(String courseId) {
        // Unlike the books list, the course id itself is the path given to DownloadPaths.
        return DownloadPaths.isDownloaded(context, courseId);
    }

    /** An "sdcard" course's folder has been chosen (setDownloadFolder). */
    public boolean hasDownloadFolder(String courseId) {
        // An empty stored string counts as no folder chosen.
        return !context.getSharedPreferences("course_folders", Context.MODE_PRIVATE).getString(courseId, "").isEmpty();
    }

    public void setDownloadFolder(Uri treeUri, String courseId) {
        // apply() writes the preference in the background, but the value can be read back at once
        // through the same preferences.
        context.getSharedPreferences("course_folders", Context.MODE_PRIVATE).edit().putString(courseId, treeUri.toString()).apply();
        notifyDataSetChanged();
    }

    public void downloadCourse(BookEntity course) {
        // indexOf gives -1 when the course is not in the adapter's copy, and the request is still
        // sent.
        listener.onDownloadRequested(course.getBookId(), courses.indexOf(course));
    }

    public void showNoInternetMessage() {
        Toast.makeText(context, ApplicationLevel.getInstance().getLabel(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
    }

    public void showSelectFolderMessage() {
        Toast.makeText(context, ApplicationLevel.getInstance().getLabel(R.string.select_download_folder, "select_download_folder"),
                Toast.LENGTH_SHORT).show();
    }

    /** Opens the course with this id, if it is in the list (a deep link). */
    public void openCourse(String courseId) {
        for (BookEntity c : courses) {
            // Only the first course with a matching id opens; when nothing matches, nothing
            // happens.
            if (c.getBookId().equals(courseId)) {
                listener.onCourseClick(c);
                return;
            }
        }
    }
}
