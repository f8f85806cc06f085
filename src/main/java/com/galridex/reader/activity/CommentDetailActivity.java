/*
 * Shows one discussion post with its comments and lets the user add a comment that may carry
 * @-mentions, hashtags and one picked image. The discussion either arrives serialized in the
 * intent or is fetched by post id through LoadFeedTask, which parses the JSON into a
 * DiscussionEntity shown by a CommentsAdapter; the blocked-users callback later rebuilds that
 * adapter with blocked users applied. Typing after '@' starts SuggestUsersTask, whose results fill
 * the dropdown and an id-to-name map, so a picked name adds that user's id to taggedUsers. Posting
 * turns the text into HTML, links URLs, gathers hashtags and sends it through PostCommentTask,
 * which on success appends a local copy to the adapter and publishes the new list through static
 * fields of DiscussionFragment. The tasks share progressDialog and several activity fields, and
 * each starter method cancels its previous task before launching a new one.
 */
package com.galridex.reader.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.models.BlockedUsersList;

import adapters.CommentsAdapter;

import utils.AppUtils;
import utils.BlockedUsersLoader;
import utils.UserSession;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analytics.DiscussionFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.RequestOptions;

import network.ApiClient;
import network.ApiResponse;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Fields such as discussion, commentHtml, hashTags and taggedUsers are read or written both on the
 * main thread and inside doInBackground of the tasks below, so their values depend on when a task
 * runs.
 */
