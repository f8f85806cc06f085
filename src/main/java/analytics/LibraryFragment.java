/*
 * Shows a grid of books for one of three lists, chosen by the tab title taken from the arguments.
 * "Recent" is read from the user session's stored recent books. "Downloaded" is read from a cached
 * JSON of downloaded books, filtered by the session's comma-separated id list. "All eBooks" is
 * fetched from the server in pages of 12, optionally narrowed by a search query, with a horizontal
 * strip of subject categories that switches the grid to one subject's books. Three AsyncTasks do
 * the loading; each fills the shared books list that is then handed to BookAdapter, and each is
 * cancelled and replaced when a newer load starts. onCreateView must bind the views before
 * onActivityCreated sets the adapter and starts loading. The empty and error states share one
 * icon, message and button, and the button's current label later decides what a click does.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.customviews.NpaLinearLayoutManager;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.SubjectCategoryEntity;

import adapter.BookAdapter;

import utils.AppUtils;
import utils.UserSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.CourseCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

/**
 * openBook overrides the BookAdapter.OnBookClickListener method, which is how the adapter's book
 * clicks reach this fragment and get routed to a reader activity.
 */
public class LibraryFragment extends Fragment implements BookAdapter.OnBookClickListener {

    /**
     * Static, so every instance shares the host of whichever fragment attached most recently;
     * intents, toasts, cache calls and logout all go through it.
     */
    public static Activity activity;
    /* ===== Background Tasks ===== */
    private BookListLoadTask bookListTask;
    /**
     * Each task reference is kept so that starting a new request of the same kind cancels the one
     * still running, and so that onDestroyView can cancel all of them.
     */
    private SubjectCategoryLoadTask subjectTask;
    private SubjectBooksLoadTask subjectBooksTask;

    /* ===== Views ===== */
    private RecyclerView bookGrid;
    private RecyclerView categoryList;

    private TextView noBookMessage;
    private TextView searchResultLabel;

    private ProgressBar bookProgressBar;
    private ProgressBar footerProgressBar;

    private LinearLayout searchResultContainer;

    private ImageView emptyIcon;
    private Button noContentButton;

    /* ===== Adapters / Store ===== */
    private BookAdapter bookAdapter;
    /**
     * Created only on the unfiltered "All eBooks" tab, or by resetLibrary, and null otherwise;
     * SubjectCategoryLoadTask checks for null before filling it.
     */
    private SubjectCategoryAdapter categoryAdapter;
    /**
     * Per-user session store that holds the downloaded-id string and the recent-books JSON read
     * throughout this class.
     */
    private UserSession bookStore;

    /* ===== Data ===== */
    private final ArrayList<BookEntity> books = new ArrayList<>();
    /**
     * Rebuilt by splitting the session's comma string whenever download state may have changed;
     * for example "a, b,c" gives [a, b, c]. toBookEntity reads it to choose "Remove" or
     * "Download", and the Downloaded parsers read it to filter books.
     */
    private List<String> downloadedBookIds = new ArrayList<>();

    /* ===== State ===== */
    public String tabTitle = "";
    /**
     * Set when a book is opened from the Recent tab, and kept across recreation through
     * onSaveInstanceState, so that onResume reloads the recent list after the reader closes.
     */
    private boolean refreshRecent = false;
    /**
     * Set just before the coupon screen is launched from the empty state; onResume consumes it and
     * reloads when the list is still empty.
     */
    private boolean awaitingAccessCode = false;
    /**
     * Sent as the searchQuery request parameter only when it is non-empty; a non-empty value also
     * shows the "showing results for" label and hides the category strip.
     */
    private String searchQuery = "";
    ApplicationLevel applicationLevel;
    /**
     * Written by loadBooks and read in BookListLoadTask.onPreExecute to decide whether to reload
     * from offset 0 or to advance to the next page.
     */
    private boolean loadingMore = false;
    private Context context;
    /**
     * The no-argument constructor binds to the looper of the thread that constructed the fragment;
     * the open*Book methods post recent-book saving through it.
     */
    Handler handler = new Handler();

    /**
     * Skip count for "All eBooks" paging. It is reset to 0 for a first page and grows by 12 for
     * each further page; onPostExecute appends rather than replaces whenever it is above 0.
     */
    private int pageOffset = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has bound every view field and after onAttach has set context,
        // both of which the steps below rely on.
        super.onActivityCreated(savedInstanceState);
        applicationLevel=ApplicationLevel.getInstance();
        if (savedInstanceState != null) {
            // Restores the pending Recent reload so that a book opened before recreation still
            // refreshes the list.
            refreshRecent = savedInstanceState.getBoolean("refresh_recent_books");
        }

        Bundle args = getArguments();
        if (args != null) {
            // The tab title selects the data source for every later load, so it must be set before
            // loadBooks runs below.
            tabTitle = args.getString("TAB_TITLE");
            // The drawer home's "My eBooks" and "My Assessments" name their list in SUB_TAB_TITLE
            // ("Recent", "Downloaded"; none: "All eBooks").
            if (args.containsKey("SUB_TAB_TITLE")) tabTitle = args.getString("SUB_TAB_TITLE", "").isEmpty() ? "All eBooks" : args.getString("SUB_TAB_TITLE");
            searchQuery = args.getString("SEARCH_QUERY");
        }

