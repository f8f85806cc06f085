/*
 * Shows each bookmark as a row built in code and forwards taps, long presses and list replacements
 * to the BookmarkListener.
 */
package adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.BookmarkEntity;

import java.util.ArrayList;

import tj.PlainViews;

/** A book's bookmarks: the marked text and its date; a tap goes to its page, a long press opens the note. */
public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BookmarkListener {
        void onNoteOpened(String noteId);

        void onBookmarkSelected(BookmarkEntity bookmark);

        void onDataChanged();
    }

    private final Context context;
    /**
     * Not final: setBookmarks swaps in the caller's list without copying it.
     */
    private ArrayList<BookmarkEntity> bookmarks;
    private final BookmarkListener listener;

    public BookmarkAdapter(Context context, ArrayList<BookmarkEntity> bookmarks, BookmarkListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    public void setBookmarks(ArrayList<BookmarkEntity> bookmarks) {
        this.bookmarks = bookmarks;
        notifyDataSetChanged();
        // The listener is told after notifyDataSetChanged, so getItemCount already reflects the
        // new list.
        listener.onDataChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlainViews.rowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookmarkEntity b = bookmarks.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        // Recycled rows keep their earlier views, so the row is cleared before the text lines are
        // added.
        row.removeAllViews();
        PlainViews.row(row, b.getNotes(), 16f, true);
        // The date line is left out when the date is null or empty, so such a bookmark shows a
        // single line.
        if (b.getCreatedDate() != null && !b.getCreatedDate().isEmpty()) PlainViews.row(row, b.getCreatedDate(), 12f);
        row.setOnClickListener(v -> listener.onBookmarkSelected(b));
        row.setOnLongClickListener(v -> {
            listener.onNoteOpened(b.getId());
            // Returning true consumes the long press, so the tap listener does not also fire.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }
}
