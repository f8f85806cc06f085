/*
 * Lets the user write a discussion post with @-mentions and hashtags, optionally attach one picked
 * image, choose a target group, and send it to the server on a background task. onCreate reads the
 * intent extras and sets up the profile name, the group popup and the mention dropdown. A
 * TextWatcher starts SuggestUsersTask, whose results fill the adapter, and picking a suggestion
 * records that user's id in taggedUsers. The send menu item checks the text, fills hashTags,
 * converts the text to HTML with links and starts PostDiscussionTask. That task uploads the post,
 * may sync the course report, sets static flags in other classes and closes the screen on success.
 * Fields such as circleId, imageType, hashTags, taggedUsers and progressDialog are state shared
 * between the UI callbacks and both tasks.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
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
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AutoSuggestEntity;
import com.galridex.reader.entities.GroupEntity;

import utils.AppUtils;
import utils.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analytics.ActivityTracker;
import analytics.DiscussionFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import network.ApiClient;
import network.ApiResponse;

/**
 * The course mode is chosen by intent extras: IS_FROM_COURSE supplies the circle and course ids,
 * and IS_COURSE switches off the group picker and changes the suggestion endpoint.
 */
public class StartDiscussionActivity extends AppCompatActivity {

    /**
     * Created lazily in PostDiscussionTask.onPreExecute and set back to null when it is dismissed
     * after a post or in onDestroy, so each post may build a fresh dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * At most one post task is tracked, and postDiscussion cancels the previous one before
     * starting another.
     */
    private StartDiscussionActivity.PostDiscussionTask postTask;
    /**
     * Only the latest suggestion query is kept, because a cancelled AsyncTask does not run
     * onPostExecute, so older queries cannot overwrite newer results.
     */
    private StartDiscussionActivity.SuggestUsersTask suggestTask;
    private UserSession dataStore;
    private ApplicationLevel appLevel;
    private MultiAutoCompleteTextView postEditText;
    private PopupMenu groupMenu;
    private TextView privacyText, profileName;
    private ImageView feedImage;
    private ArrayList<GroupEntity> groups;
    /**
     * imageType is non-null only after an image has been picked and doubles as the attached-image
     * flag. circleId stays "" when no group applies, and the post then sends an empty
     * tagged-circles value.
     */
    private String imageType, circleId = "", defaultName;
    /**
     * profileOpened is set when the profile screen is launched and is never reset, so every later
     * onResume refreshes the name label.
     */
    private boolean profileOpened = false, fromCourse = false, isCourse = false;
    private boolean courseDownloaded = false;
    private String courseId, courseItemId;
    private String userRole = "student";
    private ArrayAdapter suggestAdapter;
    /**
     * Rebuilt from scratch by extractHashTags each time the user presses send.
     */
    JSONArray hashTags;
    private List<AutoSuggestEntity> suggestions = new ArrayList<>();
    /**
     * Ids are only ever appended when a suggestion is clicked. Deleting the mention text later
     * does not remove its id.
     */
    JSONArray taggedUsers = new JSONArray();

    /**
     * Request code 1 is the value onActivityResult checks for.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the decor view's window token, so it works whichever field
        // has focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Setting profileOpened first makes onResume re-read the user's first name when this screen
     * comes back.
     */
    private void openProfile(View v) {
        profileOpened = true;
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("IS_ZOOM", true);
        startActivity(intent);
    }

    private void onAddImageClick(View v) {
        openImagePicker();
    }

    private void onPrivacyClick(View v) {
        groupMenu.show();
    }

    /**
     * Menu item ids were set to group indexes in onCreate, so the id maps straight back into
     * groups. Returning false leaves the click unconsumed.
     */
    private boolean onGroupSelected(MenuItem itemMenu) {
        privacyText.setText(itemMenu.getTitle());
        circleId = groups.get(itemMenu.getItemId()).getGroupId();
        return false;
    }

