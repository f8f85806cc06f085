/*
 * Shows the signed-in user's courses in a grid. A background task fetches them from the server
 * when online, after first uploading queued offline reports and sync data, or reads the cached
 * response when offline. The parsed list is copied into myBookList on the UI thread and handed to
 * CourseAdapter, which reports taps, downloads, archiving and folder picks back through the
 * CourseListener methods. Filters fetched through FilterRepository are shown in a bottom sheet,
 * then as chips, and are serialized into each load's query. onCreateView must bind the views and
 * the session before onActivityCreated builds the adapter and starts the first load.
 */
package analytics;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.customviews.ViewTooltip;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.models.LibraryFilterModel;
import com.galridex.reader.models.VerticalFilter;
import com.galridex.reader.onboarding.activities.CustomFieldsActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;

import adapters.FilterChipAdapter;
import adapters.CourseAdapter;

import cache.CourseCache;

import errors.ApiError;

import network.ApiClient;
import network.ApiResponse;

import utils.UserSession;
import utils.CourseDownloadTask;
import utils.FilterRepository;
import hk.ArgKeys;
import utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.CoursesHostFragment;

public class MyCoursesFragment extends Fragment implements CourseAdapter.CourseListener{
    /**
     * Set from outside this class. onResume checks needsRefreshOnResume and needsProgressRefresh
     * and resets each one to false before acting on it, so one request causes one reload or
     * refresh.
     */
    public static boolean needsRefreshOnResume, needsProgressRefresh, needsReloadAfterPurchase;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout parentContainer;
    private Button noContentButton, noContentButton2, noContentButton3;
    private RecyclerView coursesList, filtersList;
    private ProgressBar progressBar;
    private TextView noDataText, noDataText2, noDataText3;
    private AppCompatTextView coursesCountText, filtersButton;
    private LinearLayoutCompat emptyLayout;
    private LinearLayout separator, separator2;
    private ApplicationLevel app;
    /**
     * Set in onAttach only when the attached context is an Activity, so it stays null for any
     * other context.
     */
    public Activity activity;
    private Context ctx;
    private CourseAdapter courseAdapter;
    private UserSession session;
    /**
     * Null until FilterRepository returns data in loadFilters. After that it is kept, so later
     * taps reopen the sheet without fetching again. clearFilters, applyFilters and removeFilter
     * iterate it directly, so they expect the filters to have been fetched first.
     */
    private ArrayList<VerticalFilter> verticalFilters;

    /**
     * At most one instance of each task is tracked. Starting a new one cancels the previous one,
     * and a cancelled AsyncTask skips its onPostExecute.
     */
    private CourseLoadTask courseLoadTask;
    private ArchiveCourseTask archiveTask;
    private CourseDownloadTask downloadTask;
    private OpenCourseTask openTask;

    /**
     * Only the first load that reaches updateCourseCount decides whether the count text, the
     * filter button and the parent's search bar are revealed.
     */
    private Boolean firstLoad = Boolean.TRUE;
    /**
     * Changed only in place (clear, addAll, remove) on the UI thread. The same instance goes to
     * the adapter's constructor and to every setCourses call.
     */
    private final ArrayList<BookEntity> myBookList = new ArrayList<>();
    public String mdpType = "courses";

    private ImageView emptyIcon;
    /**
     * Read from the IS_EMBEDDED argument. When true, startCourseLoad and pull-to-refresh do
     * nothing, the count and filter views are hidden, and the empty state uses the no-results
     * layout.
     */
    boolean isEmbedded = false;
    /**
     * Set by searchCourses and kept afterwards. Every later load sends it as searchQuery while it
     * is non-empty.
     */
    private String searchQuery;

    /**
     * Filled in onActivityCreated from the comma-separated session value and passed to each
     * parseBookEntity call.
     */
    private List<String> excludeCourseIds = new ArrayList<>();

    /**
     * Remembers which book opened the folder picker, so onActivityResult can bind the chosen tree
     * to that book.
     */
    private String pendingBookId = "";
    private View tooltipView;
    /**
     * Raw string from the session. parseCourseResponse drops any course whose _id appears anywhere
     * within it.
     */
    private String archivedCourseIds;

    /**
     * Set before opening coupon redemption. onResume clears it and reloads only if the list is
     * still empty.
     */
    private boolean isReloadRequired = false;

    /**
     * Deselects every filter, so buildFilterQuery returns "{}" on the next load. It then hides the
     * chip row and reloads.
     */
    public void clearFilters() {
        // Clear all selected filters in verticalFilters list
        for (VerticalFilter filter : verticalFilters) {
            filter.setSelected(false);
        }

        // Hide the selected filters row
        filtersList.setVisibility(View.GONE);

        // Load courses without filters
        startCourseLoad();
    }

    /**
     * Rebuilds the chip row from the currently selected filters and reloads with them. The row is
     * hidden first and shown again only when at least one filter is selected.
     */
    public void applyFilters() {
        //get all selected filters

        filtersList.setVisibility(View.GONE);
        ArrayList<VerticalFilter> selectedFilters = new ArrayList<>();
        for (VerticalFilter filter : verticalFilters) {
            if (filter.isSelected()) {
                selectedFilters.add(filter);
            }
        }
        // With nothing selected the row keeps the GONE set above, and an empty chip adapter is
        // still attached below.
        if(selectedFilters.isEmpty()) {
        }
        else{
            filtersList.setVisibility(View.VISIBLE);

        }

        //add them in recycler view
        FilterChipAdapter filterAdapter = new FilterChipAdapter(this,selectedFilters);
        // A new horizontal layout manager and adapter are attached on every call, replacing the
        // previous chips.
        filtersList.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
        filtersList.setAdapter(filterAdapter);

        // Load courses with above applied filters
        startCourseLoad();
    }