        bookStore = UserSession.getInstance(context);
        // Parsed before the adapter and the first load because each BookEntity built from here on
        // takes its download status from this list.
        downloadedBookIds = Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));

        // The adapter starts with an empty list; books reach it later through showBooks or
        // appendBooks.
        bookAdapter = new BookAdapter(getActivity(), new ArrayList<>(), this

                ,this);

        bookGrid.setAdapter(bookAdapter);

        // books is a field of the fragment, so it survives view recreation. A filled list is
        // handed to the new adapter and its spinner hidden; an empty one, or one holding only the
        // last of several "All eBooks" pages, triggers a fresh first-page load.
        if (books.size() == 0 || pageOffset > 0) {
            loadBooks(false);
        } else {
            bookAdapter.showBooks(books);
            bookProgressBar.setVisibility(View.GONE);
        }

        // The category strip belongs only to the unfiltered "All eBooks" tab; search results and
        // the other tabs hide it.
        if (tabTitle.equals("All eBooks") && searchQuery.isEmpty()) {
            categoryList.setVisibility(View.VISIBLE);
            categoryAdapter = new SubjectCategoryAdapter();
            categoryList.setLayoutManager(
                    new NpaLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            );
            categoryList.setAdapter(categoryAdapter);
            // The adapter was created on the line above and is still empty, so categories are
            // fetched every time this runs.
            if (categoryAdapter.categories.size() == 0) {
                loadSubjectCategories();
            }
        } else {
            categoryList.setVisibility(View.GONE);
        }

        AppUtils.initialize(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.library_book_category_fragment, container, false);
        bookGrid = rootView.findViewById(R.id.org_book_gridview);
        categoryList = rootView.findViewById(R.id.book_subject_category_list);
        noBookMessage = rootView.findViewById(R.id.library_no_book_message);
        emptyIcon = rootView.findViewById(R.id.empty_list_icon);
        noContentButton = rootView.findViewById(R.id.no_content_button);
        Button clearSearchButton = rootView.findViewById(R.id.clear_search_button);
        searchResultLabel = rootView.findViewById(R.id.search_result_label);
        searchResultContainer = rootView.findViewById(R.id.search_result_label_container);
        bookProgressBar = rootView.findViewById(R.id.book_progress_bar);
        footerProgressBar = rootView.findViewById(R.id.library_footer_progress_bar);

        // Grid layout
        int columnCount = getResources().getInteger(R.integer.assessment_catagory_columns);
        bookGrid.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

        // Hide empty views on initial load
        emptyIcon.setVisibility(View.GONE);
        noBookMessage.setVisibility(View.GONE);
        noContentButton.setVisibility(View.GONE);

        // Button clicks
        noContentButton.setOnClickListener(v -> handleNoContentClick(container, v));
        clearSearchButton.setOnClickListener(this::onClearSearchClick);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (bookListTask != null) bookListTask.cancel(true);
        if (subjectTask != null) subjectTask.cancel(true);
        if (subjectBooksTask != null) subjectBooksTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Handles return from the coupon screen or a reader, and static flags set elsewhere,
        // before the tab is shown again.
        super.onResume();

        // Set only by the empty-state access-code button; when the list is still empty, redemption
        // may have added books, so the first page is reloaded.
        if (awaitingAccessCode) {
            awaitingAccessCode = false;
            if (books.size() == 0) {
                bookAdapter.clear();
                // Resetting the offset makes the reload a first-page replace rather than an
                // append.
                pageOffset = 0;
                loadBooks(false);
                return;
            }
        }

        // refreshRecent is set when a book was opened from this tab, so the list is re-read
        // synchronously to move that book into the recent order.
        if (tabTitle.equals("Recent") && refreshRecent) {
            refreshRecent = false;
            downloadedBookIds = Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));
            books.clear();
            loadRecentBooks();
            // When the store holds nothing, the previous grid and empty-state views are left as
            // they are.
            if (books.size() > 0) {
                bookAdapter.showBooks(books);
                emptyIcon.setVisibility(View.GONE);
                noBookMessage.setVisibility(View.GONE);
                noContentButton.setVisibility(View.GONE);
            }

        } else if (tabTitle.equals("All eBooks") && books.size() > 0) {

            if (LibraryFlags.booksChanged || LibraryFlags.categoriesChanged) {

                downloadedBookIds = Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));

                // booksChanged takes precedence: when both flags are set, only the refresh runs
                // and categoriesChanged stays set for a later pass.
                if (LibraryFlags.booksChanged) {
                    bookAdapter.refresh();

                } else if (LibraryFlags.categoriesChanged) {
                    // The flag is consumed here, and the adapter gets the freshly split ids before
                    // refreshing, so download labels match the session.
                    LibraryFlags.categoriesChanged = false;
                    bookAdapter.updateBooks(downloadedBookIds);
                    bookAdapter.refresh();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending Recent reload is persisted; books and paging state are not saved in the
        // bundle.
        outState.putBoolean("refresh_recent_books", refreshRecent);
    }

    @Override
    public void onStart() {
        // Listening starts before the superclass call and stops in onStop, which pairs the
        // adapter's listener with the visible lifetime.
        bookAdapter.startListening();
        super.onStart();
    }

    @Override
    public void onStop() {
        bookAdapter.stopListening();
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The category strip and search label never apply to Downloaded or Recent, so they are
        // hidden on every visibility change of those tabs.
        if (tabTitle.equals("Downloaded") || tabTitle.equals("Recent")) {
            categoryList.setVisibility(View.GONE);
            searchResultContainer.setVisibility(View.GONE);
        }

        // downloadsChanged is consumed once the Downloaded tab is visible, so its list is rebuilt
        // only after the download set has changed.
        if (tabTitle.equals("Downloaded") && isVisibleToUser && LibraryFlags.downloadsChanged) {
            LibraryFlags.downloadsChanged = false;
            downloadedBookIds = Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));
            books.clear();
            loadBooks(false);

        } else if (isVisibleToUser && tabTitle.equals("Recent") && !refreshRecent) {
            refreshRecent = false;
            downloadedBookIds = Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));
            books.clear();
            loadRecentBooks();
            if (books.size() > 0) {
                bookAdapter.showBooks(books);
                emptyIcon.setVisibility(View.GONE);
                noBookMessage.setVisibility(View.GONE);
                noContentButton.setVisibility(View.GONE);
            }

        } else if (isVisibleToUser && tabTitle.equals("All eBooks") && books.size() > 0) {

            if (searchQuery != null && !searchQuery.isEmpty()) {
                searchResultContainer.setVisibility(View.VISIBLE);
            } else {
                searchResultContainer.setVisibility(View.GONE);
            }

            // The ids are re-split on every show of this tab, even when neither flag below is set.
            downloadedBookIds = Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));

            if (LibraryFlags.booksChanged || LibraryFlags.categoriesChanged) {

                if (LibraryFlags.booksChanged) {
                    bookAdapter.refresh();

                } else if (LibraryFlags.categoriesChanged) {
                    LibraryFlags.categoriesChanged = false;
                    bookAdapter.updateBooks(downloadedBookIds);
                    bookAdapter.refresh();
                }
            }
        }
    }

    /**
     * Rebuilds books from the session's recent list, in which each entry wraps the book object
     * under "book_json". It is called both on the main thread and from
     * BookListLoadTask.doInBackground. If reading the store throws, the JSON stays empty and books
     * ends empty; a malformed entry stops the loop, and the books parsed before it stay in the
     * list.
     */
    private void loadRecentBooks() {
        String recentBooksJson = "";

        try {
            recentBooksJson = bookStore.getRecentBooks();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        books.clear();

        if (recentBooksJson.length() > 0) {
            try {
                JSONArray recentBooksArray = new JSONArray(recentBooksJson);
                for (int i = 0; i < recentBooksArray.length(); i++) {
                    JSONObject bookWrapper = recentBooksArray.getJSONObject(i);
                    JSONObject bookObject = bookWrapper.getJSONObject("book_json");
                    books.add(toBookEntity(bookObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Handles clicks on the empty-state button, depending on its current label */
    private void handleNoContentClick(ViewGroup container, View view) {
        String buttonText = noContentButton.getText().toString();

        if (buttonText.equalsIgnoreCase(
                applicationLevel.getLabel(R.string.try_again, "try_again"))) {

            // Offline, the click does nothing and the no-connection state stays visible.
            if (AppUtils.isNetworkAvailable(context)) {
                loadBooks(false);
                loadSubjectCategories();
            }

        } else if (buttonText.equalsIgnoreCase(
                applicationLevel.getLabel(R.string.apply_access_code, "apply_access_code"))) {

            // Set before the activity starts so that onResume, which runs on return, knows to
            // reload.
            awaitingAccessCode = true;
            startActivity(new Intent(activity, RedeemCouponActivity.class));

        } else if (buttonText.equalsIgnoreCase(
                getString(R.string.back_to_library))) {

            resetLibrary();

        } else if (buttonText.equalsIgnoreCase(
                getString(R.string.gotostore))) {

            // Nothing to do for the store button
            return;

        } else if (buttonText.equalsIgnoreCase("START READING NOW")
                || buttonText.equalsIgnoreCase(
                getString(R.string.download_now))) {

            if (container != null) {
                ViewPager viewPager =
                        container.findViewById(R.id.organizationLibraryViewPager);

                // The page switch happens only when the pager has exactly three pages; index 2 is
                // its last page.
                if (viewPager != null
                        && viewPager.getAdapter().getCount() == 3) {
                    viewPager.setCurrentItem(2);
                }
            }
        }
    }

    // Clears the search and reloads the library
    private void onClearSearchClick(View view) {
        resetLibrary();
    }

    /**
     * Stores the book's raw JSON with the current time as a recent entry; a book with an empty
     * JSON string is not recorded.
     */
    private void recordBookAccess(final BookEntity book) {
        if (book.getBookJsonObject().length() > 0) {
            try {
                bookStore.saveRecentBook(
                        new JSONObject(book.getBookJsonObject()),
                        book.getBookIdExist(),
                        System.currentTimeMillis()
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetch subject categories from backend
     */
    private void loadSubjectCategories() {
        // Offline, the strip is hidden rather than left showing stale or empty chips.
        if (AppUtils.isNetworkAvailable(context)) {
            if (subjectTask != null) {
                subjectTask.cancel(true);
            }
            subjectTask = new SubjectCategoryLoadTask();
            // The thread-pool executor lets this request run alongside BookListLoadTask, which
            // uses execute() and so the serial executor. The string argument is not read by
            // doInBackground.
            subjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            categoryList.setVisibility(View.GONE);
        }
    }

    /**
     * Load books belonging to a subject
     */
    private void loadSubjectBooks(String subjectTitle) {
        // Cancelling first means that quickly switching between chips lets only the latest
        // subject's result reach the grid.
        if (subjectBooksTask != null) subjectBooksTask.cancel(true);
        subjectBooksTask = new SubjectBooksLoadTask();
        subjectBooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subjectTitle);
    }

    /**
     * Reads a bare JSON array of book objects. A bad element ends the loop, and the books parsed
     * before it stay in the list.
     */
    private void parseBookArray(String bookJson) {
        try {
            JSONArray bookArray = new JSONArray(bookJson);
            books.clear();
            for (int i = 0; i < bookArray.length(); i++) {
                JSONObject bookObj = bookArray.getJSONObject(i);
                books.add(toBookEntity(bookObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse locally downloaded books JSON
     */
    private void parseDownloadedBooks(String responseJson) {
        // Reads the cached object form {"data": [...]}. Books whose id is no longer in
        // downloadedBookIds are skipped and also removed from the adapter, so a book deleted since
        // caching drops out of the grid.
        try {
            JSONObject response = new JSONObject(responseJson);
            JSONArray dataArray = response.getJSONArray("data");
            books.clear();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject bookObj = dataArray.getJSONObject(i);
                BookEntity book = toBookEntity(bookObj);

                if (downloadedBookIds.contains(book.getBookIdExist())) {
                    books.add(book);
                } else {
                    bookAdapter.removeBook(book.getBookIdExist());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse backend circle books
     */
    private void parseCircleBooks(String rawResponse) {
        // The server nests the list as data.data. Unlike the other parsers, any parse error
        // empties books entirely, so onPostExecute turns a malformed page into the no_data state.
        try {
            JSONObject responseObj = new JSONObject(rawResponse);
            JSONArray dataArray =
                    responseObj.getJSONObject("data").getJSONArray("data");

            books.clear();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject bookObj = dataArray.getJSONObject(i);
                books.add(toBookEntity(bookObj));
            }
        } catch (JSONException e) {
            books.clear();
            e.printStackTrace();
        }
    }

    /**
     * Parse subject-specific books
     */
    private void parseSubjectBooks(String rawResponse) {
        try {
            JSONObject responseObj = new JSONObject(rawResponse);
            JSONArray dataArray = responseObj.getJSONArray("data");
            books.clear();

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject bookObj = dataArray.getJSONObject(i);
                books.add(toBookEntity(bookObj));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reset library view to default state
     */
    private void resetLibrary() {
        // Clearing searchQuery before loadBooks makes the request unfiltered, and onPostExecute
        // then shows the category strip again.
        searchQuery = "";
        searchResultContainer.setVisibility(View.GONE);

        downloadedBookIds =
                Arrays.asList(bookStore.getDownloadedBookIds().split("\\s*,\\s*"));

        books.clear();
        loadBooks(false);

        // A new adapter is made when none exists or when the current one already holds categories;
        // an existing empty one is reused. Either way loadSubjectCategories refills it.
        if (categoryAdapter == null || categoryAdapter.categories.size() != 0) {
            categoryAdapter = new SubjectCategoryAdapter();
            categoryList.setLayoutManager(
                    new NpaLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            );
            categoryList.setAdapter(categoryAdapter);
        }
        loadSubjectCategories();
    }

    /**
     * Collect books based on subject cache
     */
    private String collectSubjectBooks(String rawResponse) {
        // Handles the array form of the downloaded cache, whose elements carry a subject name
        // under _id.subject. For each subject it reads that subject's cached books and keeps those
        // whose id is downloaded. It then saves the kept books back as {"data": [...]}, so the
        // next load finds an object and takes the parseDownloadedBooks path. It returns the kept
        // books as a bare array for parseBookArray.
        JSONObject responseObj = new JSONObject();
        JSONArray filteredArray = new JSONArray();

        try {
            JSONArray subjectArray = new JSONArray(rawResponse);

            for (int i = 0; i < subjectArray.length(); i++) {
                // A malformed subject entry or cached page skips only that subject; the rest are
                // still collected.
                try {
                    JSONObject subjectWrapper = subjectArray.getJSONObject(i)
                            .getJSONObject("_id");
                    String subjectName =
                            subjectWrapper.getString("subject");

                    String cachedResponse =
                            CourseCache.getSubjectBooks(
                                    ApplicationLevel.getInstance().getCurrentUserId(),
                                    activity,
                                    subjectName
                            );

                    // A subject with nothing cached contributes no books.
                    if (!cachedResponse.equals("")) {
                        JSONArray booksArray =
                                new JSONObject(cachedResponse).getJSONArray("data");

                        for (int j = 0; j < booksArray.length(); j++) {
                            JSONObject bookObj = booksArray.getJSONObject(j);
                            String bookId =
                                    bookObj.getJSONObject("galridex:resource")
                                            .getString("id");

                            // A downloaded book listed under two subjects is put in the result
                            // twice.
                            if (downloadedBookIds.contains(bookId)) {
                                filteredArray.put(bookObj);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

            responseObj.put("data", filteredArray);
            CourseCache.saveDownloadedBooks(
                    applicationLevel.getCurrentUserId(),
                    activity,
                    responseObj.toString()
            );

        } catch (JSONException ignored) {
        }

        return filteredArray.toString();
    }

    /**
     * Builds a BookEntity from a server book object and throws JSONException when
     * "galridex:resource", its "galridex:authors" object, the resource "id" or the top-level "_id"
     * is missing. A missing "galridex:format" defaults the type to "reflow", which openBook treats
     * like any type other than fixed or pdf. The thumbnail URL is the host URL plus
     * "books/<id>/cover".
     */
    private BookEntity toBookEntity(JSONObject bookJson) throws JSONException {
        BookEntity book = new BookEntity();
        book.setBookJsonObject(bookJson.toString());

        String bookId =
                bookJson.getJSONObject("galridex:resource").getString("id");

        book.setBookIdExist(bookId);

        String bookType =
                bookJson.getJSONObject("galridex:resource").has("galridex:format")
                        ? bookJson.getJSONObject("galridex:resource").optString("galridex:format")
                        : "reflow";

        book.setBookType(bookType);

        String authors = "";
        if (bookJson.getJSONObject("galridex:resource")
                .getJSONObject("galridex:authors")
                .has("galridex:author")) {

            // The author field may be a single string or an array; a single string is wrapped in
            // an array so both shapes join the same way.
            JSONArray authorArray;
            if (bookJson.getJSONObject("galridex:resource")
                    .getJSONObject("galridex:authors")
                    .get("galridex:author") instanceof JSONArray) {

                authorArray = bookJson.getJSONObject("galridex:resource")
                        .getJSONObject("galridex:authors")
                        .getJSONArray("galridex:author");

            } else {
                authorArray = new JSONArray();
                authorArray.put(bookJson.getJSONObject("galridex:resource")
                        .getJSONObject("galridex:authors")
                        .getString("galridex:author"));
            }

            // Each name is prefixed with a comma and the leading one is then dropped; for example
            // ["A","B"] gives ",A,B" and then "A,B".
            for (int i = 0; i < authorArray.length(); i++) {
                authors += "," + authorArray.getString(i);
            }
            if (!authors.isEmpty()) authors = authors.substring(1);
        }

        book.setAuthor(authors);
        book.setBookId(bookJson.getString("_id"));
        // The status is the label the adapter shows for the book's action, decided by whether its
        // id is in the downloaded list at build time.
        book.setDonloadStatus(
                downloadedBookIds.contains(bookId) ? "Remove" : "Download"
        );

        book.setThumbnailUrl(
                ApplicationLevel.getInstance().getHostUrl() + "books/"
                        + bookId + "/cover"
        );

        book.setTitle(
                bookJson.getJSONObject("galridex:resource")
                        .optString("galridex:title", "")
        );

        return book;
    }

    public void loadBooks(boolean isPagination) {
        // Must be set before execute(), because onPreExecute reads it to choose between offset 0
        // and the next page.
        loadingMore = isPagination;
        if (bookListTask != null) {
            bookListTask.cancel(true);
        }
        bookListTask = new BookListLoadTask();
        // execute() uses the serial executor, so this task never runs at the same time as another
        // task started with execute().
        bookListTask.execute();
    }

    @Override
    public void openBook(BookEntity book) {
        if (book.getBookType().equalsIgnoreCase("fixed")) {
            if (bookAdapter.isDownloaded(book.getBookIdExist())) {
                openFixedBook(book, true);
            }
        } else if (book.getBookType().equalsIgnoreCase("pdf")) {
            if (bookAdapter.isDownloaded(book.getBookIdExist())) {
                openPdfBook(book);
            }
        } else {
            if (bookAdapter.isDownloaded(book.getBookIdExist())) {
                openReflowBook(book, true);
            } else if (AppUtils.isNetworkAvailable(activity)) {
                openReflowBook(book, false);
            } else {
                AppUtils.showAlert(
                        activity,
                        getString(R.string.error),
                        "No internet connection.This book is not yet downloaded. Please connect to internet to read the book."
                );
            }
        }
    }

    public void openReflowBook(final BookEntity book, boolean isDownloaded) {
        // The recent entry is saved in a posted Runnable, so the write runs on the handler's
        // looper after this method has started the reader.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (book.getBookJsonObject().length() > 0) {
                    try {
                        bookStore.saveRecentBook(new JSONObject(book.getBookJsonObject()), book.getBookIdExist(), System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Opening from Recent flags a reload so that onResume moves this book to its new place in
        // the list.
        if(tabTitle.equals("Recent")){
            refreshRecent=true;
        }
        Intent readerIntent = new Intent(activity, ReflowReaderActivity.class);
        readerIntent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
        readerIntent.putExtra("BOOK_TITLE", book.getTitle());
        // Tells the reader whether to use the local copy or load the book online.
        readerIntent.putExtra("BOOK_DOWNLOAD_FLAG", isDownloaded);
        readerIntent.putExtra("IS_SAMPLE", false);
        readerIntent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        startActivity(readerIntent);
    }

    public void openFixedBook(final BookEntity book, boolean isDownloaded) {
        // The same sequence as openReflowBook, but it launches the fixed-format reader.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (book.getBookJsonObject().length() > 0) {
                    try {
                        bookStore.saveRecentBook(new JSONObject(book.getBookJsonObject()), book.getBookIdExist(), System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        if(tabTitle.equals("Recent")){
            refreshRecent=true;
        }
        Intent readerIntent = new Intent(activity, FixedFormatReaderActivity.class);
        readerIntent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
        readerIntent.putExtra("BOOK_TITLE", book.getTitle());
        readerIntent.putExtra("BOOK_DOWNLOAD_FLAG", isDownloaded);
        readerIntent.putExtra("IS_SAMPLE", false);
        readerIntent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        startActivity(readerIntent);
    }

    public void openPdfBook(final BookEntity book) {
        // Always opened as downloaded, because openBook calls this only when the adapter reports
        // the book as downloaded.
        handler.post(() -> recordBookAccess(book));
        if(tabTitle.equals("Recent")){
            refreshRecent=true;
        }
        Intent readerIntent = new Intent(activity, MainPdfReaderActivity.class);
        readerIntent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
        readerIntent.putExtra("BOOK_TITLE", book.getTitle());
        readerIntent.putExtra("BOOK_DOWNLOAD_FLAG", true);
        readerIntent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
        startActivity(readerIntent);
    }

    public void showEmptyState() {
        // Shows the empty-state views without changing their icon, text or button label.
        emptyIcon.setVisibility(View.VISIBLE);
        noBookMessage.setVisibility(View.VISIBLE);
        noContentButton.setVisibility(View.VISIBLE);
    }

    public int getPageOffset() {
        return pageOffset;
    }

    /* ===================== INNER CLASSES ===================== */
    private class SubjectCategoryAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<SubjectCategoryEntity> categories = new ArrayList<>();

        public void setCategories(ArrayList<SubjectCategoryEntity> list) {
            // The list reference is replaced rather than copied, so the task's returned list
            // becomes the adapter's data.
            this.categories = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            SubjectCategoryEntity category = categories.get(position);

            vh.titleView.setText(category.getTitle());

            // The background is the only thing that marks the selected chip; the layout has no
            // separate indicator.
            if (!category.isSelected()) {
                vh.titleView.setBackgroundResource(
                        R.drawable.bg_rounded_left_right_gray
                );
            } else {
                vh.titleView.setBackgroundResource(
                        R.drawable.bg_rounded_left_right
                );
            }

            vh.titleView.setOnClickListener(v -> {
                // Tapping the chip that is already selected does nothing, so the current list is
                // not reloaded.
                if (categories.get(position).isSelected()) return;

                for (SubjectCategoryEntity c : categories) {
                    c.setSelected(false);
                }
                categories.get(position).setSelected(true);

                // The old list and offset are cleared before loading, so a following "All eBooks"
                // load starts from page one.
                books.clear();
                bookAdapter.clear();
                pageOffset = 0;

                if (categories.get(position).getTitle().equals("All eBooks")) {
                    loadBooks(false);
                } else {
                    loadSubjectBooks(categories.get(position).getTitle());
                }
                // Every chip is rebound because the old selection's background must change as
                // well.
                notifyDataSetChanged();
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {

            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(
                                    R.layout.store_category_tags_view,
                                    parent,
                                    false
                            );
            return new CategoryViewHolder(view);
        }

        private class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                titleView =
                        itemView.findViewById(
                                R.id.store_category_tag_text
                        );
            }
        }
    }

    /**
     * Task for loading the books of the current tab, optionally filtered by search
     */
    private class BookListLoadTask
            extends AsyncTask<Void, Void, String> {

        /**
         * Kept as a field because onPostExecute reads this.result rather than its parameter, and
         * may first change it to "no_data" after parsing.
         */
        String result = "";
        /**
         * Non-null only when the "All eBooks" request returned 200; parsing is left to the UI
         * thread.
         */
        String circleBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paging applies only to "All eBooks". A first load resets to 0 with the full-screen
            // spinner; a further page adds 12 and shows the footer spinner, so three loads give
            // offsets 0, 12 and 24.
            if (tabTitle.equalsIgnoreCase("All eBooks")) {
                if (!loadingMore) {
                    pageOffset = 0;
                    bookProgressBar.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                } else {
                    pageOffset = pageOffset + 12;
                    bookProgressBar.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                bookProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            if (tabTitle.equals("Recent")) {

                loadRecentBooks();

                if (books.size() <= 0) {
                    result = "no_data";
                } else {
                    result = "true";
                }

            } else if (tabTitle.equals("Downloaded")) {

                // The downloaded cache is held in one of two shapes: a bare array of subject
                // entries, or an object with a "data" list.
                result =
                        CourseCache.getDownloadedBooks(
                                applicationLevel.getCurrentUserId(),
                                activity
                        ).trim();

                if (result.isEmpty()) {
                    result = "no_data";
                } else if (result.startsWith("[")) {
                    parseBookArray(
                            collectSubjectBooks(result)
                    );
                } else {
                    parseDownloadedBooks(result);
                }

                // However the books were parsed, an empty list becomes "no_data" so the Downloaded
                // empty state is shown.
                if (books.size() <= 0) {
                    result = "no_data";
                } else {
                    result = "true";
                }

            } else if (tabTitle.equals("All eBooks")
                    && AppUtils.isNetworkAvailable(context)) {

                // If the request throws, this default response, with an empty body and
                // AppUtils.DEFAULT_STATUS, is what gets examined.
                ApiResponse apiResponse =
                        new ApiResponse("", AppUtils.DEFAULT_STATUS);

                Map<String, String> params = new HashMap<>();
                params.put("type", "books");
                params.put("queryData", new JSONObject().toString());
                params.put("categoryLevel", "1");
                params.put("isVerticalFilters", "false");
                // The limit of 12 matches the step that onPreExecute adds to pageOffset, so
                // consecutive pages do not overlap or skip items.
                params.put("limit", "12");
                params.put("skip", pageOffset + "");

                if (searchQuery != null && searchQuery.length() > 0) {
                    params.put("searchQuery", searchQuery);
                }

                try {
                    apiResponse = ApiClient.getWithFlag(
                            "v1/users/circleData/get",
                            params,
                            true
                    );
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The body is checked before the status, so a session mismatch forces logout
                // whatever status came back.
                if (apiResponse.getBody().equals("Auth token do not match")) {
                    result = "Auth token do not match";
                } else if (apiResponse.getStatusCode() == 200) {

                    // Parsed into books on the UI thread in onPostExecute.
                    circleBody = apiResponse.getBody();
                    result = "true";
                } else {
                    result = "false";
                }

            } else {
                result = "no_internet";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both spinners are hidden first, because either one may have been shown, depending on
            // whether this was a page load.
            bookProgressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);

            if (circleBody != null) {
                // A successful request that yields no books is downgraded to "no_data".
                parseCircleBooks(circleBody);
                if (books.size() <= 0) this.result = "no_data";
            }

            if (this.result.equals("Auth token do not match")) {

                // On a token mismatch, the session is logged out and the host activity finished
                // instead of showing any list.
                cancel(true);
                AppUtils.logout(activity);
                getActivity().finish();

            } else if (this.result.equals("true")) {

                // Pages after the first are added to the existing grid; every other load replaces
                // it.
                if (tabTitle.equals("All eBooks")
                        && pageOffset > 0) {
                    bookAdapter.appendBooks(books);
                } else {
                    bookAdapter.showBooks(books);
                }

                emptyIcon.setVisibility(View.GONE);
                noBookMessage.setVisibility(View.GONE);
                noContentButton.setVisibility(View.GONE);

                if (searchQuery != null
                        && searchQuery.length() > 0) {
                    searchResultContainer
                            .setVisibility(View.VISIBLE);
                    searchResultLabel.setText(
                            "showing results for \""
                                    + searchQuery + "\""
                    );
                } else {
                    searchResultContainer
                            .setVisibility(View.GONE);
                    if (tabTitle.equals("All eBooks")) {
                        categoryList.setVisibility(View.VISIBLE);
                    }
                }

            } else if (this.result.equals("no_data")) {

                if (tabTitle.equals("Recent")) {
                    emptyIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_recent_large
                            )
                    );
                    noBookMessage.setText(
                            getResources().getString(
                                    R.string.no_book_message2
                            )
                    );
                    noContentButton.setText(
                            applicationLevel.getLabel(
                                    R.string.apply_access_code,
                                    "apply_access_code"
                            )
                    );

                } else if (tabTitle.equals("Downloaded")) {
                    emptyIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_download_large
                            )
                    );
                    noBookMessage.setText(
                            getString(R.string.no_data_message)
                    );
                    noContentButton.setText(
                            getString(R.string.download_now)
                    );

                } else if (tabTitle.equals("All eBooks")) {

                    if (searchQuery != null
                            && searchQuery.length() > 0) {

                        noBookMessage.setText(
                                applicationLevel.getFormattedString(
                                        R.string.no_result_found,
                                        "no_result_found",
                                        searchQuery
                                )
                        );
                        noContentButton.setText(
                                getString(
                                        R.string.back_to_library
                                )
                        );

                    } else {
                        noBookMessage.setText(
                                getResources().getString(
                                        R.string.no_book_message
                                )
                        );
                        noContentButton.setText(
                                getString(R.string.gotostore)
                        );
                    }

                    emptyIcon.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_no_data_large
                            )
                    );
                }

                emptyIcon.setVisibility(View.VISIBLE);
                noBookMessage.setVisibility(View.VISIBLE);
                noContentButton.setVisibility(View.VISIBLE);

                // On an empty "All eBooks" result, the strip and search label are hidden so that
                // only the empty state is visible.
                if (tabTitle.equals("All eBooks")) {
                    categoryList.setVisibility(View.GONE);
                    searchResultContainer
                            .setVisibility(View.GONE);
                }

            } else if (this.result.equals("no_internet")) {

                emptyIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_no_connection_large
                        )
                );
                noBookMessage.setText(
                        applicationLevel.getLabel(
                                R.string.no_internet_connection2,
                                "no_internet_connection2"
                        )
                );
                // The try_again label makes the next button click reload both the books and the
                // categories when the network is available.
                noContentButton.setText(
                        applicationLevel.getLabel(
                                R.string.try_again,
                                "try_again"
                        )
                );

                emptyIcon.setVisibility(View.VISIBLE);
                noBookMessage.setVisibility(View.VISIBLE);
                noContentButton.setVisibility(View.VISIBLE);
                searchResultContainer
                        .setVisibility(View.GONE);

            } else {
                // Any other status, such as "false" from a non-200 reply, shows only a toast and
                // leaves the grid as it was.
                Toast.makeText(
                                activity,
                                getResources().getString(
                                        R.string.somethingwentwrong
                                ),
                                Toast.LENGTH_SHORT
                        )
                        .show();
            }

            // Any completed load, whatever its result, clears the adapter's pending-reload flag.
            if (BookAdapter.reloadPending) {
                BookAdapter.reloadPending = false;
            }
        }
    }

    /**
     * Load subject categories from backend
     */
    private class SubjectCategoryLoadTask
            extends AsyncTask<String, String, ArrayList<SubjectCategoryEntity>> {

        String rawResponse = "";

        @Override
        protected ArrayList<SubjectCategoryEntity> doInBackground(String... args) {

            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            HashMap<String, String> params = new HashMap<>();
            try {
                apiResponse = ApiClient.getWithFlag("v1/users/books/circles", params, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {

                rawResponse = apiResponse.getBody();

                // A mismatch body returns null here; onPostExecute detects it through the saved
                // rawResponse and logs out.
                if (rawResponse.trim().equals("Auth token do not match"))
                    return null;

                try {
                    JSONArray subjectArray = new JSONArray(rawResponse);
                    ArrayList<SubjectCategoryEntity> catList = new ArrayList<>();
                    catList.clear();

                    SubjectCategoryEntity defaultCategory = new SubjectCategoryEntity();
                    defaultCategory.setTitle("All eBooks");
                    defaultCategory.setSelected(true);
                    catList.add(defaultCategory);

                    for (int i = 0; i < subjectArray.length(); i++) {
                        JSONObject subjectWrapper = subjectArray.getJSONObject(i);
                        SubjectCategoryEntity category = new SubjectCategoryEntity();
                        // Each subject's name sits under _id.subject, the same shape that
                        // collectSubjectBooks reads from the downloaded cache.
                        category.setTitle(subjectWrapper.getJSONObject("_id").getString("subject"));
                        category.setSelected(false);
                        catList.add(category);
                    }
                    return catList;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SubjectCategoryEntity> result) {
            super.onPostExecute(result);

            if (rawResponse.trim().equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logout(activity);
                activity.finish();
            } else if (result != null && result.size() > 1 && categoryAdapter != null) {
                categoryList.setVisibility(View.VISIBLE);
                categoryAdapter.setCategories(result);
            }
        }
    }

    /**
     * Fetch books for a specific subject
     */
    private class SubjectBooksLoadTask extends AsyncTask<String, String, String> {

        String rawResponse = "";
        /**
         * Holds the body once rawResponse has been overwritten with "true".
         */
        String subjectBody = "";

        @Override
        protected String doInBackground(String... args) {

            if (!AppUtils.isNetworkAvailable(context)) {
                rawResponse = "no_internet";
                return rawResponse;
            }

            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "500");
            params.put("skip", "0");

            try {
                // The subject title is appended to the path as it stands.
                apiResponse = ApiClient.getWithFlag(
                        "/books/subjects/" + args[0],
                        params,
                        true
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                rawResponse = apiResponse.getBody();
                if (rawResponse.trim().equals("Auth token do not match"))
                    return rawResponse;

                // The body is copied out before rawResponse is reused as a status string.
                subjectBody = rawResponse;
                rawResponse = "true";
            } else {
                rawResponse = "false";
            }

            return rawResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the full-screen spinner is used, because subject lists are not paged.
            bookProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            bookProgressBar.setVisibility(View.GONE);

            if (rawResponse.trim().equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logout(activity);
                getActivity().finish();

            } else if (rawResponse.equals("true")) {
                // Parsing happens on the UI thread and then replaces the grid's contents, and no
                // empty state is shown for a subject with no books.
                parseSubjectBooks(subjectBody);
                bookAdapter.showBooks(books);

            } else if (rawResponse.equals("no_internet")) {
                // Offline or failed subject loads show only a toast; the grid emptied by the chip
                // click stays empty.
                Toast.makeText(
                        activity,
                        getString(R.string.nointernet),
                        Toast.LENGTH_SHORT
                ).show();

            } else {
                Toast.makeText(
                        activity,
                        getResources().getString(
                                R.string.somethingwentwrong
                        ),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }
}