public class CommentDetailActivity extends AppCompatActivity {
    private RecyclerView commentList;
    private CommentsAdapter commentsAdapter;
    private Button postButton;
    private MultiAutoCompleteTextView commentEditText;
    private TextView noCommentView;
    /**
     * Shared by LoadFeedTask and PostCommentTask: each creates it lazily only when it is null, and
     * each drops it only after dismissing a dialog that was showing.
     */
    private ProgressDialog progressDialog;
    private PostCommentTask postCommentTask;
    private LoadFeedTask loadFeedTask;
    private ApplicationLevel appLevel;
    private DiscussionEntity discussion;
    /**
     * Used as the avatar of a locally added comment, so the new comment appears without waiting
     * for a reload.
     */
    private String profileUrl;
    private String userName;
    /**
     * Set by PostCommentTask from its argument and read again in its onPostExecute to build the
     * local copy of the posted comment.
     */
    private String commentHtml;
    private String courseId;
    private String itemId;
    /**
     * True only when the intent carried COURSE_ID; it adds courseId to the post parameters and
     * turns on the course bookkeeping after a successful post.
     */
    private boolean fromCourse = false;
    private boolean isCourseDownloaded = false;
    private UserSession userSession;
    private String userRole;
    private ArrayAdapter suggestionAdapter;
    private final List<String> suggestionNames = new ArrayList<>();
    /**
     * Maps a suggested user's trimmed id to their first name; entries build up across suggestion
     * queries and are pruned only in onSuggestionClicked, always under the suggestionNames lock.
     */
    Map<String,String> suggestedUsers = new HashMap<>();
    /**
     * Rebuilt by extractHashTags just before each post and sent only when it holds at least one
     * tag.
     */
    JSONArray hashTags;
    /**
     * User ids picked from the mention dropdown; sent with the next comment and replaced by an
     * empty array after a successful post.
     */
    JSONArray taggedUsers = new JSONArray();
    /**
     * Chooses the versioned suggestions endpoint in SuggestUsersTask.
     */
    private boolean useV1Suggestions = false;
    private SuggestUsersTask suggestUsersTask;
    /**
     * In sample mode the post button only shows an enroll alert and never sends anything.
     */
    private boolean isSample = false;
    private ImageView commentImage;
    /**
     * Doubles as the flag for an attached image: non-null selects the multipart upload path and
     * the image handling after a successful post.
     */
    private String imageMimeType;
    /**
     * Request code matched in onActivityResult to recognise the image picker result.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every view lookup returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);

        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays when the
        // app-wide setting asks for it.
        if (appLevel.isScreenshotBlocked())
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_grey));

        commentList = (RecyclerView) findViewById(R.id.comment_vertical_list);
        ImageView profilePic = (ImageView) findViewById(R.id.profile_pic_add_comment);
        postButton = (Button) findViewById(R.id.add_comment_btn);
        commentEditText = (MultiAutoCompleteTextView) findViewById(R.id.add_comment_edit_text);
        noCommentView = (TextView) findViewById(R.id.no_comment_view);
        ImageView addImageButton = (ImageView) findViewById(R.id.add_image_btn);
        commentImage = (ImageView) findViewById(R.id.comment_image);
        TextView titleView = (TextView) findViewById(R.id.page_title);

        commentList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        ((ImageView) findViewById(R.id.back_button))
                .setOnClickListener(this::onBackClicked);
        addImageButton.setOnClickListener(this::onAddImageClicked);

        userSession = UserSession.getInstance(this);
        postButton.setText(appLevel.getLabel(R.string.post, "post"));
        titleView.setText(appLevel.getLabel(R.string.comments, "comments"));
        noCommentView.setText(appLevel.getLabel(R.string.no_comment_msg, "no_comment_msg"));
        commentEditText.setHint(appLevel.getLabel(R.string.add_comment, "add_comment"));


        // A session flag that later selects the suggestions endpoint; it is read once here, so it
        // is not rechecked while the screen is open.
        if (userSession.isV1Enabled()) {
            useV1Suggestions = true;
        }

        // A logged-in user with an empty role is treated as a student; the role only decides the
        // admin flag on a comment added locally after posting.
        if (userSession.isLoggedIn()) {
            userName = userSession.getUserField("fname");
            userRole = userSession.getUserField("role");
            if (userRole.isEmpty())
                userRole = "student";
        } else {
            userName = "";
            userRole = "student";
        }

        // Starts empty; SuggestUsersTask refills it with names after each query.
        suggestionAdapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, new ArrayList<>());

        // Started before the intent is read; onBlockedUsersLoaded builds its adapter from whatever
        // discussion holds at the moment it runs, which is why LoadFeedTask starts it again after
        // a fetch.
        loadBlockedUsers();

        commentEditText.setAdapter(suggestionAdapter);
        // Unlike the avatar URLs built in parseFeed, this one has no userId query parameter.
        profileUrl = appLevel.getHostUrl() + "profile/" + appLevel.getCurrentUserId() + "/thumb";
        Glide.with(this).load(appLevel.getHostUrl() + "profile/" + appLevel.getCurrentUserId() + "/thumb")
                .apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade()).into(profilePic);

        Intent intent = getIntent();
        // Two entry modes: a ready DiscussionEntity in comments_data, or only a post_id that must
        // be fetched from the server.
        if(intent.hasExtra("comments_data"))
        {
            discussion = (DiscussionEntity) intent.getSerializableExtra("comments_data");
            // ITEM_ID and IS_COURSE_DOWNLOADED are only read when COURSE_ID is present, so itemId
            // stays null outside a course.
            if(intent.hasExtra("COURSE_ID"))
            {
                courseId = intent.getStringExtra("COURSE_ID");
                itemId = intent.getStringExtra("ITEM_ID");
                isCourseDownloaded = intent.getBooleanExtra("IS_COURSE_DOWNLOADED", false);
                fromCourse = true;
            }
            if(intent.hasExtra("IS_SAMPLE"))
                isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            // Both a null list and an empty one count as no comments.
            if (discussion.getComments() == null || discussion.getComments().size() == 0)
                noCommentView.setVisibility(View.VISIBLE);

        }
        else
        {
            // Here discussion stays null until LoadFeedTask parses the server response.
            loadFeedData(intent.getStringExtra("post_id"));
        }

        postButton.setOnClickListener(this::onPostClicked);

        // First of two watchers on the same field: this one only enables the post button and sets
        // its colour when the text is non-empty, so clearing the text after a post disables it
        // again.
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (commentEditText.length() > 0) {
                    postButton.setTextColor(getResources().getColor(R.color.galridex_blue));
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                    postButton.setTextColor(getResources().getColor(R.color.imgColorGray));
                }
            }
        });

        // A chosen dropdown entry is resolved back to a user id through suggestedUsers.
        commentEditText.setOnItemClickListener((parent, view, position, id) -> onSuggestionClicked(parent, view, position, id));

        // Second watcher: looks for an @-mention in the text and asks the server for matching
        // users.
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable){
                // The end of the text is passed as the cursor, not the caret position, so only the
                // last mention in the text is looked at. For "hi @jo" (length 6) the backward
                // search stops at the '@' at index 3 and returns 4.
                int containsAtIndexWithCursor = findMentionStart(editable.toString(), editable.length(), '@');

                // Continuing the example, findWordEnd scans from 4 to the end without meeting a
                // space and returns 6, giving the prefix "jo". With no '@' at all both ends equal
                // the text length and the prefix is empty.
                CharSequence userPrefixed = editable.subSequence(containsAtIndexWithCursor, findWordEnd(editable.toString(), containsAtIndexWithCursor));
                // A prefix needs at least two characters, so "hi @j" sends no request.
                if (!TextUtils.isEmpty(userPrefixed) && userPrefixed.length() > 1){
                    // The names are cleared under the lock that SuggestUsersTask also holds while
                    // it refills the list on a background thread.
                    synchronized (suggestionNames) {
                        suggestionNames.clear();
                    }
                    fetchUserSuggestions(userPrefixed.toString());
                }
            }
        });

        // The tokenizer defines which part of the text the dropdown replaces: from just after the
        // nearest '@' before the cursor up to the next space.
        commentEditText.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;

                // Walks back until the character before i is '@' or the start of the text is
                // reached.
                while (i > 0 && text.charAt(i - 1) != '@') {
                    i--;
                }
                //Check if token really started with @, else we don't have a valid token
                if (i < 1 || text.charAt(i - 1) != '@') {
                    // Without an '@' the token is empty (start equals cursor), so there is nothing
                    // to complete.
                    return cursor;
                }

                return i;
            }

            // Same scan as findWordEnd: the index of the first space at or after the cursor, or
            // the text length when there is none.
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (text.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }

                return len;
            }

            // Called on the chosen suggestion text before it is inserted; the result always has
            // one space appended after the trailing spaces are stripped.
            public CharSequence terminateToken(CharSequence text) {
                int i = text.length();

                // Steps back over trailing spaces, so i ends at the last character that is not a
                // space.
                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        // Spans already on the suggestion are copied onto the text with its space
                        // so that their styling survives.
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text,
                                0, text.length(), Object.class, sp, 0);
                        return sp;
                    } else {
                        // Plain suggestions are made bold over the name and the added space;
                        // Html.toHtml in onPostClicked later turns that span into bold HTML.
                        SpannableString sp = new SpannableString(text + " ");
                        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // add the span
                        return sp;
                    }
                }
            }
        });

    }

    /**
     * Cancelling means the earlier query's onPostExecute no longer runs, so a slower response
     * cannot overwrite the dropdown for a newer prefix.
     */
    private void fetchUserSuggestions(String s) {
        if (suggestUsersTask != null) {
            suggestUsersTask.cancel(true);
        }
        suggestUsersTask = new SuggestUsersTask();
        suggestUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , s);
    }

    /**
     * Runs on LoadFeedTask's background thread. The response's "data" array is read entry by
     * entry, and discussion is reassigned for each one, so with several entries the last one is
     * kept.
     */
    private void parseFeed(String response) throws JSONException {
        // Server dates look like "2020-01-02T03:04:05.678Z"; the quoted 'Z' is literal text, so
        // the zone has to be set to UTC explicitly or the device zone would be used.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        JSONObject jobj = new JSONObject(response);
        JSONArray jsonArray = jobj.getJSONArray("data");
        String formattedDate;

        for (int i = 0; i < jsonArray.length(); i++) {

            discussion = new DiscussionEntity();
            JSONObject json = jsonArray.getJSONObject(i);

            discussion.setFeedId(json.getString("_id"));
            discussion.setPinned(json.optBoolean("isPinned", false));
            // Post and comment HTML both go through linkHashTags, so their tags become sphashtag
            // links before they reach the adapter.
            discussion.setPostHtml(linkHashTags(json.getString("post-html-text")));
            discussion.setOwnerId(json.getString("ownerId"));
            // Avatar URLs carry the current user's id as a query parameter.
            discussion.setProfileImageUrl(appLevel.getHostUrl() + "profile/" + json.getString("ownerId") + "/thumb?userId=" + appLevel.getCurrentUserId());
            discussion.setName(json.getJSONObject("owner-info").optString("fname", "User"));

            String adminRole = json.getJSONObject("owner-info").optString("role", "student");
            // Any owner role other than "student", compared ignoring case, marks the author as
            // admin; a missing role defaults to "student".
            discussion.setIsAdmin(!adminRole.equalsIgnoreCase("student"));
            formattedDate = json
                    .getJSONObject("createdDate").getString("$date");

            // parseDate and its result format are defined in AppUtils; only the format used for
            // parsing is set here.
            discussion.setCreatedDate(AppUtils.parseDate(formattedDate, dateFormat));

            ArrayList<CommentsEntity> comments = new ArrayList<>();
            // A post without a "comments" key still gets an empty list rather than null.
            if (json.has("comments")) {
                JSONArray jsonArrayComments = json.getJSONArray("comments");
                for (int j = 0; j < jsonArrayComments.length(); j++) {
                    CommentsEntity commentsEntity = new CommentsEntity();
                    JSONObject jsonComment = jsonArrayComments.getJSONObject(j);
                    commentsEntity.setName(jsonComment.getJSONObject("comment-owner-info").optString("fname", ""));
                    String adminRoleComment = jsonComment.getJSONObject("comment-owner-info").optString("role", "student");
                    commentsEntity.setIsAdmin(!adminRoleComment.equalsIgnoreCase("student"));

                    commentsEntity.setCommentId(jsonComment.getString("_id"));
                    commentsEntity.setCommentHtml(linkHashTags(jsonComment.getString("comment-html-text")));
                    formattedDate = jsonComment.getJSONObject("createdDate").getString("$date");

                    commentsEntity.setTime(AppUtils.parseDate(formattedDate, dateFormat));
                    commentsEntity.setUserId(jsonComment.getString("userId"));
                    commentsEntity.setProfileUrl(appLevel.getHostUrl() + "profile/" + jsonComment.getString("userId") + "/thumb?userId=" + appLevel.getCurrentUserId());
                    comments.add(commentsEntity);
                }

            }
            // getString and getJSONObject throw JSONException on a missing key, which aborts the
            // whole parse; optString and optBoolean fall back to their defaults instead.
            discussion.setComments(comments);
        }
    }

    /**
     * Fetches a single post by id and reports the outcome as one of the strings "true", "false",
     * "no_internet" or the server's auth-mismatch text, which onPostExecute switches on.
     */
    public class LoadFeedTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog left over from another task is reused as it is, keeping its message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(CommentDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLabel(R.string.loading, "loading"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "false" when the status is not HTTP_OK and the body is not the auth-mismatch
            // text.
            String toReturn = "false";
            String feedId = params[0];
            // Checked first, so an offline device gets "no_internet" without any request being
            // made.
            if (AppUtils.isNetworkAvailable(CommentDetailActivity.this)) {

                Map<String, String> parameters = new HashMap<>();

                ApiResponse commentsAjaxResponse;
                try {
                    commentsAjaxResponse = ApiClient.get(
                            "/userfeed/" + feedId
                                    + "/get", parameters);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    return toReturn;
                }

                // The auth-mismatch body is checked before the status code, so it is caught
                // whatever status it arrives with.
                if (commentsAjaxResponse.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                } else if (commentsAjaxResponse.getStatusCode() ==  HttpURLConnection.HTTP_OK) {
                    try {
                        parseFeed(commentsAjaxResponse.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        discussion = null;
                        return toReturn;
                    }

                    // discussion stays null when the "data" array is empty, and the result then
                    // remains "false".
                    if (discussion != null)
                        toReturn = "true";

                }
            } else {
                // Distinct from "false" so the user sees a connectivity message instead of a
                // generic error.
                return "no_internet";
            }

            return toReturn;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before the result is handled, including the logout path that
            // finishes the activity.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }


            switch (result) {
                case "true":
                    // The adapter is built from the freshly parsed discussion so comments show at
                    // once; the blocked-users load below replaces it with one that also hides
                    // blocked users.
                    commentsAdapter = new CommentsAdapter(CommentDetailActivity.this, discussion);
                    commentList.setAdapter(commentsAdapter);
                    if (discussion.getComments() == null || discussion.getComments().size() == 0)
                        noCommentView.setVisibility(View.VISIBLE);
                    // The earlier load in onCreate may have run before discussion existed, so it
                    // is repeated now that the post is parsed.
                    loadBlockedUsers();
                    break;
                // The server no longer accepts this session's token: the user is logged out and
                // the screen is closed.
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.logout(CommentDetailActivity.this);
                    finish();
                    break;
                case "no_internet":
                    Toast.makeText(CommentDetailActivity.this, appLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(CommentDetailActivity.this,
                            appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Sends one comment, optionally with an image, and reports the same result strings as
     * LoadFeedTask. Fields set in doInBackground are read later in onPostExecute on the main
     * thread.
     */
    public class PostCommentTask extends AsyncTask<String, Void, String> {
        /**
         * With an image it comes from the JSON response's "id"; without one it is the whole
         * response body.
         */
        private String commentId;
        /**
         * Built from the host URL, the feed id, the comment id and the stored image name from the
         * response.
         */
        private String imageUrl;
        int imageWidth;
        int imageHeight;
        /**
         * Read from the image view in onPreExecute, because views may only be touched on the main
         * thread.
         */
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(CommentDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLabel(R.string.posting_comment, "posting_comment"));
            }
            // If a picked image has not finished loading into the view, bitmap stays null and
            // doInBackground returns "false" instead of posting without the image.
            if (imageMimeType != null && commentImage.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) commentImage.getDrawable()).getBitmap();
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String toReturn = "false";

            if (AppUtils.isNetworkAvailable(CommentDetailActivity.this)) {
                Map<String, String> parameters = new HashMap<>();
                // Kept in the activity field so onPostExecute can show the same HTML locally.
                commentHtml = params[0];
                JSONObject commentJson = new JSONObject();
                try {
                    commentJson.put("commentHtml", commentHtml);
                    // Empty arrays are left out of the payload, so the server only receives the
                    // keys that have content.
                    if (null != hashTags && hashTags.length() > 0) {
                        commentJson.put("hashTags", hashTags);
                    }
                    if (null != taggedUsers && taggedUsers.length() > 0) {
                        commentJson.put("taggedUsers", taggedUsers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The whole comment travels as one JSON string in the commentData parameter.
                parameters.put("commentData", commentJson.toString());
                // courseId is added only for comments made from inside a course.
                if (fromCourse)
                    parameters.put("courseId", courseId);

                // The bitmap is re-encoded as JPEG at quality 80; the MIME type sent with the
                // upload is still the one the content resolver reported for the picked file.
                byte[] image = null;
                if (imageMimeType != null) {
                    if (bitmap == null)
                        return "false";
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    image = stream.toByteArray();
                }

                ApiResponse commentsAjaxResponse;
                try {

                    if (imageMimeType != null) {

                        // Posts with an image use the multipart v2 endpoint; the file name is made
                        // unique with the current time in milliseconds.
                        commentsAjaxResponse = ApiClient.postMultipart("v2/activities/" + discussion.getFeedId() + "/addComment", parameters, image,
                                String.format("post_%d.png", new Date().getTime()), imageMimeType);
                    } else {

                        // Text-only comments go to the v1 endpoint as ordinary form parameters.
                        commentsAjaxResponse = ApiClient.post("activities/" + discussion.getFeedId() + "/addComment/v1", parameters);
                    }

                    if (commentsAjaxResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        // Only the image endpoint answers with JSON; images[0] must exist, or
                        // getJSONObject throws and the outer catch turns the post into "false"
                        // even though the server accepted it.
                        if (imageMimeType != null) {
                            JSONObject json = new JSONObject(commentsAjaxResponse.getBody());
                            commentId = json.getString("id");
                            JSONArray imagesArr = json.getJSONArray("images");
                            JSONObject imgJson = imagesArr.getJSONObject(0);
                            this.imageUrl = appLevel.getHostUrl() + "activities/" + discussion.getFeedId()
                                    + "/comments/" + commentId + "/images/" + imgJson.getString("name");
                            this.imageHeight = imgJson.getInt("height");
                            this.imageWidth = imgJson.getInt("width");
                        } else {
                            commentId = commentsAjaxResponse.getBody();
                        }

                        // For a downloaded course, the locally stored report is pushed first and
                        // then fetched back and saved with IS_REPORT_UPDATED false. The task
                        // reports "true" whether or not that sync succeeds, as the comment was
                        // already accepted.
                        if (fromCourse && isCourseDownloaded) {
                            try {
                            JSONObject reportJson = userSession.getCourseReport(courseId);
                            JSONObject obj = new JSONObject();
                            obj.put("totalTime",
                                    reportJson.getLong("totalTime"));
                            obj.put("progress", reportJson.getInt("progress"));
                            obj.put("completed",
                                    reportJson.getBoolean("completed"));
                            obj.put("courseItems",
                                    reportJson.getJSONArray("courseItems"));
                            // parameters is replaced, so the report update sends only the data key
                            // and not the comment fields.
                            parameters = new HashMap<String, String>();
                            parameters.put("data", obj.toString());
                            ApiClient.post(
                                    "courses/" + courseId
                                            + "/report/update",
                                    parameters);

                            // get course REPORT
                            ApiResponse reportAjaxResponse = ApiClient.get(
                                    "courses/" + courseId
                                            + "/report/get",
                                    new HashMap<String, String>());

                            if (reportAjaxResponse.getStatusCode() ==  HttpURLConnection.HTTP_OK) {
                                JSONObject courseJson = new JSONObject();
                                courseJson.put("course_id", courseId);
                                courseJson.put("IS_REPORT_UPDATED", false);
                                courseJson.put("report", new JSONObject(
                                        reportAjaxResponse.getBody()));

                                userSession.saveCourseReport(courseId, courseJson);
                                return "true";
                            } else {
                                return "true";
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "true";
                            }
                        } else
                            return "true";


                    } else {
                        // Non-OK answers are split into the auth-mismatch case, which logs the
                        // user out, and plain failure.
                        if (commentsAjaxResponse.getBody().equals("Auth token do not match")) {
                            return "Auth token do not match";
                        } else {
                            return "false";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the request or in parsing its response, including the JSON
                    // of an image reply, ends as "false".
                    toReturn = "false";
                }
            } else {
                return "no_internet";
            }
            return toReturn;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Same dialog handling as in LoadFeedTask; the keyboard is hidden whatever the result.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            hideKeyboard();

            switch (result) {
                case "true":
                    // The new comment is built locally from the sent HTML and the session user
                    // instead of reloading the post from the server.
                    CommentsEntity comment = new CommentsEntity();
                    comment.setUserId(appLevel.getCurrentUserId());
                    comment.setCommentId(commentId);
                    comment.setCommentHtml(commentHtml);
                    comment.setProfileUrl(profileUrl);
                    // A relative-time label takes the place of a parsed date, since the server's
                    // creation date is not returned here.
                    comment.setTime(appLevel.getLabel(R.string.few_seconds_ago, "few_seconds_ago"));
                    comment.setName(userName);

                    // Mirrors the admin rule used in parseFeed, applied to the session role.
                    if (!userRole.equalsIgnoreCase("student"))
                        comment.setIsAdmin(true);
                    else
                        comment.setIsAdmin(false);

                    // Clearing imageMimeType returns the activity to text-only mode for the next
                    // comment.
                    if (imageMimeType != null) {
                        commentImage.setImageBitmap(null);
                        commentImage.setVisibility(View.GONE);
                        comment.setImgUrl(this.imageUrl);
                        comment.setImgHeight(imageHeight);
                        comment.setImgWidth(imageWidth);
                        // The attached image has been posted and cleared
                        imageMimeType = null;
                    }

                    // The empty-state message is hidden as soon as one comment exists.
                    noCommentView.setVisibility(View.GONE);
                    commentsAdapter.addComment(comment);
                    // Clearing the text fires the first watcher, which disables the post button
                    // again.
                    commentEditText.setText("");
                    // Mentions from this comment must not carry over to the next one.
                    taggedUsers = new JSONArray();

                    // Static fields hand the updated comment list and its feed id to
                    // DiscussionFragment, which is outside this screen's lifecycle.
                    DiscussionFragment.pendingComments = commentsAdapter.getComments();
                    DiscussionFragment.pendingFeedId = discussion.getFeedId();
                    DiscussionFragment.courseFeedStale = true;


                    // Inside a course, commenting is also recorded on the course: a static flag is
                    // set, and for downloaded courses the item is marked completed locally.
                    if (fromCourse) {

                        CourseTocActivity2.courseOpen = true;

                        if (isCourseDownloaded) {
                            userSession.markItemCompleted(courseId, itemId);
                        }
                    }
                    break;
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.logout(CommentDetailActivity.this);
                    finish();
                    break;
                case "no_internet":

                    Toast.makeText(CommentDetailActivity.this, appLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:

                    Toast.makeText(CommentDetailActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    }

    /**
     * Cancelling keeps onPostExecute from running against a destroyed activity. Pending
     * blocked-user loads are not cancelled here and check isFinishing themselves.
     */
    @Override
    public void onDestroy() {
        if (postCommentTask != null)
            postCommentTask.cancel(true);
        if (loadFeedTask != null)
            loadFeedTask.cancel(true);
        if (suggestUsersTask != null)
            suggestUsersTask.cancel(true);
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is going away.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Starting a new load cancels the previous one, so only the latest post id's result reaches
     * onPostExecute.
     */
    public void loadFeedData(String feedId) {
        if (loadFeedTask != null) {
            loadFeedTask.cancel(true);
        }
        loadFeedTask = new LoadFeedTask();
        loadFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , feedId);
    }


    /**
     * The loader calls onBlockedUsersLoaded with its result; each call starts a new loader and
     * nothing keeps a reference to it.
     */
    void loadBlockedUsers()
    {
        BlockedUsersLoader task = new BlockedUsersLoader(this, this::onBlockedUsersLoaded);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
    }


    /**
     * Returns the index of the first space at or after cursor, or the text length if none follows.
     * For "ab cd" and cursor 0 it returns 2.
     */
    public int findWordEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else
                i++;
        }

        return len;
    }


    /**
     * Returns the index just after the nearest val at or before cursor, or cursor itself when none
     * exists. For "a@bc" and cursor 4 it returns 2; for "abc" and cursor 3 it returns 3.
     */
    public int findMentionStart(CharSequence text, int cursor, char val) {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != val) {
            i--;
        }
        //Check if token really started with charater, else we don't have a valid token
        if (i < 1 || text.charAt(i - 1) != val) {
            return cursor;
        }

        return i;
    }

    /**
     * A closing activity ignores the result. Otherwise a new adapter is built from the current
     * discussion, so a fresh list replaces any comments already shown.
     */
    private void onBlockedUsersLoaded(BlockedUsersList users) {
        if (isFinishing())
            return;

        commentsAdapter = new CommentsAdapter(CommentDetailActivity.this, discussion);
        // A null result still installs the adapter, just without any blocked users applied.
        if (users != null) {
            commentsAdapter.setBlockedUsers(users);
        }
        commentList.setAdapter(commentsAdapter);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onAddImageClicked(View view) {
        pickImage();
    }

    /**
     * Checks run in order: sample mode, login, empty text, then the minimum length; only a comment
     * that passes all of them is posted.
     */
    private void onPostClicked(View view) {
        if (isSample) {
            Toast.makeText(CommentDetailActivity.this, appLevel.getLabel(R.string.enroll_in_course_alert, "enroll_in_course_alert"),
                    Toast.LENGTH_SHORT).show();
        } else {
            String toastMsg;
            if (userSession.isLoggedIn()) {
                // The minimum comes from the server config and defaults to 1 when the key is
                // absent.
                int minLen = userSession.getConfig().optInt("minCharLimitDiscussion", 1);
                SpannableString commentText = new SpannableString(commentEditText.getText());

                if (commentText.length() > 0) {
                    // Spaces are removed before counting: with a minimum of 3, "a b" counts as 2
                    // and is rejected.
                    if (commentText.toString().replace(" ", "").length() >= minLen) {
                        // Html.toHtml turns the spans in the text, such as the bold ones added by
                        // the tokenizer, into HTML tags.
                        String comments = Html.toHtml(commentText);
                        // Hashtags are read from the plain text, not from the HTML, and stored in
                        // hashTags for PostCommentTask.
                        extractHashTags(commentText.toString());
                        // URLs are wrapped in anchors only after the HTML conversion, so the added
                        // tags are not escaped by it.
                        postComment(linkUrls(comments));
                        return;
                    } else {
                        toastMsg = appLevel.getFormattedString(R.string.comments_minimum_character_msg, "comments_minimum_character_msg"
                                ,minLen);

                    }

                } else {
                    toastMsg = appLevel.getLabel(R.string.please_write_something, "please_write_something");
                }

            } else {
                Toast.makeText(CommentDetailActivity.this, appLevel.getLabel(R.string.post_comment_login_alert, "post_comment_login_alert"),
                        Toast.LENGTH_LONG).show();
                return;

            }
            Toast.makeText(CommentDetailActivity.this, toastMsg,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the picked name back to a user id by searching suggestedUsers for a first name equal to
     * it, ignoring case.
     */
    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        String name = suggestionAdapter.getItem(position).toString();
        synchronized (suggestionNames) {
        // The same lock guards suggestedUsers, which SuggestUsersTask fills on its background
        // thread.
        Iterator it = suggestedUsers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Names are not unique, so with two users sharing a name the entry reached first in
            // the HashMap's iteration order wins.
            if(entry.getValue().toString().equalsIgnoreCase(name)){
                // The test is a substring match on the array's JSON text, so an id already present
                // is not added again.
                if(!taggedUsers.toString().contains(entry.getKey().toString()))
                    taggedUsers.put(entry.getKey());
                break;
            }
            // Entries visited before the match are removed from the map; the matching entry and
            // any after it are kept.
            it.remove();
        }
        }
    }

    /**
     * Queries the server for users whose name starts with the typed prefix and hands the names to
     * the dropdown adapter.
     */
    private class SuggestUsersTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String name = params[0];

            // A placeholder response that is checked if the request throws, so the status test
            // below still has a value to read.
            ApiResponse uAjaxResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> parameters = new HashMap<>();


            // The prefix is sent in lower case.
            parameters.put("name", name.toLowerCase());
            String url;

            if (useV1Suggestions) {
                url = "activities/users/suggestions/v1";
            } else {
                url = "activities/users/suggestions";
            }

            try {
                uAjaxResponse = ApiClient.get(url, parameters);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A non-200 status skips parsing yet still returns true, so the adapter is refreshed
            // from whatever suggestionNames holds at that point.
            if (uAjaxResponse.getStatusCode() == 200) {

                try {
                    JSONObject jobj = new JSONObject(uAjaxResponse.getBody());
                    JSONArray array = jobj.getJSONArray("data");
                    // Names and the id map are filled under one lock, so onSuggestionClicked never
                    // sees a half-updated map.
                    synchronized (suggestionNames) {
                    suggestionNames.clear();
                    for (int i = 0; i < array.length(); i++) {
                        suggestionNames.add(array.getJSONObject(i).getString("fname"));
                        // The id is trimmed so the key matches what is later put into taggedUsers.
                        suggestedUsers.put(array.getJSONObject(i).getString("_id").trim(), array.getJSONObject(i).getString("fname"));
                    }
                    }

                    return true;
                } catch (Exception e) {

                    return false;

                }
            }
            // Reached only when the status was not 200.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // onDestroy cancels this task. This check also keeps a late result from touching a
            // closing screen.
            if (isFinishing())
                return;

            // The adapter is copied under the lock because the list may be cleared again from the
            // text watcher on the main thread.
            if (success && suggestionAdapter != null) {
                suggestionAdapter.clear();
                synchronized (suggestionNames) {
                    suggestionAdapter.addAll(suggestionNames);
                }
                suggestionAdapter.notifyDataSetChanged();

                // The dropdown is shown explicitly, since the results arrive after the text change
                // that asked for them.
                commentEditText.showDropDown();
            }

        }
    }

    /**
     * Cancelling an earlier post only stops its result from being handled here; the new task then
     * runs with the current fields.
     */
    public void postComment(String commentText) {
        if (postCommentTask != null) {
            postCommentTask.cancel(true);
        }
        postCommentTask = new PostCommentTask();
        postCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , commentText);
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was shown by an explicit forced request.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wraps each http, https or ftp URL in an anchor whose text is the URL itself. Matching stops
     * at whitespace or '<', so a URL followed by a tag such as '<br>' in Html.toHtml output ends
     * just before the '<'.
     */
    public String linkUrls(String inputComments) {
        // Find url pattern from string
        Pattern pattern = Pattern.compile("(https?|ftp)://(www\\d?|[a-zA-Z0-9]+)?.[a-zA-Z0-9-]+(\\:|[^\\s<])([a-zA-Z0-9.]+|(\\d+)?)([/?:][^\\s<]*)?");
        Matcher urlMatcher = pattern.matcher(inputComments);
        StringBuffer urlStringBuffer = new StringBuffer();

        //replace with html format
        while (urlMatcher.find()) {
            // quoteReplacement keeps any '$' or '\' in the URL from being read as a group
            // reference.
            urlMatcher.appendReplacement(urlStringBuffer, Matcher.quoteReplacement("<a href='" + urlMatcher.group(0) + "'>" + urlMatcher.group(0) + "</a>"));
        }
        // appendTail adds the text after the last match; with no matches the input comes back
        // unchanged.
        urlMatcher.appendTail(urlStringBuffer);
        return urlStringBuffer.toString();
    }

    /**
     * Wraps each hashtag in a link with the sphashtag scheme
     */
    private String linkHashTags(String string) {
        // "&nbsp;" is replaced first so that tags separated by non-breaking spaces still start at
        // a word boundary.
        string = string.replace("&nbsp;", " ");
        // A tag is '#' with no word character before it, then at least two lowercase letters or
        // digits. It is rejected when followed by a listed symbol or by a word character after
        // optional ?.,: "#java." links "#java", while "#java.x", "#a", "#Java" and "a#java" are
        // not linked.
        Pattern pattern = Pattern.compile("\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)");
        Matcher matcher = pattern.matcher(string);
        StringBuffer hashTagBuffer = new StringBuffer();
        while (matcher.find()) {
            // A match never contains spaces, so the replace leaves the tag as it was matched.
            String hashtag = matcher.group().replace(" ", "");
            // The href carries the tag without '#', and the link text keeps it. Each match is
            // replaced only where it was found.
            String URL_HASHTAG = "<a href='sphashtag://com.galridex.reader.activity/" + hashtag.replace("#", "") + "/'>" + hashtag + "</a>";
            matcher.appendReplacement(hashTagBuffer, Matcher.quoteReplacement(URL_HASHTAG));
        }
        matcher.appendTail(hashTagBuffer);
        return hashTagBuffer.toString();
    }

    /**
     * Any image type is offered; the result arrives in onActivityResult under PICK_IMAGE.
     */
    private void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled pick or another request code leaves the current image state untouched.
            if (resultCode == RESULT_OK) {
                if (requestCode == PICK_IMAGE) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The content resolver's MIME type is both stored for the upload and the
                        // marker that an image is attached.
                        imageMimeType = this.getContentResolver().getType(uri);
                        // Caching is turned off so a newly picked image is always decoded again
                        // from its URI; the bitmap loaded into the view is what PostCommentTask
                        // later reads and uploads.
                        Glide.with(this).asBitmap().load(uri).centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(commentImage);
                        commentImage.setVisibility(View.VISIBLE);
                        // Focus is cleared, so the mention dropdown does not stay open over the
                        // preview.
                        commentEditText.clearFocus();
                    }
                }
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the same tag pattern as linkHashTags, so the tags sent to the server are exactly those
     * that are linked when comments are displayed.
     */
    private void extractHashTags(String commentText) {
        Matcher matcher = Pattern.compile("\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)")
                .matcher(commentText);
        // A new array each time, so tags from an earlier comment are never sent with this one.
        hashTags = new JSONArray();
        while (matcher.find()) {
            // The '#' is removed: "#java" is stored as "java".
            final String hashTag = matcher.group().trim().replace("#", "");
            hashTags.put(hashTag);
        }
    }


}
