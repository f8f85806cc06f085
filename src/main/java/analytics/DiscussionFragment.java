/*
 * Shows a paged list of discussions. The feed is either the organization-wide "All" feed or a user
 * feed (Mine or Started, Commented, Tagged), and it can be narrowed by course and by a search
 * query. The first load and swipe refresh both go through loadUsers: the blocked-users list is
 * fetched first, and onUsersLoaded then reloads, fetches the first page, or gives discussions
 * restored from saved state back to the adapter. FeedLoadTask fetches 12 items per request; the
 * loading flag decides whether onPreExecute restarts at offset 0 or moves on to the next page.
 * Public static stale flags and pending comments let other screens mark a feed for reload, or
 * patch one discussion's comments, on the next resume.
 */
package analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.LoginScreenActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.GroupEntity;
import com.galridex.reader.models.BlockedUsersList;

import adapters.DiscussionAdapter;

import network.ApiClient;
import network.ApiResponse;

import utils.AppUtils;
import utils.BlockedUsersLoader;
import utils.UserSession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionFragment extends Fragment {
    /**
     * Read only when feedType is "All". An "All" feed's onPause clears it, so only flags set while
     * it is paused take effect on its next resume.
     */
    public static boolean allFeedStale = false;
    /**
     * Read by every feed type other than "All". Their reloadFeed and onPause clear it; the "All"
     * feed leaves it for them.
     */
    public static boolean courseFeedStale = false;
    /**
     * Public so another screen can name one discussion whose comments changed. onResume writes
     * pendingComments into it instead of reloading the feed, and both onResume and onPause clear
     * the pair.
     */
    public static String pendingFeedId = "";
    public static ArrayList<CommentsEntity> pendingComments = null;
    /**
     * At most one load is live, because loadFeed cancels the previous task before starting a new
     * one.
     */
    public FeedLoadTask feedTask;
    SimpleDateFormat dateFormat;
    BlockedUsersList blockedUsers;
    private RecyclerView recyclerListView;
    private Activity activity;
    private Button noContentButton;
    private String feedType = "All";
    /**
     * Every page loaded so far, in order. It is saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private ArrayList<DiscussionEntity> discussions = new ArrayList<>();
    /**
     * Offset sent with the next request. onPreExecute sets it to 0 for a fresh load or adds 12 for
     * the next page.
     */
    private int skip = 0;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private DiscussionAdapter adapter;
    /**
     * True marks the next FeedLoadTask as a fresh first-page load with the full-screen spinner,
     * and false as a load-more page with the footer spinner. onUsersLoaded, reloadFeed and setSkip
     * set it, and onPostExecute clears it.
     */
    private boolean loading = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView feedEndMessage;
    private LinearLayout noDataView;
    private TextView noDataMessage;
    private ImageView emptyListIcon;
    private boolean isFromCourse = false;
    private boolean isCourseDownloaded = false;
    private boolean isSample = false;
    private boolean isVideo = false;
    private boolean isSearch = false;
    private String circleId = "";
    private String courseId = "";
    private String itemId = "";
    private String searchString = "";
    private UserSession userSession;
    ApplicationLevel applicationLevel;
    private RelativeLayout rootLayout;

    private void showContent() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.windowBackground));
        noDataView.setVisibility(View.GONE);
        recyclerListView.setVisibility(View.VISIBLE);
    }

    private void onUsersLoaded(boolean reload, BlockedUsersList users) {
        // The loader finishes asynchronously, so the fragment may already be detached or its
        // activity closing.
        if (!isAdded() || requireActivity().isFinishing()) return;
        // A null list keeps any blocked users set earlier.
        if (users != null) {
            blockedUsers = users;
            adapter.setBlockedUsers(blockedUsers);
        }
        // With reload false there are two cases. An empty list that is not already loading fetches
        // the first page. Otherwise the discussions restored from saved state are handed back to
        // the new adapter without a network call; while a reload from onResume is pending, or once
        // its page is shown, that load hands its own page.
        if (reload) {
            reloadFeed();
        } else if (discussions.size() == 0 && !loading) {
            loading = true;
            loadFeed(feedType);
        } else if (!loading && adapter.getItemCount() == 0) {
            adapter.addDiscussions(discussions);
        }
    }

    private void refreshFeed() {
        loadUsers(true);
    }

    private void onNoContentClick(ViewGroup container, View view) {
        Intent startDiscussionIntent;
        // The action depends on the button's current label, compared with the localized labels.
        // The login label opens the login screen. The start-a-discussion label opens the composer
        // for a course. Any other label, such as the ask-your-doubts text from showEmptyState,
        // goes to the branch below.
        if (noContentButton.getText().toString().equalsIgnoreCase(applicationLevel.getLabel(R.string.login, "login"))) {
            AppUtils.loginRequested = true;
            startDiscussionIntent = new Intent(getActivity(), LoginScreenActivity.class);
            startDiscussionIntent.putExtra("IS_CART_READY", "false");
            startDiscussionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startDiscussionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startDiscussionIntent.putExtra("IS_CART_READY", "false");
        } else if (noContentButton.getText().toString().equalsIgnoreCase(applicationLevel.getLabel(R.string.start_a_discussion, "start_a_discussion"))) {
            startDiscussionIntent = new Intent(getActivity(), StartDiscussionActivity.class);
            startDiscussionIntent.putExtra("profile_url", applicationLevel.getHostUrl() + "profile/" + applicationLevel.getCurrentUserId() + "/thumb");
            startDiscussionIntent.putExtra("IS_COURSE", true);
        } else {
            if (feedType.equalsIgnoreCase("All")) {
                ArrayList<GroupEntity> groups = adapter.getGroups();
                // Reads as isFromCourse || (groups non-null and more than one group). For example,
                // outside a course with exactly one group, the user gets the toast instead of the
                // composer.
                if (isFromCourse || groups != null && groups.size() > 1) {
                    String profileUrl = applicationLevel.getHostUrl() + "profile/" + applicationLevel.getCurrentUserId() + "/pic?userId=" + applicationLevel.getCurrentUserId() + "&authToken=" + applicationLevel.getAuthToken();
                    startDiscussionIntent = new Intent(getActivity(), StartDiscussionActivity.class);
                    startDiscussionIntent.putExtra("profile_url", profileUrl);
                    if (isFromCourse) {
                        startDiscussionIntent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                        startDiscussionIntent.putExtra("IS_FROM_COURSE", true);
                        startDiscussionIntent.putExtra("CIRCLE_ID", circleId);
                        startDiscussionIntent.putExtra("COURSE_ID", courseId);
                        startDiscussionIntent.putExtra("ITEM_ID", itemId);
                    }
                    // Course discussions send the IS_COURSE flag instead of the group list.
                    if (userSession.isCourseDiscussion())
                        startDiscussionIntent.putExtra("IS_COURSE", true);
                    else
                        startDiscussionIntent.putExtra("groups_data", groups);
                    getActivity().startActivity(startDiscussionIntent);
                    return;
                } else {
                    Toast.makeText(getActivity(), applicationLevel.getLabel(R.string.user_not_part_of_any_group_alert, "user_not_part_of_any_group_alert"), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (container != null) {
                ViewPager viewPager = container.findViewById(R.id.store_home_viewpager);
                if (viewPager != null)
                    viewPager.setCurrentItem(0);
                return;
            } else
                return;
        }
        startActivity(startDiscussionIntent);
    }

    private void applyPendingComments() {
        // Both parts are needed; without them there is nothing to apply.
        if (pendingFeedId.isEmpty() || pendingComments == null) return;
        boolean found = false;
        // Only the first discussion with a matching feed id is updated, and the adapter is
        // refreshed only if one was found.
        for (DiscussionEntity d : discussions) {
            if (d.getFeedId().equals(pendingFeedId)) {
                d.setComments(pendingComments);
                found = true;
                break;
            }
        }
        if (found) adapter.notifyDataSetChanged();
    }

    public int getSkip() {
        return skip;
    }

    /**
     * Loads the blocked users list in the background, then continues in onUsersLoaded.
     */
    void loadUsers(final boolean isOnRefresh) {
        new BlockedUsersLoader(requireActivity(), users -> onUsersLoaded(isOnRefresh, users))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only feeds other than "All" clear courseFeedStale here; allFeedStale is cleared only in
     * onPause. Before onActivityCreated creates the adapter, only the local list is cleared and no
     * load starts.
     */
    private void reloadFeed() {
        if (!feedType.equalsIgnoreCase("All")) courseFeedStale = false;
        discussions.clear();
        if (adapter != null) {
            // Setting loading before loadFeed makes onPreExecute restart at offset 0 with the
            // full-screen spinner.
            loading = true;
            adapter.clearDiscussions();
            if (!isFromCourse) adapter.reloadGroups();
            loadFeed(feedType);
            adapter.onReloadStarted();
        }
    }

    private void showLoginPrompt() {
        rootLayout.setBackgroundColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        noDataView.setVisibility(View.VISIBLE);
        emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_not_logged_in));
        noDataMessage.setText(applicationLevel.getLabel(R.string.login_discussion_alert, "login_discussion_alert"));
        noContentButton.setText(applicationLevel.getLabel(R.string.login, "login"));
        noContentButton.setVisibility(View.VISIBLE);
        recyclerListView.setVisibility(View.GONE);
        feedEndMessage.setVisibility(View.GONE);
    }

    private void showNoConnection() {
        rootLayout.setBackgroundColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        noDataView.setVisibility(View.VISIBLE);
        emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
        noDataMessage.setText(applicationLevel.getLabel(R.string.no_internet_connection2, "no_internet_connection2"));
        noContentButton.setVisibility(View.GONE);
        recyclerListView.setVisibility(View.GONE);
        feedEndMessage.setVisibility(View.GONE);
    }

    public void loadFeed(String type) {
        // A cancelled task never reaches onPostExecute, so it cannot clear loading or hide
        // spinners that belong to the new task.
        if (feedTask != null) feedTask.cancel(true);
        feedTask = new FeedLoadTask();
        // Running on the thread-pool executor lets the load run alongside other AsyncTasks instead
        // of waiting on the default serial executor.
        feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
    }

    /**
     * Because this also sets loading, the next FeedLoadTask's onPreExecute sets skip to 0 instead
     * of adding 12.
     */
    public void setSkip(int skip) {
        loading = true;
        this.skip = skip;
    }

    public void hideFooterProgress() {
        footerProgressBar.setVisibility(View.INVISIBLE);
    }

    public void showEmptyState() {
        rootLayout.setBackgroundColor(getResources().getColor(com.paytm.pgsdk.R.color.white));
        noDataView.setVisibility(View.VISIBLE);
        emptyListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
        noDataMessage.setText(applicationLevel.getLabel(R.string.no_data_found, "no_data_found"));
        // This label decides the action later taken in onNoContentClick's fallback branch.
        noContentButton.setText((isFromCourse ? applicationLevel.getLabel(R.string.ask_your_doubts, "ask_your_doubts") : applicationLevel.getLabel(R.string.start_a_discussion, "start_a_discussion")));
        noContentButton.setVisibility(View.VISIBLE);
        if (isVideo)
            noContentButton.setVisibility(View.GONE);
        // The list stays visible in the empty state, while the login prompt and the no-connection
        // view hide it.
        recyclerListView.setVisibility(View.VISIBLE);
        feedEndMessage.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        userSession = UserSession.getInstance(getActivity());
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Course, sample, search and video arguments are read only when FEED_TYPE is present,
            // and FEED_TYPE replaces any feed type restored in onCreateView.
            if (bundle.containsKey("FEED_TYPE")) {
                feedType = bundle.getString("FEED_TYPE");
                if (bundle.containsKey("FROM_COURSE_TAB")) {
                    isCourseDownloaded = bundle.getBoolean("IS_DOWNLOADED");
                    isFromCourse = bundle.getBoolean("FROM_COURSE_TAB");
                    circleId = bundle.getString("CIRCLE_ID");
                    itemId = bundle.getString("ITEM_ID");
                    courseId = bundle.getString("COURSE_ID");
                    bundle.getString("DISCUSSION_TYPE");
                }
                if (bundle.containsKey("IS_SAMPLE"))
                    isSample = bundle.getBoolean("IS_SAMPLE");
                if (bundle.containsKey("SEARCH_QUERY")) {
                    isSearch = true;
                    searchString = bundle.getString("SEARCH_QUERY");
                    // A search starts from an empty list, so onUsersLoaded fetches results instead
                    // of reusing restored discussions.
                    discussions.clear();
                }
                if (bundle.containsKey("IS_VIDEO"))
                    isVideo = bundle.getBoolean("IS_VIDEO");
            }
        }
        adapter = new DiscussionAdapter(this, feedType, isFromCourse, circleId, courseId, itemId, isCourseDownloaded, isSample);
        recyclerListView.setAdapter(adapter);

        // Logged-out users in a course tab see the login prompt, and nothing is loaded.
        if (!userSession.isLoggedIn() && isFromCourse)
            showLoginPrompt();
        else
            loadUsers(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        applicationLevel = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Restores what onSaveInstanceState wrote. The restored discussions are given to the new
        // adapter later by onUsersLoaded.
        if (savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
            feedType = savedInstanceState.getString("type");
            discussions = (ArrayList<DiscussionEntity>) savedInstanceState.getSerializable("data");
        } else
            skip = 0;
        View v = inflater.inflate(R.layout.discussion_fragment, container, false);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        progressBar = v.findViewById(R.id.discussion_progress_bar);
        footerProgressBar = v.findViewById(R.id.discussion_footer_progress_bar);
        feedEndMessage = v.findViewById(R.id.feed_end_message);
        noDataMessage = v.findViewById(R.id.no_data_message);
        emptyListIcon = v.findViewById(R.id.empty_list_icon);
        noContentButton = v.findViewById(R.id.no_content_button);
        rootLayout = v.findViewById(R.id.root);
        noDataView = v.findViewById(R.id.no_data_view);
        recyclerListView = v.findViewById(R.id.discussion_vertical_list);
        recyclerListView.setVisibility(View.VISIBLE);
        recyclerListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // A swipe goes through loadUsers(true), so the blocked-users list is refreshed before
        // reloadFeed.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshFeed());

        noContentButton.setOnClickListener(v1 -> onNoContentClick(container, v1));

        return v;
    }

    @Override
    public void onDestroyView() {
        if (feedTask != null) feedTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears only the flag for this fragment's own feed type, so a flag set while the fragment
        // is paused triggers a reload on its next resume.
        if (feedType.equalsIgnoreCase("All")) allFeedStale = false;
        else courseFeedStale = false;
        pendingFeedId = "";
        pendingComments = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending comments take priority. The method returns before the stale flags are read, and
        // those flags stay set.
        if (!pendingFeedId.isEmpty() && pendingComments != null) {
            applyPendingComments();
            pendingFeedId = "";
            pendingComments = null;
            return;
        }
        if (feedType.equalsIgnoreCase("All")) {
            if (allFeedStale) reloadFeed();
        }
        if (!feedType.equalsIgnoreCase("All")) {
            if (courseFeedStale) reloadFeed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("type", feedType);
        outState.putInt("skip", skip);
        outState.putSerializable("data", discussions);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Lets a ViewPager tab reload a stale feed when it becomes visible, using the same rules
        // as onResume.
        if (isVisibleToUser && feedType.equalsIgnoreCase("All")) {
            if (allFeedStale) reloadFeed();
        }
        if (isVisibleToUser && !feedType.equalsIgnoreCase("All")) {
            if (courseFeedStale) reloadFeed();
        }
    }

    public class FeedLoadTask extends AsyncTask<String, Void, String> {
        String result = "";
        ArrayList<DiscussionEntity> page = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            if (AppUtils.isNetworkAvailable(activity)) {
                ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_STATUS);
                String requestUrl = "";
                Map<String, String> data = new HashMap();
                boolean isTokenRequired = true;
                // "All" uses the organization's activities when logged in; otherwise it uses the
                // public feed, sent without the auth token. Empty, Mine and Started use
                // userfeed/get, Commented and Tagged use their own endpoints, and any other type
                // gets an empty URL.
                if (params[0].equalsIgnoreCase("All")) {
                    if (userSession.isLoggedIn())
                        requestUrl = "activities/organization/" + applicationLevel.getOrgId();
                    else {
                        requestUrl = "organization/feeds/all";
                        isTokenRequired = false;
                    }
                } else {
                    if (!params[0].isEmpty() && !params[0].equalsIgnoreCase("Mine") && !params[0].equalsIgnoreCase("Started"))
                        if (params[0].equalsIgnoreCase("Commented"))
                            requestUrl = "commentedUserfeed/get";
                        else if (params[0].equalsIgnoreCase("Tagged"))
                            requestUrl = "taggedUserfeed/get";
                        else
                            requestUrl = "";
                    else
                        requestUrl = "userfeed/get";
                }
                // The page size matches the step of 12 used in onPreExecute.
                data.put("limit", "12");
                // Reads the skip value that onPreExecute has just set for this request.
                data.put("skip", skip + "");
                if (isSearch)
                    data.put("query", searchString);
                if (isFromCourse) {
                    data.put("courseId", courseId);
                    if (itemId != null && !itemId.isEmpty())
                        data.put("courseItemId", itemId);
                }
                try {
                    response = ApiClient.getWithFlag(requestUrl, data, isTokenRequired);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    result = "false";
                }
                // If the request threw, this checks the default response with its empty body.
                if (response.getBody().equals("Auth token do not match")) {
                    result = "Auth token do not match";
                    return "Auth token do not match";
                }
                // With any other status, result keeps its earlier value: "" or, after an
                // exception, "false". In onPostExecute, "" matches no case, so only the spinners
                // and flags are reset.
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject reader = new JSONObject(response.getBody());
                        JSONArray feedsArray = reader.getJSONArray("data");
                        // onPostExecute appends the page to discussions, which holds every page
                        // loaded, and hands the adapter only the new page.
                        for (int i = 0; i < feedsArray.length(); i++) {
                            page.add(AppUtils.parseDiscussion(feedsArray.getJSONObject(i)));
                        }
                        result = "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = "false";
                    }

                }
            } else
                result = "no_internet";
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The result can arrive after the fragment is detached, when its views and activity
            // are no longer usable.
            if (!isAdded() || requireActivity().isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            footerProgressBar.setVisibility(View.GONE);
            // Clearing loading makes the adapter's next paging load move skip on by 12. The static
            // isLoadingMore flag in the adapter is reset too.
            loading = false;
            DiscussionAdapter.isLoadingMore = false;
            switch (result) {
                case "true":
                    recyclerListView.setVisibility(View.VISIBLE);
                    // A search replaces the list with each response instead of appending pages.
                    if (isSearch) {
                        adapter.clearDiscussions();
                        discussions.clear();
                    }
                    discussions.addAll(page);
                    adapter.addDiscussions(page);
                    // The adapter's count, not the page size, decides between content and the
                    // empty state, so an empty later page keeps the earlier pages shown.
                    if (adapter.getItemCount() > 0)
                        showContent();
                    else
                        showEmptyState();
                    break;
                case "false":
                    break;
                case "no_internet":
                    showNoConnection();
                    break;
                case "Auth token do not match":
                    // Logs the user out and closes the host activity on a session mismatch.
                    cancel(true);
                    AppUtils.logout(activity);
                    getActivity().finish();
                    break;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Example: a fresh load has loading true, so skip becomes 0 and the request asks for
            // items 0–11. Later loads with loading false send skip 12, then 24.
            if (loading) {
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                skip += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