    /**
     * Empties the list and the adapter and shows the list area instead of the no-results layout.
     * It does not start a load.
     */
    public void resetList() {
        emptyLayout.setVisibility(View.GONE);
        coursesList.setVisibility(View.VISIBLE);

        myBookList.clear();
        courseAdapter.setCourses(myBookList);
    }

    /**
     * The progress bar is hidden again by showFilterSheetIfAny on the cached and the success
     * paths, and by onError on failure.
     */
    private void loadFilters() {
        progressBar.setVisibility(View.VISIBLE);

        if (showFilterSheetIfAny()) return; // already loaded → open sheet

        FilterRepository.Companion.fetchFilters(new FilterRepository.LibraryCallback() {
            @Override
            public void onSuccess(LibraryFilterModel data) {
                // The cast requires the returned list to be an ArrayList. Storing it lets the next
                // tap skip the fetch.
                verticalFilters = (ArrayList<VerticalFilter>) data.getVerticalFilters();
                showFilterSheetIfAny();
            }

            @Override
            public void onError(ApiError error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the queryData JSON from the selected filters. With two selected filters whose ids are
     * A and B it returns {"galridex:resource.galridex:filter1":["A","B"]}. With none selected, or
     * with no filters loaded, it returns "{}". A JSONException makes it return "".
     */
    private String buildFilterQuery() {
        try {
            JSONObject queryObj = new JSONObject();

            // Process vertical filters
            JSONArray verticalFiltersArray = new JSONArray();

            if (verticalFilters != null && !verticalFilters.isEmpty()) {
                for (VerticalFilter filter : verticalFilters) {
                    if (filter.isSelected()) {
                        // Add the vertical filter ID
                        verticalFiltersArray.put(filter.getId().getGalridexResourceGalridexFilter1());
                    }
                }

                // Only add verticalFilters if we have selections
                if (verticalFiltersArray.length() >= 1) {
                    // The key is added only when at least one filter is selected, so an unfiltered
                    // load sends an empty object.
                    queryObj.put("galridex:resource.galridex:filter1", verticalFiltersArray);
                }
            }

            return queryObj.toString();

        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Hides the progress bar first in every case. It returns true only when a non-empty filter
     * list exists and the sheet was shown.
     */
    private boolean showFilterSheetIfAny() {
        progressBar.setVisibility(View.GONE);
        if (verticalFilters != null && verticalFilters.size() > 0) {
            FilterSheetFragment bottomSheet = FilterSheetFragment.newInstance(verticalFilters);

            // Shown through the child fragment manager, so the sheet belongs to this fragment.
            bottomSheet.show(getChildFragmentManager(), "tag_sheet_transaction_fragment");
            return true;
        }
        return false;
    }

    /**
     * Keeps the context and the application singleton for later calls, which run before or without
     * getActivity.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.ctx = ctx;
        app = ApplicationLevel.getInstance();
        if (ctx instanceof Activity) activity = (Activity) ctx;
    }
    /**
     * Runs after onCreateView, so session and coursesList already exist here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Below API 33 this asks for storage write. On 33 and above it asks only for notification
        // posting. Request code 1 is not handled in this class.
        String[] notPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notPermission = new String[] { Manifest.permission.POST_NOTIFICATIONS };
        }

        if (getActivity() != null && !AppUtils.hasPermissions(getActivity(), notPermission)) {
            ActivityCompat.requestPermissions(getActivity(), notPermission, 1);
        }

        if (getActivity() != null) {
            getActivity().setTitle(app.getLabel(R.string.mycourses, "mycourses"));
        }

        // Splits on commas with any surrounding whitespace, so "a , b,c" becomes [a, b, c].
        // Arrays.asList returns a fixed-size list.
        if (!session.getExcludedCourseIds().isEmpty()) {
            excludeCourseIds = Arrays.asList(session.getExcludedCourseIds().split("\\s*,\\s*"));
        }

        String id = app.getCurrentUserId();
        // archivedCourseIds stays null when there are no archived ids, which parseCourseResponse
        // treats as "no filtering".
        if (!session.getArchivedCourseIds(id).isEmpty()) archivedCourseIds = session.getArchivedCourseIds(id);

        // The fragment is the adapter's listener, and the adapter is given myBookList itself.
        courseAdapter = new CourseAdapter(this,ctx, myBookList);

        coursesList.setAdapter(courseAdapter);

        // Skips the fetch when the list already holds courses, which happens when the view is
        // rebuilt while the fragment instance survives.
        if (myBookList.size() == 0) startCourseLoad();
    }

    /**
     * Binds the views, sets the translated labels, picks the grid column count from resources,
     * hides the retry views, wires the click handlers and reads the embedded flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_courses_fragment, container, false);

        // --- Base components ---
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        parentContainer = view.findViewById(R.id.parent_container);
        filtersList  = view.findViewById(R.id.rv_selected_filters);
        coursesList  = view.findViewById(R.id.course_items_list);
        progressBar  = view.findViewById(R.id.course_progress_bar);
        noDataText   = view.findViewById(R.id.no_data_text);
        noContentButton = view.findViewById(R.id.no_content_button);
        emptyLayout = view.findViewById(R.id.ll_empty);
        coursesCountText = view.findViewById(R.id.txt_courses);
        noDataText2  = view.findViewById(R.id.no_data_text2);
        noContentButton2 = view.findViewById(R.id.no_content_button2);
        separator    = view.findViewById(R.id.seprator);
        emptyIcon    = view.findViewById(R.id.empty_list_icon);
        noDataText3  = view.findViewById(R.id.no_data_text3);
        noContentButton3 = view.findViewById(R.id.no_content_button3);
        separator2   = view.findViewById(R.id.seprator2);
        tooltipView  = view.findViewById(R.id.tooltip_view);
        filtersButton  = view.findViewById(R.id.txt_filters);

        AppCompatTextView txtTitle   = emptyLayout.findViewById(R.id.txt_no_result_title);
        AppCompatTextView txtMessage = emptyLayout.findViewById(R.id.txt_no_result_message);
        txtTitle.setText(app.getLabel(R.string.no_results_found, "no_results_found"));
        txtMessage.setText(app.getLabel(R.string.we_couldnt_find_what_youre_looking_for,
                "we_couldnt_find_what_youre_looking_for"));
        filtersButton.setText(app.getLabel(R.string.filters, "filters"));

        // Column count comes from an integer resource, so it can differ by screen configuration.
        coursesList.setLayoutManager(new GridLayoutManager(
                getActivity(),
                getResources().getInteger(R.integer.store_courses_columns_count_list)
        ));

        emptyIcon.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
        noContentButton.setVisibility(View.GONE);

        // Created here because onActivityCreated and every later handler read it.
        session = UserSession.getInstance(ctx);

        // --- Click listeners ---
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        noContentButton.setOnClickListener(this::onRetryClick);
        filtersButton.setOnClickListener(this::onFilterClick);
        noContentButton2.setOnClickListener(this::onOpenCourseWebClick);
        noContentButton3.setOnClickListener(this::onBrowseStoreClick);

        // showEmptyState reads this argument again itself instead of using the field.
        if (getArguments() != null) isEmbedded = getArguments().getBoolean(ArgKeys.IS_EMBEDDED, false);

        if (isEmbedded) {
            coursesCountText.setVisibility(View.GONE);
            filtersButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * In embedded mode startCourseLoad would do nothing, and nothing else would clear the spinner,
     * so it is stopped right away. Otherwise CourseLoadTask's onPostExecute stops it.
     */
    private void onRefresh() {
        if(isEmbedded){
            swipeRefreshLayout.setRefreshing(false);
        }
        else {
            startCourseLoad();
        }
    }

    /**
     * The same button serves two roles, and its current text decides which. With the try-again
     * label it reloads only when online, and does nothing when offline. With any other label,
     * which showEmptyState sets to the access-code text, it opens coupon redemption and flags a
     * reload for onResume.
     */
    private void onRetryClick(View v) {
        String btnText = noContentButton.getText().toString();
        if (btnText.equalsIgnoreCase(app.getLabel(R.string.try_again, "try_again"))) {
            if (AppUtils.isNetworkAvailable(ctx)) startCourseLoad();
        } else {
            isReloadRequired = true;
            Intent i = new Intent(activity, RedeemCouponActivity.class);
            startActivity(i);
        }
    }

    private void onFilterClick(View v) {
        loadFilters();
    }

    /**
     * Opens the configured defaultCourseURL in the web view. When the value is empty it switches
     * HomeActivity to its home tab, and does nothing under any other host.
     */
    private void onOpenCourseWebClick(View v) {
            String url = session.getConfigValue("defaultCourseURL");
            if (!url.isEmpty()) {
                Intent intent = AppUtils.getWebViewIntent(getActivity());
                intent.putExtra("COURSE_WEB_URL", url);
                startActivity(intent);
            } else {
                if (activity instanceof HomeActivity) ((HomeActivity) activity).setSelectedHomeTab();
            }
    }

    /**
     * Only has an effect when hosted by HomeActivity.
     */
    private void onBrowseStoreClick(View v) {
        if (activity instanceof HomeActivity) ((HomeActivity) activity).setSelectedCommunityTab();
    }

    // Item click: handle package navigation or opening flows
    @Override
    public void onCourseClick(BookEntity selectedBook) {
        // The profile and verification checks run before anything else. If one is unmet, the user
        // is sent to complete it and the tap is dropped.
        if (redirectIfIncomplete()) return;
        // Packages open their own screen before the platform and expiry checks, so those checks
        // never apply to a package.
        if (selectedBook.getCourseType().equalsIgnoreCase("package")) {
            // open package screen
            final Context con = ctx;
            Intent intent = new Intent(con, MyPackageCoursesActivity.class);
            intent.putExtra("PACKAGE_ID", selectedBook.getBookId());
            intent.putExtra("PACKAGE_TITLE", selectedBook.getTitle());
            con.startActivity(intent);
            return;
        }

        if (!selectedBook.isAvailableOnAndroid()) {
            Toast.makeText(ctx, app.getLabel(R.string.course_not_available_on_device_alert,
                    "course_not_available_on_device_alert"), Toast.LENGTH_SHORT).show();
            return;
        }

        String noInternetStr = app.getLabel(R.string.nointernet, "nointernet");

        // An expired course that is not sold only shows a toast. One that is sold offers a dialog
        // leading to its store page.
        if (selectedBook.isExpired()) { // Course has expired. Validity period needs to be extended.
            if (!selectedBook.isAvailableForMarket()) {
                Toast.makeText(ctx, app.getLabel(R.string.course_expired_msg,
                        "course_expired_msg"), Toast.LENGTH_SHORT).show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                    .setTitle(selectedBook.getTitle())
                    .setMessage(app.getLabel(R.string.course_validity_expired_msg,
                            "course_validity_expired_msg"))
                    .setCancelable(true)
                    .setNegativeButton(app.getLabel(us.zoom.core.R.string.cancel, "cancel"),
                            (dialog, id) -> onCancelDialog(dialog, id))
                    .setPositiveButton(app.getLabel(R.string.gotostore, "gotostore"),
                            (dialog, id) -> onGoToStoreConfirmed(selectedBook, dialog, id));

            builder.show();
            return;
        }

        // For sdcard courses a finished download opens offline. With a chosen folder, the download
        // starts when online. Otherwise the user is asked to pick a folder.
        if (selectedBook.getCourseType().equalsIgnoreCase("sdcard")) {
            if (courseAdapter.isCourseDownloaded(selectedBook.getBookId())) {
                openCourseToc(selectedBook, true);
                return;
            }  else if(courseAdapter.hasDownloadFolder(selectedBook.getBookId())) {

                if (AppUtils.isNetworkAvailable(ctx)) {
                    courseAdapter.downloadCourse(selectedBook);
                } else {
                    courseAdapter.showNoInternetMessage();
                }
                return;
            } else {
                courseAdapter.showSelectFolderMessage();
                return;
            }
        }

        // NON-SDCARD FLOW
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Only the latest tap opens a table of contents, because the cancelled task skips its
            // onPostExecute.
            if (openTask != null) {
                openTask.cancel(true);
            }

            openTask = new OpenCourseTask(selectedBook);
            openTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // Offline fallback looks for a saved table of contents at
        // <downloadPath>/<userId>/<bookId>/course_toc.json. For example, path "/x", user "u1" and
        // book "b7" give "/x/u1/b7/course_toc.json". If the file exists the course opens with
        // IS_DOWNLOADED false.
        String path = session.getDownloadPath("normal");
        if (path.length() > 0) {
            String tocPath = path + File.separator + app.getCurrentUserId() + File.separator +
                    selectedBook.getBookId() + File.separator + "course_toc.json";
            File file = new File(tocPath);
            if (file.exists()) {
                openCourseToc(selectedBook, false);
                return;
            }
        }
            // Reached when offline with no download path or no saved table of contents.
            showToast(noInternetStr);
    }

    @Override
    public void onEmptyAction(String bookId, int action) {

    }

    /**
     * Unlike startCourseLoad, this runs even when embedded. The query is kept for every later
     * load. execute() uses AsyncTask's serial executor.
     */
    public void searchCourses(String query) {

        emptyLayout.setVisibility(View.GONE);
        coursesList.setVisibility(View.VISIBLE);
        this.searchQuery = query;
        if (courseLoadTask != null) courseLoadTask.cancel(true);
        courseLoadTask = new CourseLoadTask();
        courseLoadTask.execute();
    }

    /**
     * Opens a course whose id was passed in the host activity's intent. It uses the same three
     * checks as redirectIfIncomplete but returns silently instead of redirecting. Setting the
     * extra to "" makes it open only once. Any exception is printed and ignored.
     */
    private void openPendingCourse() {
        if (!AppUtils.areCustomFieldsFilled(getActivity())) return;
        if (session.isFeatureEnabled("userMobileVerify") && !session.getUserFlag("phoneVerified")) return;
        if (session.isFeatureEnabled("userEmailVerify") && !session.getUserFlag("emailVerified")) return;

        try {
            if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("COURSE_ID"))) {
                courseAdapter.openCourse(getActivity().getIntent().getStringExtra("COURSE_ID"));
                getActivity().getIntent().putExtra("COURSE_ID", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: custom fields, then phone verification, then email verification. The
     * first unmet check starts its screen and returns true. It returns false only when all of them
     * pass.
     */
    private boolean redirectIfIncomplete() {
        if (!AppUtils.areCustomFieldsFilled(getActivity())) {
            Intent intent = new Intent(getActivity(), CustomFieldsActivity.class);
            intent.putExtra("IS_PART_OF_COURSES", true);
            startActivity(intent);
            return true;
        }
        if (session.isFeatureEnabled("userMobileVerify") && !session.getUserFlag("phoneVerified")) {
            Intent intent = new Intent(getActivity(), EmailPhoneLoginActivity.class);
            intent.putExtra("IS_VERIFY_PHONE", true);
            startActivity(intent);
            return true;
        }
        if (session.isFeatureEnabled("userEmailVerify") && !session.getUserFlag("emailVerified")) {
            Intent intent = new Intent(getActivity(), EmailPhoneLoginActivity.class);
            intent.putExtra("IS_VERIFY_EMAIL", true);
            startActivity(intent);
            return true;
        }
        return false;
    }


    /**
     * Opens the system document-tree picker with request code 42. The result arrives in
     * onActivityResult.
     */
    @Override
    public void onSelectDownloadFolder(BookEntity book) {
        pendingBookId = book.getBookId();

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 42);
    }

    /**
     * Any RESULT_OK result is handled as a folder pick as long as the adapter exists. The tree
     * URI's permission is persisted so access outlasts this process, and then the tree is bound to
     * the pending book.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && courseAdapter != null) {
            Uri treeUri = data.getData();

            ctx.grantUriPermission(
                    ctx.getPackageName(),
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );

            ctx.getContentResolver().takePersistableUriPermission(
                    treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            );

            courseAdapter.setDownloadFolder(treeUri, pendingBookId);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only one download task is tracked, so requesting another book cancels the one in progress.
     */
    @Override
    public void onDownloadRequested(String bookId, int position) {

        if(downloadTask != null) downloadTask.cancel(true);

        downloadTask = new CourseDownloadTask(ctx,bookId);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onArchiveRequested(String bookId, int position) {

        // Cancelling skips the earlier task's onPostExecute, so only the latest archive request
        // updates the list and the session.
        if (archiveTask != null) {
            archiveTask.cancel(true);
        }

        // onPostExecute removes the course from myBookList by its id, since the list may change
        // while the archive call is pending.
        archiveTask = new ArchiveCourseTask(position,bookId);
        archiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pushes any already loaded courses back to the adapter when the fragment becomes visible
     * again.
     */
    @Override
    public void onStart() {
            if(myBookList.size() > 0)
            {
                courseAdapter.setCourses(myBookList);
            }

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Three independent checks. The first two can each start a load in the same resume.
        if(isReloadRequired){
            isReloadRequired = false;
            if(myBookList.size() ==  0) {
                startCourseLoad();
            }
        }

        if (needsRefreshOnResume) {
            needsRefreshOnResume = false;
            startCourseLoad();
        }

        // Copies progress from the cached server response onto matching books by _id, using 0 when
        // progress is missing. For example, a cached entry {_id: "b1", progress: 40} sets book b1
        // to 40. Cached ids that are not in the list are ignored.
        if (needsProgressRefresh) {
            needsProgressRefresh = false;
            try {
                String userId = app.getCurrentUserId();
                String schoolCourses = CourseCache.readCourses(userId, activity);
                // Expects the same {"data":{"data":[...]}} shape that parseCourseResponse reads.
                JSONArray coursesArray = new JSONObject(schoolCourses).getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < coursesArray.length(); i++) {
                    String bookId = coursesArray.getJSONObject(i).getString("_id");
                    int serverProgress = coursesArray.getJSONObject(i).optInt("progress", 0);
                    for (BookEntity book : myBookList) {
                        if (book.getBookId().equals(bookId)) {
                            book.setCourseProgress(serverProgress);
                            break;
                        }
                    }
                }
                courseAdapter.setCourses(myBookList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when embedded. Otherwise it cancels any running load so only the newest result
     * reaches the UI.
     */
    private void startCourseLoad() {
        if(!isEmbedded) {
            if (courseLoadTask != null) courseLoadTask.cancel(true);
            courseLoadTask = new CourseLoadTask();

            courseLoadTask.execute();
        }
    }

    /**
     * Called from doInBackground of both tasks, so it blocks a worker thread. It refreshes an
     * empty auth token, uploads each offline report flagged IS_REPORT_UPDATED, then posts the
     * stored sync data. Exceptions are printed and not rethrown, so the caller always continues.
     */
    private void syncOfflineData() {
        if (app.getAuthToken().isEmpty()) {
            try { ApiClient.refreshAuthToken(); } catch (JSONException e) { e.printStackTrace(); }
        }
        JSONArray offlineData = session.getOfflineCourseReports();
        if (offlineData != null && offlineData.length() > 0) {
            try {
                for (int i = 0; i < offlineData.length(); i++) {
                    JSONObject obj = offlineData.getJSONObject(i);
                    if (obj.optBoolean("IS_REPORT_UPDATED", false)) {
                        AppUtils.saveCourseReport(obj.getJSONObject("report"), obj.getString("course_id"), session);
                    }
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }
        Map<String, String> params = new HashMap<>();
        String jsonStr = session.getOfflineSyncData();
        // Only object-form data is sent. An empty string or one starting with "[" is left stored
        // untouched.
        if (!jsonStr.isEmpty() && !jsonStr.startsWith("[")) {
            try {
                JSONObject data = new JSONObject(jsonStr);
                data = AppUtils.prepareOfflineSyncData(data);
                params.put("data", data.toString());
                ApiResponse apiResponse = ApiClient.post("courses/offline/sync", params);
                // Stored sync data is cleared only after an HTTP 200, so a failed upload is
                // retried on the next sync.
                if (apiResponse != null && apiResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    session.clearOfflineSyncData();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    // Loads the user's courses from the server, or from the offline cache when there is no connection
    public class CourseLoadTask extends AsyncTask<Void, String, String> {
        /**
         * Ends as "true", "false", "no_data" or the auth-mismatch text, and onPostExecute switches
         * on it.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reloaded on every run, so courses archived since the last load are filtered out. An
            // empty value is treated like null by parseCourseResponse.
            archivedCourseIds = session.getArchivedCourseIds(app.getCurrentUserId());
            noDataText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (AppUtils.isNetworkAvailable(ctx)) {
                syncOfflineData();

                String responseStr = "";
                // A default response, so the body and status checks below still have an object to
                // read when the request throws.
                ApiResponse apiRes = new ApiResponse(responseStr, AppUtils.DEFAULT_STATUS);
                Map<String, String> params = new HashMap<>();
                params.put("type", "courses");

                params.put("queryData", buildFilterQuery());
                params.put("categoryLevel", "1");
                params.put("isVerticalFilters", "false");

                // One request fetches up to 500 courses starting at offset 0.
                params.put("limit", "500");
                params.put("skip", "0");
                params.put("apiVersion", "5");
                if (!TextUtils.isEmpty(searchQuery)) params.put("searchQuery", searchQuery);

                try {
                    apiRes = ApiClient.getWithFlag("v1/users/circleData/get", params, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    status = "false";
                }

                responseStr = apiRes.getBody();
                // Returned at once as the status, so onPostExecute logs the user out.
                if (responseStr.equals("Auth token do not match")) {
                    status = responseStr; return responseStr;
                }
                if (apiRes.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    status = "false";
                } else {
                    parseCourseResponse(apiRes.getBody());
                    // parsedList is null when parsing threw before creating it. The check then
                    // falls back to the current list. For example, a malformed body with 5 courses
                    // already shown still reports "true" and caches that body.
                    if ((parsedList == null ? myBookList : parsedList).isEmpty()) {
                        // Clear params for new request
                        params.clear();
                        try {
                            String apiUrl = "organizations/" + app.getOrgId() + "/activeUsers/count";
                            ApiResponse response = ApiClient.getWithFlag(apiUrl, params,true);

                            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                JSONObject jsonResponse = new JSONObject(response.getBody());
                                activeUsersCount = jsonResponse.getInt("count");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        status = "no_data";
                    } else {
                        // Only non-empty responses are cached, so offline mode shows the last
                        // non-empty list.
                        CourseCache.saveCourses(app.getCurrentUserId(), activity, apiRes.getBody()); status = "true";
                    }
                }
            } else {
                // Offline path. An empty cache or an empty parse gives "no_data", and anything
                // else gives "true".
                String responseStr = CourseCache.readCourses(app.getCurrentUserId(), activity).trim();
                if (responseStr.isEmpty()) status = "no_data";
                else parseCourseResponse(responseStr);
                if ((parsedList == null ? myBookList : parsedList).isEmpty()) status = "no_data";
                else status = "true";
            }
            return status;
        }

        /**
         * Stays 0 unless the online load returned no courses and the count request succeeded.
         */
        int activeUsersCount = 0;

        /**
         * Filled on the background thread by parseCourseResponse and copied into myBookList on the
         * UI thread in onPostExecute. Null when no response was parsed.
         */
        ArrayList<BookEntity> parsedList;

        /**
         * The parsed list is copied before the isAdded check, so myBookList is updated even when
         * the fragment is detached.
         */
        @Override
        protected void onPostExecute(String status) {
            progressBar.setVisibility(View.GONE);
            if (parsedList != null) {
                myBookList.clear();
                myBookList.addAll(parsedList);
            }
            // The views are touched only while the fragment is attached.
            if (!isAdded()) return;
            swipeRefreshLayout.setRefreshing(false);
            switch (status) {
                case "true":
                    updateCourseCount();

                    coursesList.setVisibility(View.VISIBLE);
                    emptyIcon.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    noContentButton.setVisibility(View.GONE);
                    // Sets labels on views that stay hidden here, so they are ready when
                    // showEmptyState reveals them.
                    noContentButton2.setText(app.getLabel(R.string.gotostore, "gotostore"));
                    noDataText2.setText(app.getLabel(R.string.donthavecourse, "donthavecourse"));
                    noContentButton2.setVisibility(View.GONE);
                    noDataText2.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                    noContentButton3.setVisibility(View.GONE);
                    noDataText3.setVisibility(View.GONE);
                    separator2.setVisibility(View.GONE);
                    // A successful online load stamps the time. Offline loads leave the old stamp,
                    // so the elapsed days keep growing.
                    if (AppUtils.isNetworkAvailable(ctx)) session.updateLastOnlineTime();

                    String elapsedDays =  session.getLastOnlineTime();
                    if (!elapsedDays.isEmpty()) {
                        long prevExitTime = Long.parseLong(elapsedDays);
                        long exitTime = System.currentTimeMillis();
                        long difference = exitTime - prevExitTime;
                        // Truncates to whole days, so 47 hours counts as 1.
                        long diffDays = TimeUnit.MILLISECONDS.toDays(difference);

                        String dwo = session.getConfigValue("daysWithoutOnline");
                        // With daysWithoutOnline "30", more than 30 days since the stamp shows the
                        // forced warning and 26 to 30 days show the flexible one, because 30 - 5 =
                        // 25. An empty or "0" value turns both off. With a value of 3 the flexible
                        // threshold becomes -2, so any elapsed count from 0 to 3 shows the
                        // flexible warning.
                        int daysWoOnline = dwo.isEmpty() ? 0 : Integer.parseInt(dwo);
                        if (daysWoOnline == 0) break;
                        if (diffDays > daysWoOnline) {
                            showForcedLoginWarning(app.getLabel(R.string.days_without_login_forced_msg,
                                    "days_without_login_forced_msg"));
                            break;
                        }
                        daysWoOnline -= 5;
                        if (diffDays > daysWoOnline) {
                            showFlexibleLoginWarning(app.getLabel(R.string.days_without_login_flexible_msg,
                                    "days_without_login_flexible_msg"));
                        }
                    }
                    break;
                // Logs the user out and closes the host activity.
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.logout(activity);
                    if (getActivity() != null) getActivity().finish();
                    break;
                case "no_data":
                    // Reset to default background when no data
                    parentContainer.setBackground(null);
                    showEmptyState(activeUsersCount);
                    break;
                case "no_internet":
                    parentContainer.setBackground(null);
                    coursesList.setVisibility(View.GONE);
                    emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                    noDataText.setText(app.getLabel(R.string.no_internet_connection2, "no_internet_connection2"));
                    noContentButton.setText(app.getLabel(R.string.try_again, "try_again"));

                    emptyIcon.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.VISIBLE);
                    noContentButton.setVisibility(View.VISIBLE);

                    noContentButton2.setVisibility(View.GONE);
                    noDataText2.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);

                    noContentButton3.setVisibility(View.GONE);
                    noDataText3.setVisibility(View.GONE);
                    separator2.setVisibility(View.GONE);
                    break;
                // "false" and any unexpected status only show a toast and leave the shown list as
                // it was.
                default:
                    Toast.makeText(ctx, app.getLabel(R.string.somethingwentwrong,
                            "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        /**
         * Runs on the worker thread and builds a new list, leaving myBookList to onPostExecute.
         * Entries are skipped once the fragment has no activity. A JSONException mid-array keeps
         * the entries added so far.
         */
        private void parseCourseResponse(String responseStr) {
            try {
                JSONArray dataArray = new JSONObject(responseStr).getJSONObject("data").getJSONArray("data");

                    parsedList = new ArrayList<>();
                    // Without archived ids every entry is parsed.
                    if (archivedCourseIds == null || archivedCourseIds.isEmpty()) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            if(getActivity()==null) continue;
                             parsedList.add( AppUtils.parseBookEntity(session,dataArray.getJSONObject(i),excludeCourseIds));
                        }
                    } else {
                        for (int i = 0; i < dataArray.length(); i++) {
                            // A plain substring check on the raw archived-id string.
                            if (!archivedCourseIds.contains(dataArray.getJSONObject(i).getString("_id"))) {
                                if(getActivity()==null) continue;
                                parsedList.add(AppUtils.parseBookEntity(session,dataArray.getJSONObject(i),excludeCourseIds));
                            }
                        }
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelable, and OK only dismisses it, so the user can keep working.
     */
    private void showFlexibleLoginWarning(String msg) {
        new AlertDialog.Builder(ctx)
                .setTitle(app.getLabel(R.string.time_error_label, "time_error_label"))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(app.getLabel(us.zoom.core.R.string.ok, "ok"),
                        (dialog, id) -> onOkDialog(dialog, id))
                .show();
    }

    /**
     * Not cancelable. OK closes the host activity and opens the device home screen.
     */
    private void showForcedLoginWarning(String msg) {
        new AlertDialog.Builder(ctx)
                .setTitle(app.getLabel(R.string.time_error_label, "time_error_label"))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(app.getLabel(us.zoom.core.R.string.ok, "ok"),
                        (dialog, id) -> onExitToHomeConfirmed(dialog, id))
                .show();
    }

    /**
     * Embedded mode shows the search no-results layout. Otherwise it shows the no-data icon plus
     * store prompts when the user has store access or store courses are enabled. Package names
     * containing "exampleacademy" also get the access-code button, which onRetryClick turns into
     * coupon redemption, and a message built from activeUsersCount.
     */
    private void showEmptyState(int activeUsersCount) {
        if(getArguments()!=null && getArguments().getBoolean(ArgKeys.IS_EMBEDDED,false)){
            // Show the no-results layout
            emptyLayout.setVisibility(View.VISIBLE);
            coursesList.setVisibility(View.GONE);
        }
        else {
            coursesList.setVisibility(View.GONE);
            // Standard empty state
            emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
            emptyIcon.setVisibility(View.VISIBLE);


            if (session.hasStoreAccess() || session.isFeatureEnabled("storeCourses")) {
                noContentButton2.setText(app.getLabel(R.string.gotostore, "gotostore"));
                noDataText2.setText(app.getLabel(R.string.donthavecourse, "donthavecourse"));

                noContentButton2.setVisibility(View.VISIBLE);
                noDataText2.setVisibility(View.VISIBLE);
                String packageName = getResources().getString(R.string.packageName);

                if (packageName.contains("exampleacademy")) {
                    noDataText.setText(getResources().getString(R.string.no_course_message));
                    noContentButton.setText(app.getLabel(R.string.apply_access_code, "apply_access_code"));

                    noDataText.setVisibility(View.VISIBLE);
                    noContentButton.setVisibility(View.VISIBLE);
                    separator.setVisibility(View.VISIBLE);

                    // The active user count is formatted into the discussion message.
                    noDataText3.setText(getString(R.string.discuss_with_learners_msg, activeUsersCount));
                    noContentButton3.setVisibility(View.VISIBLE);
                    noDataText3.setVisibility(View.VISIBLE);
                    separator2.setVisibility(View.VISIBLE);
                } else {
                    // Default style
                    noDataText.setVisibility(View.GONE);
                    noContentButton.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                    noContentButton3.setVisibility(View.GONE);
                    noDataText3.setVisibility(View.GONE);
                    separator2.setVisibility(View.GONE);
                }
            } else {
                // No store access
                noContentButton2.setVisibility(View.GONE);
                noDataText2.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only the first call can reveal the count, the filter button and the parent's search bar, and
     * only if there are more than 10 courses. For example, 11 courses reveal them, while 10 leave
     * them hidden because firstLoad is already false on later calls. It requires the parent
     * fragment, when present, to be a CoursesHostFragment.
     */
    private void updateCourseCount() {
        if (firstLoad) {
            firstLoad = Boolean.FALSE;
            if (myBookList.size() > 10){
                coursesCountText.setVisibility(View.VISIBLE);
                filtersButton.setVisibility(View.VISIBLE);
                if(getParentFragment() != null){
                    ((CoursesHostFragment)getParentFragment()).searchContainer
                            .setVisibility(View.VISIBLE);
                    ((CoursesHostFragment)getParentFragment()).titleContainer.setVisibility(View.GONE);
                }
            }
        }
        coursesCountText.setText(
                app.getFormattedString(R.string.your_courses, "your_courses", myBookList.size())
        );
        courseAdapter.setCourses(myBookList);
        // Runs after the adapter has the courses, so a course id from the launch intent can be
        // found.
        openPendingCourse();
    }

    /**
     * selectedFilters still contains the removed chip, so a size of 1 or less means it was the
     * last one. For example, removing the only chip gives size 1 and the row is hidden.
     */
    public void removeFilter(VerticalFilter filter, ArrayList<VerticalFilter> selectedFilters) {
        // Mark filter as unselected
        for (VerticalFilter f : verticalFilters) {
            // Matches by id, since the chip may hold a different instance from the one in
            // verticalFilters.
            if (f.getId().equals(filter.getId())) {
                f.setSelected(false);
                break;
            }
        }

        // If no more selected filters, hide filtersList
        if (selectedFilters.size() <= 1) {
            filtersList.setVisibility(View.GONE);
        }

        // Reload courses with updated filters
        startCourseLoad();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The isDownloaded flag is true only for completed sdcard downloads. Both network-backed and
     * offline-cached opens pass false.
     */
    private void openCourseToc(BookEntity book, boolean isDownloaded) {
        Intent intent = new Intent(getActivity(), CourseTocActivity2.class);
        intent.putExtra("IS_DOWNLOADED", isDownloaded);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", book.isAllowOffLine());
        intent.putExtra("TITLE", book.getTitle());
        intent.putExtra("COURSE_ID", book.getBookId());
        intent.putExtra("COURSE_TYPE", book.getCourseType());
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("VALIDITY_TYPE", book.getValidityType());
        startActivity(intent);
    }

    /**
     * Anchored to tooltipView and hidden after 3000 ms or on tap. Skipped in embedded mode.
     */
    private void showUnarchiveTooltip() {
        if(isEmbedded) return;
        ViewTooltip
                .on(activity, tooltipView)
                .autoHide(true, 3000L)
                .color(getResources().getColor(R.color.textColorPrimary))
                .corner(30)
                .clickToHide(true)
                .position(ViewTooltip.TooltipPosition.BOTTOM)
                .text(app.getLabel(R.string.unarchive_course_tooltip_msg,"unarchive_course_tooltip_msg"))
                .show();
    }

    private static void onOkDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private static void onCancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Courses without a web URL id show a generic error instead of the store page.
     */
    private void onGoToStoreConfirmed(BookEntity selectedBook, DialogInterface dialog, int id) {
        dialog.dismiss();
        if (!selectedBook.getWebUrlId().isEmpty()) {
            Intent intent = AppUtils.getWebViewIntent(getActivity());
            intent.putExtra("COURSE_WEB_URL", selectedBook.getWebUrlId());
            startActivity(intent);
        } else {
            showToast(app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }

    /**
     * Finishes the host activity, then starts the launcher home screen in a new task.
     */
    private void onExitToHomeConfirmed(DialogInterface dialog, int id) {
            dialog.dismiss();
            if(getActivity() != null) getActivity().finish();
        
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
    }

    /**
     * Uploads pending offline data before opening the table of contents, so progress recorded
     * offline reaches the server first. It always reports "true", and opening is skipped when the
     * fragment is detached or its activity is finishing.
     */
    private class OpenCourseTask extends AsyncTask<Void, Void, String> {
        BookEntity book = null;

        public OpenCourseTask(BookEntity book) {
            this.book = book;
        }

        @Override
        protected String doInBackground(Void... voids) {
            syncOfflineData();
            return "true";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            if(!isAdded() || requireActivity().isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            openCourseToc(book, false);
        }
    }

    /**
     * Posts to courses/<id>/archive with no parameters. On success it records the id in the
     * session and removes the course from the shown list.
     */
    public class ArchiveCourseTask extends AsyncTask<Void, Void, String> {

        int position;
        String bookId;

        public ArchiveCourseTask(int position, String bookId) {
            this.position = position;
            this.bookId = bookId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String status = "false";
            if (AppUtils.isNetworkAvailable(ctx)) {
                ApiResponse apiRes;
                Map<String, String> params = new HashMap<>();

                try {
                    String endpoint = "courses/"+bookId+"/archive";
                    apiRes = ApiClient.post(endpoint,params);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    // A network failure reports "false", which shows the generic error toast.
                    return status;
                }
                String responseStr = apiRes.getBody();

                if (responseStr.equals("Auth token do not match")) {
                    status = responseStr; return responseStr;
                }

                if (apiRes.getStatusCode() != HttpURLConnection.HTTP_OK) status = "false";
                else                                         status = "true";
            } else {
                status = "no_internet";
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String status) {
            progressBar.setVisibility(View.GONE);
            if(!isAdded()) return;
            switch (status) {
                case "true":

                    try {
                        // Recorded locally, so later loads filter the course out through
                        // archivedCourseIds.
                        session.addArchivedCourse(app.getCurrentUserId(),bookId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Removal goes by id rather than the stored position, because the list may
                    // have changed since the request.
                    for (int i = 0; i < myBookList.size(); i++) {
                        if (myBookList.get(i).getBookId().equals(bookId)) {
                            myBookList.remove(i);
                            break;
                        }
                    }
                    courseAdapter.setCourses(myBookList);

                    // The empty state gets 0 because no active user count is fetched on this path.
                    if (myBookList.size() == 0) {
                        showEmptyState(0);
                    }

                    showToast(app.getLabel(R.string.archive_course_success_msg,"archive_course_success_msg"));

                    // Show unarchive course tooltip only first time
                    if(!session.isUnarchiveTooltipShown()) {
                        showUnarchiveTooltip();
                    }

                    session.setUnarchiveTooltipShown();


                    break;
                case "no_internet":
                    showToast(app.getLabel(R.string.nointernet, "nointernet"));
                    break;
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.logout(activity);
                    if (getActivity() != null) getActivity().finish();
                    break;

                case "false":
                    showToast(app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"));
                    break;
            }
        }
    }

}
