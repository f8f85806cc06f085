/*
 * Lists eBooks as rows built in code: a title line, an author-and-format line and one button that
 * downloads or removes the book's offline copy. Whether a book counts as downloaded is read from
 * its folder on every bind. After a download task succeeds or a folder is deleted, setDownloaded
 * brings the session's comma-separated id list and the cached {data:[...]} JSON into step. Binding
 * the last row of a long enough "All eBooks" list asks the fragment for another page, guarded by
 * the static reloadPending flag.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analytics.LibraryFlags;
import analytics.LibraryFragment;
import cache.CourseCache;
import helpers.DownloadPaths;
import tj.PlainViews;
import utils.CourseDownloadTask;
import utils.UserSession;

/**
 * The eBooks of a library tab: title, authors and format, with Download / Remove. A download
 * keeps the book's offline package (books/{id} in the user's download folder), its id in the
 * session and its record in the downloaded-books cache; the end of the list asks the fragment
 * for the next page of "All eBooks".
 */
public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives a tap on a whole row; the button inside the row handles download and removal
     * itself.
     */
    public interface OnBookClickListener {
        void openBook(BookEntity book);
    }

    /** A next page was asked for and has not arrived. */
    public static boolean reloadPending;

    private final Activity activity;
    /**
     * Held as given, not copied, so clear, showBooks, appendBooks and removeBook change the
     * caller's list too.
     */
    private final ArrayList<BookEntity> books;
    private final OnBookClickListener listener;
    private final LibraryFragment fragment;
    /**
     * While false, setDownloaded still records the change in the session and cache but does not
     * redraw the rows.
     */
    private boolean listening;

    public BookAdapter(Activity activity, ArrayList<BookEntity> books, OnBookClickListener listener, LibraryFragment fragment) {
        this.activity = activity;
        this.books = books;
        this.listener = listener;
        this.fragment = fragment;
    }

    /** Download results update the rows only while the list is on screen. */
    public void startListening() {
        listening = true;
        notifyDataSetChanged();
    }

    public void stopListening() {
        listening = false;
    }

    public void clear() {
        books.clear();
        notifyDataSetChanged();
    }

    public void showBooks(ArrayList<BookEntity> list) {
        books.clear();
        books.addAll(list);
        notifyDataSetChanged();
    }

    public void appendBooks(ArrayList<BookEntity> list) {
        books.addAll(list);
        notifyDataSetChanged();
    }

    public void refresh() {
        LibraryFlags.booksChanged = false;
        notifyDataSetChanged();
    }

    public void updateBooks(List<String> downloadedIds) {
        // An id counts only on an exact string match; this sets the status field, while the
        // button's label comes from the folder check in onBindViewHolder.
        for (BookEntity b : books) b.setDonloadStatus(downloadedIds.contains(b.getBookIdExist()) ? "Remove" : "Download");
        notifyDataSetChanged();
    }

    public void removeBook(String id) {
        // Walks backwards so that removing an element does not skip the one after it; every book
        // with that id is removed, not only the first.
        for (int i = books.size() - 1; i >= 0; i--) if (books.get(i).getBookIdExist().equals(id)) books.remove(i);
        notifyDataSetChanged();
    }

    public boolean isDownloaded(String id) {
        return DownloadPaths.isDownloaded(activity, "books" + File.separator + id);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PlainViews.rowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        BookEntity book = books.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        // Recycled rows still hold the previous book's views, so the row is emptied and rebuilt on
        // each bind.
        row.removeAllViews();
        PlainViews.row(row, book.getTitle(), 16f, true);
        // An empty author leaves just the format, e.g. "EPUB"; otherwise a middle dot joins them,
        // e.g. "Author · EPUB".
        PlainViews.row(row, (book.getAuthor().isEmpty() ? "" : book.getAuthor() + " \u00b7 ") + book.getBookType(), 13f);
        // Captured at bind time, so a click acts on the state shown by the button until the row is
        // bound again.
        boolean downloaded = isDownloaded(book.getBookIdExist());
        Button action = new Button(activity);
        action.setText(downloaded ? app.getLabel(R.string.remove, "remove") : app.getLabel(R.string.download, "download"));
        action.setOnClickListener(v -> {
            if (downloaded) remove(book);
            else download(book);
        });
        row.addView(action);
        row.setOnClickListener(v -> listener.openBook(book));
        // Only the last row asks for more, and only when at least 12 books lie past the fragment's
        // page offset. For example, with an offset of 12, a list of 20 books asks for nothing and
        // a list of 24 asks once.
        if (position == books.size() - 1 && "All eBooks".equals(fragment.tabTitle) && !reloadPending
                && books.size() >= fragment.getPageOffset() + 12) {
            reloadPending = true;
            // Posted so it runs after this bind, because RecyclerView does not allow adapter data
            // to change while it is laying out rows.
            row.post(() -> fragment.loadBooks(true));
        }
    }

    private void download(BookEntity book) {
        new CourseDownloadTask(activity, book.getBookIdExist(), true) {
            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                // A false result leaves the session and cache untouched.
                if (ok) setDownloaded(book, true);
            }
        }.execute();
    }

    private void remove(BookEntity book) {
        File dir = DownloadPaths.folder(activity, "books" + File.separator + book.getBookIdExist());
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        // Files are deleted first because File.delete() does not remove a directory that still has
        // entries.
        dir.delete();
        setDownloaded(book, false);
    }

    /** Keeps the downloaded ids and the downloaded-books cache ({data:[book]}) in step with the files. */
    private void setDownloaded(BookEntity book, boolean downloaded) {
        UserSession session = UserSession.getInstance(activity);
        String userId = ApplicationLevel.getInstance().getCurrentUserId();
        List<String> ids = new ArrayList<>();
        // The stored list is split on commas, with surrounding spaces dropped, empty entries
        // skipped and this book's id taken out, so re-adding never duplicates it; e.g. "a, b ,c"
        // with b removed gives "a,c".
        for (String id : session.getDownloadedBookIds().split("\\s*,\\s*")) if (!id.isEmpty() && !id.equals(book.getBookIdExist())) ids.add(id);
        if (downloaded) ids.add(book.getBookIdExist());
        session.setDownloadedBookIds(String.join(",", ids));
        try {
            String cached = CourseCache.getDownloadedBooks(userId, activity);
            // A cache that does not start with "{", such as an empty one, is treated as holding no
            // books.
            JSONArray old = cached.startsWith("{") ? new JSONObject(cached).getJSONArray("data") : new JSONArray();
            JSONArray now = new JSONArray();
            for (int i = 0; i < old.length(); i++) {
                // Keeps every cached book except this one, matched by galridex:resource.id. An
                // entry without that object throws, which leaves the cache as it was even though
                // the session ids are already saved.
                if (!book.getBookIdExist().equals(old.getJSONObject(i).getJSONObject("galridex:resource").optString("id"))) now.put(old.get(i));
            }
            if (downloaded) now.put(new JSONObject(book.getBookJsonObject()));
            CourseCache.saveDownloadedBooks(userId, activity, new JSONObject().put("data", now).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        book.setDonloadStatus(downloaded ? "Remove" : "Download");
        LibraryFlags.downloadsChanged = true;
        if (listening) notifyDataSetChanged();
    }
}