    /**
     * The position indexes into suggestAdapter, which SuggestUsersTask filled with
     * AutoSuggestEntity objects, so the cast holds.
     */
    private void onSuggestionClicked(AdapterView<?> parent, View view, int position, long id) {
        AutoSuggestEntity item = (AutoSuggestEntity) suggestAdapter.getItem(position);
        taggedUsers.put(item.getId());
    }

    /**
     * Same behaviour as openProfile. It is attached by onResume when the name is still unset.
     */
    private void openProfileOnResume(View v) {
        profileOpened = true;
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("IS_ZOOM", true);
        startActivity(intent);
    }

    /**
     * Cancelling first means a result for an older prefix cannot replace the list for the text now
     * being typed.
     */
    private void fetchSuggestions(String nameStr) {
        if (suggestTask != null) suggestTask.cancel(true);
        suggestTask = new StartDiscussionActivity.SuggestUsersTask();
        suggestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nameStr);
    }

    private void extractHashTags(String text) {
        // \B requires the # not to follow a word character, and the tag needs two or more
        // lowercase letters or digits. The lookahead rejects a tag followed by a listed symbol, or
        // by optional ?., characters and then a word character. Example: in "hi #ab12. #x #abC
        // #ab.c", only "ab12" is found. "#x" is too short, "C" is not in the class, and ".c" trips
        // the lookahead.
        Pattern MY_PATTERN = Pattern.compile("\\B#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)");
        Matcher mat = MY_PATTERN.matcher(text);
        hashTags = new JSONArray();
        while (mat.find()) {
            // group() includes the leading #, so it is stripped before the tag is stored.
            String tag = mat.group().trim();
            tag = tag.replace("#", "");
            hashTags.put(tag);

        }

    }

    /**
     * Receives text that is already HTML with linked URLs, produced in onOptionsItemSelected.
     */
    public void postDiscussion(String text) {
        if (postTask != null) postTask.cancel(true);
        postTask = new StartDiscussionActivity.PostDiscussionTask();
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    public String linkify(String urlText) {
        // Every match is wrapped in an anchor whose href and label are the same matched text. The
        // trailing ([/?:][^\\s<]*)? lets a match run on until whitespace or the next tag.
        String urlRegex = "(https?|ftp)://(www\\d?|[a-zA-Z0-9]+)?.[a-zA-Z0-9-]+(\\:|[^\\s<])([a-zA-Z0-9.]+|(\\d+)?)([/?:][^\\s<]*)?";

        Pattern r = Pattern.compile(urlRegex);
        Matcher m = r.matcher(urlText);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String url = m.group(0).trim();
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href='" + url + "'>" + url + "</a>"));
        }

        m.appendTail(sb);

        return sb.toString();
    }

    public int findSpaceEnd(CharSequence text, int cursor) {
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

    public int findAtStart(CharSequence text, int cursor, char ch) {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ch) {
            i--;
        }
        if (i < 1 || text.charAt(i - 1) != ch) {
            return cursor;
        }

        return i;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the image picker started with request code 1, and only when the user
        // actually chose something.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Let's read picked image data - its URI
            Uri pickedImage = data.getData();
            if (pickedImage != null) {
                // The MIME type is kept as the multipart content type and as the "image attached"
                // flag. The bitmap shown in feedImage is what PostDiscussionTask later compresses
                // and uploads.
                imageType = getContentResolver().getType(pickedImage);
                Glide
                        .with(this)
                        .asBitmap()
                        .load(pickedImage)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(feedImage);
                feedImage.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        // FLAG_SECURE makes the window content excluded from screenshots and from display on
        // non-secure screens.
        if (appLevel.isScreenshotBlocked()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_start_discussion);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView profileImage = findViewById(R.id.profile_pic);
        profileName = findViewById(R.id.profile_name);
        privacyText = findViewById(R.id.privacy_level_txt);
        postEditText = findViewById(R.id.add_post_edit_text);
        Button addImage = findViewById(R.id.add_image_button);
        feedImage = findViewById(R.id.feed_image);
        // Labels come from ApplicationLevel.getLabel, which takes a resource id and a key, rather
        // than directly from string resources.
        addImage.setText(appLevel.getLabel(R.string.add_an_image, "add_an_image"));
        postEditText.setHint(appLevel.getLabel(R.string.write_something, "write_something"));
        defaultName = appLevel.getLabel(R.string.enter_your_name, "enter_your_name");
        suggestAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        postEditText.setAdapter(suggestAdapter);
        dataStore = UserSession.getInstance(this);
        Intent intent = getIntent();
        // Course posts carry their circle in the extras, so the group picker label is hidden.
        if (intent.hasExtra("IS_FROM_COURSE")) {
            fromCourse = intent.getBooleanExtra("IS_FROM_COURSE", false);
            courseDownloaded = intent.getBooleanExtra("IS_COURSE_DOWNLOADED", false);
            circleId = intent.getStringExtra("CIRCLE_ID");
            courseId = intent.getStringExtra("COURSE_ID");
            courseItemId = intent.getStringExtra("ITEM_ID");
            privacyText.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            if (fromCourse)
                getSupportActionBar().setTitle(appLevel.getLabel(R.string.ask_your_doubts, "ask_your_doubts"));
            else
                getSupportActionBar().setTitle(appLevel.getLabel(R.string.start_a_discussion, "start_a_discussion"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // With IS_COURSE the group list is never read, so groups stays null and the group popup is
        // not built. Otherwise groups may still be null if the extra is missing.
        if (intent.hasExtra("IS_COURSE")) {
            isCourse = intent.getBooleanExtra("IS_COURSE", false);
            privacyText.setVisibility(View.GONE);
        } else
            groups = (ArrayList<GroupEntity>) intent.getSerializableExtra("groups_data");
        // An empty first name falls back to the placeholder label. Because the check uses
        // equalsIgnoreCase, a name that equals the label is also treated as unset and becomes an
        // underlined, clickable prompt.
        String currProfile = dataStore.getUserField("fname").isEmpty() ? defaultName : dataStore.getUserField("fname");
        userRole = dataStore.getUserField("role");
        if (currProfile.equalsIgnoreCase(defaultName)) {
            SpannableString content = new SpannableString(defaultName);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            profileName.setText(content);
            profileName.setTextColor(getResources().getColor(R.color.galridex_blue_light));
            profileName.setOnClickListener(this::openProfile);
        } else {
            profileName.setText(currProfile);
            profileName.setClickable(false);
            // Roles other than "student" get a dropdown icon beside the name.
            if (!userRole.equalsIgnoreCase("student"))
                profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.student_dropdown_icon, 0);
        }
        Glide
                .with(this)
                .load(intent.getStringExtra("profile_url"))
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(profileImage);
        addImage.setOnClickListener(this::onAddImageClick);
        // Index 0 of groups is never shown. Index 1 is the default, and the last active group seen
        // in the loop wins. Example: with [A, B, C] where C is active, the label shows C, circleId
        // is C's id, and the menu holds B (id 1) and C (id 2). With fewer than two groups
        // groupMenu stays null and no click listener is attached.
        if (!isCourse && groups != null && groups.size() > 1) {
            privacyText.setText(groups.get(1).getGroupName());
            circleId = groups.get(1).getGroupId();
            groupMenu = new PopupMenu(this, privacyText);
            for (byte i = 1; i < groups.size(); i++) {
                GroupEntity group = groups.get(i);
                groupMenu.getMenu().add(1, i, i + 1, group.getGroupName());
                if (group.isActive()) {
                    privacyText.setText(group.getGroupName());
                    circleId = group.getGroupId();
                }
            }
            privacyText.setOnClickListener(this::onPrivacyClick);
            groupMenu.setOnMenuItemClickListener(this::onGroupSelected);
        }
        postEditText.setOnItemClickListener((parent, view, position, id) -> onSuggestionClicked(parent, view, position, id));
        postEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // s.length() is used as the cursor, so the token is taken after the last @ in the
                // whole text, not at the caret, and runs up to the next space. Example: "hi @jo x"
                // gives the token "jo", so typing further words still re-queries that mention. At
                // least two characters are needed before a query is sent.
                int caretPos = findAtStart(s.toString(), s.length(), '@');
                int limit = findSpaceEnd(s.toString(), caretPos);
                CharSequence token = s.subSequence(caretPos, limit);
                if (!TextUtils.isEmpty(token) && token.length() > 1) {
                    suggestions.clear();
                    fetchSuggestions(token.toString());
                }
            }
        });
        // Mirrors findAtStart and findSpaceEnd, but uses the widget's real cursor to decide which
        // text a chosen suggestion replaces.
        postEditText.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;

                while (i > 0 && text.charAt(i - 1) != '@') {
                    i--;
                }
                //Check if token really started with @, else we don't have a valid token
                if (i < 1 || text.charAt(i - 1) != '@') {
                    return cursor;
                }

                return i;
            }

            @Override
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

            @Override
            public CharSequence terminateToken(CharSequence text) {
                // Appends a space after the chosen suggestion. Plain text gets a bold span over
                // the name and the space. Spanned text keeps its existing spans instead.
                int i = text.length();
                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }
                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                        return sp;
                    } else {
                        SpannableString sp = new SpannableString(text + " ");
                        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return sp;
                    }
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start_discussion_menu, menu);

        // The send item's title comes from getLabel, like the other labels on this screen.
        MenuItem item = menu.findItem(R.id.send_post);
        ApplicationLevel level = ApplicationLevel.getInstance();
        item.setTitle(level.getLabel(R.string.post, "post"));
        return true;
    }

    @Override
    public void onDestroy() {
        // This stops running tasks so their result handlers do not touch a destroyed screen, and
        // closes the progress dialog.
        if (postTask != null) postTask.cancel(true);
        if (suggestTask != null) suggestTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId() == R.id.send_post ? -1 : item.getItemId()) { // app ids are not constants here
            case android.R.id.home:
                onBackPressed();
                return true;
            case -1: // R.id.send_post
                // minChar defaults to 1 when the config lacks the key. The empty check counts
                // spaces, but the length check removes them. Example: with minChar 5, "ab cd"
                // becomes "abcd" of length 4, and a toast is shown instead of posting.
                JSONObject config = dataStore.getConfig();
                int minChar = config.optInt("minCharLimitDiscussion", 1);
                SpannableString body = new SpannableString(postEditText.getText());
                if (body.length() > 0) {
                    // Posting is blocked while the name label still shows the placeholder, which
                    // nudges the user to set a name first.
                    if (profileName.getText().toString().equalsIgnoreCase(defaultName)) {
                        Toast.makeText(this, appLevel.getLabel(R.string.discussion_display_name_alert, "discussion_display_name_alert"), Toast.LENGTH_LONG).show();
                        return true;
                    }
                    if (body.toString().replace(" ", "").length() >= minChar) {
                        // Hashtags are taken from the plain text before Html.toHtml. The HTML
                        // keeps spans such as the bold mentions, and linkify then wraps the URLs
                        // in it.
                        extractHashTags(body.toString());
                        postDiscussion(linkify(Html.toHtml(body)));
                    } else {
                        String errorMsg = appLevel.getFormattedString(R.string.post_min_length_msg, "post_min_length_msg", minChar);
                        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String errorMsg = appLevel.getLabel(R.string.please_write_something, "please_write_something");
                    Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The else branch also resets the text colour, since the label may still carry the blue
        // placeholder colour from onCreate.
        if (profileOpened) {
            String currProfile = dataStore.getUserField("fname").isEmpty() ? defaultName : dataStore.getUserField("fname");
            if (currProfile.equalsIgnoreCase(defaultName)) {
                SpannableString content = new SpannableString(defaultName);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                profileName.setText(content);
                profileName.setTextColor(getResources().getColor(R.color.galridex_blue_light));
                profileName.setOnClickListener(this::openProfileOnResume);
            } else {
                profileName.setText(currProfile);
                profileName.setClickable(false);
                profileName.setTextColor(getResources().getColor(R.color.text_color_normal));
                if (!userRole.equalsIgnoreCase("student"))
                    profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.student_dropdown_icon, 0);
            }
        }
    }

    /**
     * Runs the user lookup off the main thread and copies the results into the shared list and
     * adapter only in onPostExecute, on the main thread.
     */
    private class SuggestUsersTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Each task has its own list, so a cancelled task's partial results never reach
         * suggestions.
         */
        private final List<AutoSuggestEntity> found = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            // The query is lowercased, and course screens use the /v1 variant of the endpoint.
            params.put("name", strings[0].toLowerCase());
            String endPoint = "activities/users/suggestions";
            if (isCourse)
                endPoint += "/v1";
            // If the call throws, the task returns false and no suggestions are shown.
            ApiResponse response;
            try {
                response = ApiClient.get(endPoint, params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // A non-200 status skips parsing and returns true with found empty, so onPostExecute
            // empties the adapter and still opens an empty dropdown.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject res = new JSONObject(response.getBody());
                    JSONArray rawData = res.getJSONArray("data");
                    found.clear();
                    for (int i = 0; i < rawData.length(); i++) {
                        AutoSuggestEntity entity = new AutoSuggestEntity();
                        // Each entry needs both fname and _id. A missing field throws, is caught,
                        // and the whole batch is discarded.
                        entity.setFname(rawData.getJSONObject(i).getString("fname"));
                        entity.setId(rawData.getJSONObject(i).getString("_id").trim());
                        found.add(entity);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A failed request or a failure to parse the JSON yields false. A non-200 status still
            // returns true.
            if (result) {
                suggestions.clear();
                suggestions.addAll(found);
                if (suggestAdapter != null) {
                    suggestAdapter.clear();
                    suggestAdapter.addAll(suggestions);
                    suggestAdapter.notifyDataSetChanged();
                    postEditText.showDropDown();
                }
            }
        }
    }

    /**
     * onPreExecute runs on the main thread, shows a non-cancelable spinner and reads the bitmap
     * from the ImageView. doInBackground builds and sends the request and returns a status string
     * that onPostExecute switches on.
     */
    public class PostDiscussionTask extends AsyncTask<String, Void, String> {
        private Bitmap mPostImage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(StartDiscussionActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLabel(R.string.sharing, "sharing"));
            }
            // The bitmap is captured here on the main thread because the view should not be read
            // from the background thread. It is taken only when an image was picked.
            if (imageType != null && feedImage.getDrawable() instanceof BitmapDrawable) {
                mPostImage = ((BitmapDrawable) feedImage.getDrawable()).getBitmap();
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... Strings) {
            // Without a network connection nothing is sent, and the result "no_internet" only
            // shows a toast.
            if (AppUtils.isNetworkAvailable(StartDiscussionActivity.this)) {
                Map<String, String> postingParam = new HashMap<>();
                JSONObject activityData = new JSONObject();
                try {
                    // Every post is sent as a discussion with circle-level privacy, whatever group
                    // or course it targets.
                    activityData.put("activity-type", "discussion");
                    activityData.put("privacy-level", "circle-level");
                    String packageName = getString(R.string.packageName);
                    // tagged-circles is an array holding circleId: the chosen group, or for course posts whose
                    // package name contains the marker. Otherwise it is an empty string.
                    activityData.put("tagged-circles", (fromCourse ? packageName.contains("examplebrand") : !circleId.isEmpty()) ? new JSONArray().put(circleId) : "");
                    if (hashTags != null && hashTags.length() > 0) {
                        // ActivityTracker.hasHashTags is a static flag, so its value outlives this
                        // screen.
                        ActivityTracker.hasHashTags = true;
                        activityData.put("hash-tags", hashTags);
                    }
                    if (taggedUsers != null && taggedUsers.length() > 0) {
                        activityData.put("tagged-users", taggedUsers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The form carries the linked HTML and the activityData JSON as a string, plus the
                // course ids for course posts.
                postingParam.put("postHtml", Strings[0]);
                postingParam.put("activityData", activityData.toString());
                if (fromCourse) {
                    postingParam.put("courseId", courseId);
                    postingParam.put("courseItemId", courseItemId);
                }
                byte[] feedImageInBytes = null;
                if (imageType != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // If an image type was recorded but no bitmap was captured, the task returns
                    // "false" before making any request.
                    if (mPostImage == null) return "false";
                    // The image is re-encoded as JPEG at quality 80 whatever its original format.
                    mPostImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    feedImageInBytes = stream.toByteArray();
                }
                ApiResponse postResponse;
                try {

                    if (imageType != null && feedImageInBytes != null) {
                        // A file name is built from the current time in milliseconds, and
                        // imageType from the picker is sent as the content type.
                        postResponse = ApiClient.postMultipart("v1/activities", postingParam, feedImageInBytes, String.format("post_%d.png", new Date().getTime()), imageType);
                    } else {
                        postResponse = ApiClient.post("v1/activities", postingParam);
                    }
                    if (postResponse.getStatusCode() == 200) {
                        // After a post from a downloaded course, the local report is sent to the
                        // server, then fetched again and saved. A failed report sync still returns
                        // "true", because the post itself succeeded.
                        if (fromCourse && courseDownloaded) {
                            try {
                                // Only totalTime, progress, completed and courseItems are copied
                                // into the update. A missing report or field throws and is caught
                                // here, so the post still counts as sent.
                                JSONObject courseReport = dataStore.getCourseReport(courseId);
                                JSONObject newReport = new JSONObject();
                                newReport.put("totalTime", courseReport.getLong("totalTime"));
                                newReport.put("progress", courseReport.getInt("progress"));
                                newReport.put("completed", courseReport.getBoolean("completed"));
                                newReport.put("courseItems", courseReport.getJSONArray("courseItems"));
                                Map<String, String> updateParam = new HashMap<>();
                                updateParam.put("data", newReport.toString());
                                // The update's response is not checked. Only the follow-up GET
                                // decides whether the local report is replaced.
                                ApiClient.post("courses/" + courseId + "/report/update", updateParam);
                                ApiResponse responseGet = ApiClient.get("courses/" + courseId + "/report/get", new HashMap<>());
                                if (responseGet.getStatusCode() == 200) {
                                    JSONObject report = new JSONObject();
                                    report.put("course_id", courseId);
                                    report.put("report", new JSONObject(responseGet.getBody()));
                                    dataStore.saveCourseReport(courseId, report);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
                // Any non-200 response whose body is exactly this text is passed up so
                // onPostExecute logs the user out. Any other failure becomes "false".
                if (postResponse.getBody().equals("Auth token do not match")) return "Auth token do not match";
                return "false";
            }
            return "no_internet";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            hideKeyboard();
            switch (result) {
                case "true":
                    // No result is set for the caller. Static flags on other classes are the only
                    // signal that new content exists.
                    DiscussionFragment.allFeedStale = true;
                    DiscussionFragment.courseFeedStale = true;
                    if (fromCourse) {
                        CourseTocActivity2.courseOpen = true;
                        if (courseDownloaded) {
                            // Course progress is marked locally only when the course is
                            // downloaded, which matches the report sync done in doInBackground.
                            dataStore.markItemCompleted(courseId, courseItemId);
                        }
                    }
                    break;
                case "no_internet":
                    Toast.makeText(StartDiscussionActivity.this, appLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    return;
                case "Auth token do not match":
                    cancel(true);
                    // After logout, control falls through to finish so this screen does not stay
                    // on the back stack.
                    AppUtils.logout(StartDiscussionActivity.this);
                    break;
                default:
                    Toast.makeText(StartDiscussionActivity.this, appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
            }
            finish();

        }
    }
}
