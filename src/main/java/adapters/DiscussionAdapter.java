/*
 * Keeps every loaded post in one list and a copy filtered by blocked users that the rows read;
 * each new page, clear or block rebuilds the copy and redraws. Binding the last row after a page
 * of at least PAGE_SIZE posts sets the static isLoadingMore flag and posts a loadFeed call. A tap
 * opens CommentDetailActivity. The report button opens a dialog that starts with a block option,
 * adds server reasons ahead of it when they arrive, and posts either a report or a block.
 */
package adapters;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.GroupEntity;
import com.galridex.reader.models.BlockedUsersList;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics.DiscussionFragment;
import app.binding.ReportBlockBinding;
import network.ApiClient;
import network.ApiResponse;
import util.SessionUtility;

/**
 * The posts of a feed, page after page (12 a page): a post opens its comments; another user's
 * post can be reported or its owner blocked. Posts of blocked users are left out. Reaching the
 * last post of a full page asks the fragment for the next page.
 */
public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.Holder> {

    /**
     * A page this long or longer means more may follow; a shorter page ends paging.
     */
    public static final int PAGE_SIZE = 12;
    /** A next page is being fetched. */
    public static boolean isLoadingMore = false;

    private final DiscussionFragment fragment;
    private final String feedType;
    private final boolean isFromCourse;
    private final String courseId;
    private final String itemId;
    private final boolean isCourseDownloaded;
    private final boolean isSample;
    /**
     * Every post received so far, in arrival order; refilter rebuilds shown from it.
     */
    private final List<DiscussionEntity> all = new ArrayList<>();
    private final List<DiscussionEntity> shown = new ArrayList<>();
    private BlockedUsersList blockedUsers;
    /**
     * Starts empty and is replaced, not merged, when loadGroups returns.
     */
    private ArrayList<GroupEntity> groups = new ArrayList<>();
    /**
     * Whether the latest page was full; false after clearing, so an empty feed never asks for
     * more.
     */
    private boolean lastPageFull = false;

    public DiscussionAdapter(DiscussionFragment fragment, String feedType, boolean isFromCourse, String circleId, String courseId,
                             String itemId, boolean isCourseDownloaded, boolean isSample) {
        this.fragment = fragment;
        this.feedType = feedType;
        this.isFromCourse = isFromCourse;
        this.courseId = courseId;
        this.itemId = itemId;
        this.isCourseDownloaded = isCourseDownloaded;
        this.isSample = isSample;
        // Course discussions skip the group request entirely.
        if (!isFromCourse) reloadGroups();
    }

    public void setBlockedUsers(BlockedUsersList users) {
        blockedUsers = users;
        refilter();
    }

    public void addDiscussions(ArrayList<DiscussionEntity> page) {
        // For example, a page of 12 keeps paging on and a page of 7 turns it off, whatever the
        // earlier pages held.
        lastPageFull = page.size() >= PAGE_SIZE;
        all.addAll(page);
        refilter();
    }

    public void clearDiscussions() {
        all.clear();
        lastPageFull = false;
        refilter();
    }

    /** A reload from the first page has started. */
    public void onReloadStarted() {
        // Clears the shared flag so that the first page's last row can request the next page.
        isLoadingMore = false;
    }

    public ArrayList<GroupEntity> getGroups() {
        return groups;
    }

    /** The user's groups (GET groups): the first is the whole org, the rest can be posted to. */
    public void reloadGroups() {
        loadGroups(list -> groups = list);
    }

    /** Loads the signed-in user's groups and hands them over on the main thread (not for a guest). */
    public static void loadGroups(java.util.function.Consumer<ArrayList<GroupEntity>> onLoaded) {
        // A guest sends no request, and the callback never runs.
        if (!SessionUtility.getInstance(ApplicationLevel.getInstance()).isLoggedIn()) return;
        ApiClient.inBackground(() -> ApiClient.get("groups", new HashMap<>()), r -> {
            // A failed or non-200 response is dropped without calling onLoaded.
            if (r == null || r.getStatusCode() != 200) return;
            try {
                JSONArray data = new JSONObject(r.getBody()).getJSONArray("data");
                ArrayList<GroupEntity> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject g = data.getJSONObject(i);
                    // _id and name are required, so one group missing either throws and drops the
                    // whole list; active defaults to false when absent.
                    list.add(new GroupEntity(g.getString("_id"), g.getString("name"), g.optBoolean("active")));
                }
                onLoaded.accept(list);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void refilter() {
        shown.clear();
        for (DiscussionEntity d : all) {
            if (blockedUsers == null || !blockedUsers.isBlocked(d.getOwnerId())) shown.add(d);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discussion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        DiscussionEntity d = shown.get(position);
        ApplicationLevel app = ApplicationLevel.getInstance();
        h.name.setText(d.getName());
        h.date.setText(d.getCreatedDate());
        h.post.setText(html(d.getPostHtml()));
        int count = d.getComments() == null ? 0 : d.getComments().size();
        h.comments.setText(app.getFormattedString(R.string.discussion_comment_count, "discussion_comment_count", count));
        boolean mine = d.getOwnerId().equals(app.getCurrentUserId());
        // Own posts and guests get no report button; this is set on every bind because holders are
        // recycled.
        h.report.setVisibility(mine || !SessionUtility.getInstance(app).isLoggedIn() ? View.GONE : View.VISIBLE);
        h.report.setOnClickListener(v -> showReportBlock(v, d));
        h.itemView.setOnClickListener(v -> openComments(v, d));
        // Asks only at the last shown row, after a full page, and once until isLoadingMore is
        // cleared; e.g. 12 posts with 2 blocked show 10 rows, and row 9 triggers the request.
        if (position == shown.size() - 1 && lastPageFull && !isLoadingMore) {
            isLoadingMore = true;
            // Posted because RecyclerView does not allow adapter changes while it is binding rows.
            h.itemView.post(() -> fragment.loadFeed(feedType));
        }
    }

    private void openComments(View v, DiscussionEntity d) {
        Intent intent = new Intent(v.getContext(), CommentDetailActivity.class);
        intent.putExtra("comments_data", d);
        // Course context is sent only for course discussions; IS_SAMPLE is always sent.
        if (isFromCourse) {
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
        }
        intent.putExtra("IS_SAMPLE", isSample);
        v.getContext().startActivity(intent);
    }

    /** Reasons to report the post (from the server), and last, blocking its owner. */
    private void showReportBlock(View anchor, DiscussionEntity d) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        Dialog dialog = new Dialog(anchor.getContext());
        ReportBlockBinding b = ReportBlockBinding.inflate(LayoutInflater.from(anchor.getContext()));
        b.txtTitle.setText(app.getLabel(R.string.report_or_block, "report_or_block"));
        b.txtDescription.setText(d.getName());
        b.ibClose.setOnClickListener(v -> dialog.dismiss());
        List<String> options = new ArrayList<>();
        // The block option is added first and stays last as reasons are inserted before it.
        String block = app.getFormattedString(R.string.block_user, "block_user", d.getName());
        options.add(block);
        // The choice adapter shares options, so inserted reasons appear after
        // notifyDataSetChanged.
        ChoiceAdapter choices = new ChoiceAdapter(options);
        b.rvReportBlock.setLayoutManager(new LinearLayoutManager(anchor.getContext()));
        b.rvReportBlock.setAdapter(choices);
        ApiClient.inBackground(() -> ApiClient.get("v1/web/ugcreport/post/reasons", new HashMap<>()), r -> {
            if (r == null || r.getStatusCode() != 200) return;
            try {
                JSONArray reasons = new JSONObject(r.getBody()).getJSONArray("reasons");
                // Each reason goes just before the block entry; e.g. [block] with the reasons spam
                // and abuse becomes [spam, abuse, block].
                for (int i = 0; i < reasons.length(); i++) options.add(options.size() - 1, reasons.getString(i));
                choices.notifyDataSetChanged();
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        });
        b.btnSubmit.setOnClickListener(v -> {
            // Submit does nothing until a choice is tapped.
            if (choices.selected < 0) return;
            String choice = options.get(choices.selected);
            Map<String, String> params = new HashMap<>();
            // A choice is a block when its text equals the block label; only reports send a
            // reason.
            boolean blocking = choice.equals(block);
            if (!blocking) params.put("reason", choice);
            // A block posts to the owner's user path, and a report posts to the post's activity
            // path.
            String path = blocking ? "users/" + d.getOwnerId() + "/block" : "activities/" + d.getFeedId() + "/report";
            ApiClient.inBackground(() -> ApiClient.post(path, params), r -> {
                // The dialog closes whatever the outcome; a failed request shows no message.
                dialog.dismiss();
                if (r != null && r.getStatusCode() == 200) {
                    android.widget.Toast.makeText(anchor.getContext(), app.getLabel(blocking ? R.string.user_blocked : R.string.post_reported,
                            blocking ? "user_blocked" : "post_reported"), android.widget.Toast.LENGTH_SHORT).show();
                    if (blocking) {
                        // Blocks the owner locally at once, so their posts disappear without
                        // waiting for a new blocked list.
                        if (blockedUsers == null) blockedUsers = new BlockedUsersList(new ArrayList<>());
                        blockedUsers.add(d.getOwnerId());
                        refilter();
                    }
                }
            });
        });
        dialog.setContentView(b.getRoot());
        dialog.show();
    }

    /** Post or comment HTML as text, without the paragraph's trailing line breaks. */
    public static CharSequence html(String html) {
        // FROM_HTML_MODE_COMPACT separates blocks with single newlines, and the trailing
        // whitespace they leave is cut next.
        android.text.SpannableStringBuilder t = new android.text.SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        int end = t.length();
        while (end > 0 && Character.isWhitespace(t.charAt(end - 1))) end--;
        // Deletes from just after the last non-whitespace character to the end; e.g. "Hi\n\n"
        // becomes "Hi", and text that is all whitespace becomes empty.
        return t.delete(end, t.length());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, date, post, comments, report;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.discussion_name);
            date = v.findViewById(R.id.discussion_date);
            post = v.findViewById(R.id.discussion_post);
            comments = v.findViewById(R.id.discussion_comment_count);
            report = v.findViewById(R.id.discussion_report);
        }
    }

    /** One choice of the report/block sheet. */
    static class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> options;
        /**
         * -1 means nothing is selected; otherwise it is an index into options.
         */
        int selected = -1;

        ChoiceAdapter(List<String> options) {
            this.options = options;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView t = new TextView(parent.getContext());
            t.setPadding(32, 24, 32, 24);
            return new RecyclerView.ViewHolder(t) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            TextView t = (TextView) h.itemView;
            // A filled dot marks the selected choice and an empty one marks the rest.
            t.setText((position == selected ? "● " : "○ ") + options.get(position));
            t.setOnClickListener(v -> {
                // Uses the position at click time, and redraws every row so the old mark clears.
                selected = h.getBindingAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }
}
