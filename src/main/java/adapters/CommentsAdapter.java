/*
 * Row 0 shows the discussion's post, and the rows after it show the comments that pass the
 * blocked-user filter. The adapter keeps its own copy of every comment. Whenever a comment is
 * added or the blocked list changes, it rebuilds the filtered list and redraws. Post and comment
 * HTML both go through DiscussionAdapter.html.
 */
package adapters;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.models.BlockedUsersList;
import com.satyblissed.learn.R;

import java.util.ArrayList;
import java.util.List;

/** A post (first row) and its comments; comments of blocked users are left out. */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.Holder> {

    private final Context context;
    private final DiscussionEntity discussion;
    private final ArrayList<CommentsEntity> comments;
    /**
     * The filtered list that getItemCount and onBindViewHolder read; refilter rebuilds it.
     */
    private final List<CommentsEntity> shown = new ArrayList<>();
    private BlockedUsersList blockedUsers;

    public CommentsAdapter(Context context, DiscussionEntity discussion) {
        this.context = context;
        this.discussion = discussion;
        // Copied, so addComment never changes the discussion's own list; a null discussion or null
        // comment list starts empty.
        comments = discussion == null || discussion.getComments() == null ? new ArrayList<>() : new ArrayList<>(discussion.getComments());
        refilter();
    }

    public void setBlockedUsers(BlockedUsersList users) {
        blockedUsers = users;
        refilter();
    }

    public void addComment(CommentsEntity comment) {
        comments.add(comment);
        refilter();
    }

    /** Every comment of the post, the new ones included. */
    public ArrayList<CommentsEntity> getComments() {
        return comments;
    }

    private void refilter() {
        shown.clear();
        for (CommentsEntity c : comments) {
            // With no blocked list set yet, every comment is shown.
            if (blockedUsers == null || !blockedUsers.isBlocked(c.getUserId())) shown.add(c);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds one row for the post; e.g. 5 comments with 2 from blocked users gives 4 rows. A
        // null discussion shows nothing, which keeps position 0 from reading it.
        return discussion == null ? 0 : shown.size() + 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        // Set on every bind so that links inside the HTML text respond to taps.
        h.text.setMovementMethod(LinkMovementMethod.getInstance());
        if (position == 0) {
            h.name.setText(discussion.getName());
            h.time.setText(discussion.getCreatedDate());
            h.text.setText(DiscussionAdapter.html(discussion.getPostHtml()));
            // The post has no image, and a recycled comment row may have left the view visible.
            h.image.setVisibility(View.GONE);
            return;
        }
        // Rows are shifted by one for the post, so position 3 shows shown[2].
        CommentsEntity c = shown.get(position - 1);
        h.name.setText(c.getName());
        h.time.setText(c.getTime());
        h.text.setText(DiscussionAdapter.html(c.getCommentHtml()));
        if (c.getImgUrl() == null || c.getImgUrl().isEmpty()) {
            h.image.setVisibility(View.GONE);
        } else {
            h.image.setVisibility(View.VISIBLE);
            // Glide loads the URL into the recycled view, replacing whatever image the view held
            // before.
            Glide.with(context).load(c.getImgUrl()).into(h.image);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, time, text;
        final ImageView image;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.comment_name);
            time = v.findViewById(R.id.comment_time);
            text = v.findViewById(R.id.comment_text);
            image = v.findViewById(R.id.comment_item_image);
        }
    }
}
