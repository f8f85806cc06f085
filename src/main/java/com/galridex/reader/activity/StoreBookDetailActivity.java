/*
 * Shows the store detail page for one eBook. It takes a book id from the launching intent, loads
 * the book over the API and fills in the header, pricing, type, size, description, table of
 * contents and a horizontal list of related books. onCreate wires the views and click handlers and
 * then calls onNewIntent, which starts LoadTask. When LoadTask succeeds it sets the shared book
 * field, starts LoadTocTask and RelatedBooksTask, and calls bindBookDetails. The related list
 * loads more pages when its last item is bound, and the shared skip offset moves forward in each
 * RelatedBooksTask's onPreExecute. onDestroy cancels the tasks that are still running.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;

import analytics.CartDialogFragment;
import utils.AppUtils;
import helpers.CartHelper;
import helpers.ShareHelper;
import utils.UserSession;
import imaging.ImageOptions;
import markup.ParsedDescription;
import parsing.DescriptionParser;
import listeners.OverflowMenuListener;
import network.ApiClient;
import network.ApiResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for a single store eBook. A thumbnail tap in the related list opens a new instance
 * of this screen for the tapped book.
 */
public class StoreBookDetailActivity extends AppCompatActivity {
    /**
     * Written by LoadTask on a background thread and null until the first successful load, so the
     * buy and preview handlers return early while it is null.
     */
    BookEntity book;
    private String plainDescription;
    private LoadTask loadTask;
    private LinearLayout descriptionContainer;
    private ImageView thumbnailImage;
    private TextView titleText, authorText, publisherText, priceText, languageText, discountText, typeText, descriptionText, descriptionLabel, tocText, sizeText;
    private TextView readMoreDescription, readMoreToc;
    private Button buyButton, previewSampleButton;
    private Toolbar toolbar;
    private RecyclerView similarBooksList;
    private RequestManager imageLoader;
    private RelativeLayout descriptionProgressBar;
    private String currencySymbol = "";
    /**
     * descriptionHtml and bookTitle start empty, so the More link passes empty strings if it is
     * tapped before loading finishes. tocJson stays null until the TOC request returns 200.
     * tocHtml holds the labels that parseToc adds.
     */
    private String descriptionHtml = "", bookTitle = "", tocJson, tocHtml = "";
    private UserSession userSession;
    private String country;
    private LoadTocTask tocLoadTask;
    private BookListAdapter similarBooksAdapter;
    private RelatedBooksTask relatedBooksTask;
    /**
     * skip starts one page below zero because each RelatedBooksTask adds relatedLimit before it
     * builds its request: the first request uses -12+12=0, the next uses 12, then 24.
     */
    private int skip = -12, relatedLimit = 12;
    /**
     * Rebuilt by bindBookDetails each time a book is bound.
     */
    private Uri deepLinkUri;

    @Override
    public void onBackPressed() {
        // When AppUtils asks for it, HomeActivity is started before super.onBackPressed finishes
        // this screen, so the user lands on the home screen.
        if (AppUtils.shouldOpenHomeOnBack(this)) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_book_detail_page);
        // Glide.with(this) ties image requests to this activity's lifecycle; the same manager
        // loads the header cover and the related thumbnails.
        imageLoader = Glide.with(this);
        currencySymbol = getResources().getString(R.string.currency_symbol);
        userSession = UserSession.getInstance(this);
        // country is set only for a logged-in user; otherwise it stays null and LoadTask and
        // RelatedBooksTask leave the country parameter out.
        if (userSession.isLoggedIn()) {
            country = userSession.getCountry();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        descriptionProgressBar = (RelativeLayout) findViewById(R.id.book_description_progress_bar);
        descriptionText = (TextView) findViewById(R.id.description_text);
        descriptionLabel = (TextView) findViewById(R.id.description_label);
        sizeText = (TextView) findViewById(R.id.bs_item_size);
        readMoreDescription = (TextView) findViewById(R.id.read_more_description);
        tocText = (TextView) findViewById(R.id.toc_text);
        readMoreToc = (TextView) findViewById(R.id.read_more_toc);
        descriptionContainer = (LinearLayout) findViewById(R.id.description_container);
        titleText = (TextView) findViewById(R.id.bs_book_detail_title);
        authorText = (TextView) findViewById(R.id.bs_book_detail_author);
        publisherText = (TextView) findViewById(R.id.bs_book_detail_publisher);
        priceText = (TextView) findViewById(R.id.bs_item_price);
        languageText = (TextView) findViewById(R.id.bs_item_count);
        discountText = (TextView) findViewById(R.id.bs_item_discount);
        typeText = (TextView) findViewById(R.id.bs_book_detail_type);
        thumbnailImage = (ImageView) findViewById(R.id.bs_book_detail_thumbnail);
        buyButton = (Button) findViewById(R.id.bs_book_buy);
        previewSampleButton = (Button) findViewById(R.id.preview_sample_button);

        similarBooksList = (RecyclerView) findViewById(R.id.similar_books_horizontal_list);
        // The list scrolls horizontally. Turning off nested scrolling keeps it out of
        // nested-scroll dispatch with the enclosing page.
        similarBooksList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        similarBooksAdapter = new BookListAdapter();
        similarBooksList.setNestedScrollingEnabled(false);
        similarBooksList.setAdapter(similarBooksAdapter);
        //adding onclick listener event to buy button
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the book has loaded are ignored.
                if (book == null) return;
                CartHelper.addToCart(book, StoreBookDetailActivity.this, true);
                // Makes onCreateOptionsMenu run again, so the cart badge shows the new item count.
                StoreBookDetailActivity.this.invalidateOptionsMenu();
            }
        });

        //adding onclick listener event to More link
        readMoreDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreBookDetailActivity.this, StoreBookDescriptionDetailActivity.class);
                intent.putExtra("BOOK_TITLE", bookTitle);
                // Sends the raw description markup, not the plain text shown on this page.
                intent.putExtra("BOOK_DESCRIPTION", descriptionHtml);
                startActivity(intent);
            }
        });

        //adding onclick listener event to More TOC link
        readMoreToc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreBookDetailActivity.this, StoreBookTocDetailActivity.class);
                intent.putExtra("BOOK_TITLE", bookTitle);
                // Null when the TOC request has not finished or did not return 200.
                intent.putExtra("BOOK_TOC", tocJson);
                startActivity(intent);
            }
        });

        //adding onclick listener event to sample preview button
        previewSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book == null) return;
                Intent intent = null;
                // The match is case-sensitive: "fixed" opens the fixed-layout reader and "pdf"
                // opens the PDF reader. Any other value, including "FIXED", opens the reflowable
                // reader. The PDF intent is the only one with no BOOK_DOWNLOAD_FLAG extra.
                if (book.getBookType().equals("fixed")) {
                    intent = new Intent(StoreBookDetailActivity.this, FixedFormatReaderActivity.class);
                    intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
                    intent.putExtra("BOOK_TITLE", book.getTitle());
                    intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
                } else if (book.getBookType().equals("pdf")) {
                    intent = new Intent(StoreBookDetailActivity.this, PdfReaderActivity.class);
                    intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
                    intent.putExtra("BOOK_TITLE", book.getTitle());
                } else {
                    intent = new Intent(StoreBookDetailActivity.this, ReflowReaderActivity.class);
                    intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
                    intent.putExtra("BOOK_TITLE", book.getTitle());
                    intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
                }
                // All three readers get these extras, so each one opens the sample for this book's
                // web URL id.
                intent.putExtra("IS_SAMPLE", true);
                intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
                startActivity(intent);
            }
        });
        // Sends the launch intent through the same path that onNewIntent uses for later intents,
        // so both kinds of load share one code path.
        onNewIntent(getIntent());
    }

    /**
     * Requires book to be non-null. It is called only from LoadTask.onPostExecute on the UI
     * thread, after book has been parsed.
     */
    private void bindBookDetails() {
        //deep link Url for book web
        String url = "android-app://" + getResources().getString(R.string.packageName) + "/http/" + ApplicationLevel.getInstance().getHostUrl() + "/store/eBooks/description/" + book.getWebUrlId();
        deepLinkUri = Uri.parse(url);

        bookTitle = book.getTitle();
        ParsedDescription parsedDescription = DescriptionParser.parse(book.getDescription());
        // Plain-text form of the same description, kept in a field.
        plainDescription = parsedDescription.toPlainText();
        buyButton.setVisibility(View.VISIBLE);
        // The preview shows only when the book is a sample and the readSampleBookSupport feature
        // is on. INVISIBLE, not GONE, keeps the button's space in the layout.
        previewSampleButton.setVisibility(book.isSample() && UserSession.getInstance(this).isFeatureEnabled("readSampleBookSupport") ? View.VISIBLE : View.INVISIBLE);

        imageLoader.load(book.getThumbnailUrl()).transition(ImageOptions.defaultOptions()).into(thumbnailImage);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(bookTitle != null ? bookTitle : "");
        }

        // Each label is built as HTML with the value in a colored font tag, and the book values go
        // into the markup as they are.
        authorText.setText(Html.fromHtml("By: <font color='#e66f47'>" + book.getAuthor() + "</font>"));
        languageText.setText(Html.fromHtml("Language: <font color='#e66f47'>" + book.getDisplayLanguage() + "</font>"));
        publisherText.setText(Html.fromHtml("Publisher: <font color='#e66f47'>" + book.getPublisher() + "</font>"));
        if (book.getBookType().equalsIgnoreCase("fixed"))
            typeText.setText(Html.fromHtml("Type: <font color='#e66f47'>Fixed Layout</font>"));
        else if (book.getBookType().equalsIgnoreCase("pdf"))
            typeText.setText(Html.fromHtml("Type: <font color='#e66f47'>PDF</font>"));
        else
            typeText.setText(Html.fromHtml("Type: <font color='#e66f47'>Reflowable</font>"));
        // The size row is hidden both for a null value and for the literal text "null".
        if (null != book.getSizeInMb() && !"null".equals(book.getSizeInMb())) {
            sizeText.setText(Html.fromHtml("Size: <font color='#e66f47'>" + book.getSizeInMb() + "</font>"));
        } else {
            sizeText.setVisibility(View.GONE);
        }

        titleText.setText(book.getTitle());

        String discount = book.getDiscount();
        String mrp = book.getMrp();
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null, so a book reaching this line needs a numeric discount
        // string.
        double discountValue = Double.parseDouble(discount);

        // Example: discount "12.6" and mrp "499" show the symbol plus 499 struck through and "(13%
        // OFF)", because Math.round(12.6) is 13.
        if (discountValue > 0) {

            priceText.setText(currencySymbol + mrp);
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountText.setText("(" + Math.round(Double.parseDouble(discount)) + "% OFF)");
        } else {
            priceText.setText(currencySymbol + mrp);
            // ANDing with the complement clears only the strike-through bit and keeps the other
            // paint flags.
            priceText.setPaintFlags(priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            discountText.setText("");

        }
        buyButton.setText("BUY " + currencySymbol + book.getPrice());

        // Only the exact string "0" counts as free, so "0.00" does not. This check runs last, so
        // it replaces the price, discount and button text set above.
        if (book.getPrice().equals("0") || mrp.equals("0")) {
            priceText.setText("");
            discountText.setText("FREE");
            buyButton.setText("ADD");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call, which rebuilds the cart view and its
        // badge.
        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        View cartView = menu.findItem(R.id.store_cart_item).getActionView();
        TextView cartItemCount = (TextView) cartView.findViewById(R.id.txtCount);
        // The count comes from the shared CartDialogFragment instance, so it reflects items added
        // on any screen that uses that instance.
        if (CartDialogFragment.getInstance().getCartItems().size() > 0) {
            cartItemCount.setVisibility(View.VISIBLE);
            cartItemCount.setText(String.format("%d", CartDialogFragment.getInstance().getCartItems().size()));
        } else {
            cartItemCount.setVisibility(View.GONE);
        }
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartDialogFragment cartDialog = CartDialogFragment.getInstance();
                // An empty cart shows a toast with the app-level label instead of opening an empty
                // dialog.
                if (cartDialog.isCartEmpty()) {
                    Toast.makeText(StoreBookDetailActivity.this, ApplicationLevel.getInstance().getLabel(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
                } else {
                    cartDialog.show(getSupportFragmentManager(), "Order Dialog Fragment");
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the running work, and a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so no callback touches this destroyed activity's views.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (tocLoadTask != null)
            tocLoadTask.cancel(true);
        if (relatedBooksTask != null)
            relatedBooksTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String bookId = null;
        // An explicit BOOK_WEB_URL extra takes priority over the intent's data URI.
        if (intent.hasExtra("BOOK_WEB_URL")) {
            bookId = intent.getStringExtra("BOOK_WEB_URL");
        } else {
            String uri = intent.getDataString();
            if (uri != null && uri.length() > 0)
                bookId = uri.substring(uri.lastIndexOf("/") + 1);
            else
                bookId = "";
        }
        loadTask = new LoadTask();
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel with the other
        // AsyncTasks instead of queuing it on the serial default executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId(); // R.id values are not constants in this build: no switch
        if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
        } else if (itemId == R.id.share) {
                // Share.
                if (book != null && !book.getWebUrlId().isEmpty()) {
                    // The shared link is built from the session's domain, while the deep link in
                    // bindBookDetails uses ApplicationLevel's host.
                    String bookUrl = "https://" + userSession.getDomain() + "/store/eBooks/description/" + book.getWebUrlId();
                    new ShareHelper().share(StoreBookDetailActivity.this, bookUrl);
                } else {
                    android.widget.Toast.makeText(StoreBookDetailActivity.this, getResources().getString(R.string.somethingwentwrong), android.widget.Toast.LENGTH_SHORT).show();
                }
                return true;
        } else if (itemId == R.id.store_search) {
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds tocHtml from tocJson for the short TOC preview. It runs on LoadTocTask's background
     * thread, and the result is read later in that task's onPostExecute.
     */
    public void parseToc() {
        try {
            JSONObject books = new JSONObject(tocJson);
            JSONArray bookArray = books.getJSONArray("toc");
            // Keeps at most the first five labels: when i reaches 5 the loop stops, so entries 0
            // to 4 are used.
            for (byte i = 0; i < bookArray.length(); i++) {
                if (i == 5)
                    break;
                JSONObject obj = bookArray.getJSONObject(i);
                tocHtml += obj.getString("label") + "<br>";
            }
            // Removes the trailing "<br>", which is 4 characters. An empty toc array leaves
            // tocHtml empty, so the negative end index throws; the catch below handles it and
            // tocHtml stays empty.
            tocHtml = tocHtml.substring(0, tocHtml.length() - 4);
            tocHtml = "<html></body>" + tocHtml + "</body></html>";
        } catch (Exception e) {
            // Failures here are only logged, so LoadTocTask still reports success and shows
            // whatever tocHtml holds.
            e.printStackTrace();
        }
    }

    //this class is used to load the related books/similar books
    private class RelatedBooksTask extends AsyncTask<Void, Void, String> {
        /**
         * Each task instance starts with its own empty list, which is filled off the UI thread and
         * handed to the adapter in onPostExecute.
         */
        ArrayList<BookEntity> relatedBooks = new ArrayList<BookEntity>();

        @Override
        protected String doInBackground(Void... voids) {
            String result = "false";
            // Placeholder response. If the request throws, this default status is the one the
            // check below sees.
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            Map<String, String> params = new HashMap<String, String>();
            params.put("queryData", "{}");
            params.put("type", "eBooks");
            // skip has already been moved forward in onPreExecute, so the first request asks for
            // skip 0 and limit 12.
            params.put("skip", String.valueOf(skip));
            params.put("limit", String.valueOf(relatedLimit));
            if (country != null)
                params.put("country", country);
            try {
                // The path uses the organization id from ApplicationLevel and the loaded book's
                // id, so book must be set before this task starts.
                apiResponse = ApiClient.get(
                        "bs/organizations/" + ApplicationLevel.getInstance().getOrgId() + "/content/" + book.getBookId() + "/related/get/v2", params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject response = new JSONObject(apiResponse.getBody());
                    JSONArray books = response.getJSONArray("data");
                    for (byte i = 0; i < books.length(); i++) {
                        JSONObject book = books.getJSONObject(i);
                        // Each related entry is parsed with the same "eBooks" type and country as
                        // the main book.
                        relatedBooks.add(AppUtils.parseBook(book, "eBooks", country));
                    }
                    result = "true";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    result = "false";
                }
            } else {
                result = "false";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                // Only a successful fetch appends. addBooks also clears the adapter's loadingMore
                // flag so the next page can be requested.
                similarBooksAdapter.addBooks(relatedBooks);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the shared skip already
            // holds the new page offset when the request parameters are built.
            skip += relatedLimit;
        }
    }


    /**
     * Fetches the table of contents for the loaded book and shows a five-label preview of it in
     * tocText.
     */
    private class LoadTocTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String result = "false";
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            Map<String, String> params = new HashMap<String, String>();
            try {
                // Uses the book's bookIdExist, not bookId, with no query parameters.
                apiResponse = ApiClient.get("/books/" + book.getBookIdExist() + "/toc", params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (apiResponse.getStatusCode() == 200) {
                    // The raw body is kept for the More TOC screen, and parseToc turns it into the
                    // preview markup.
                    tocJson = apiResponse.getBody();
                    parseToc();
                    result = "true";
                } else {
                    result = "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "false";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This is where the shared progress bar is hidden after a successful book load,
            // because LoadTask's success path leaves it visible.
            descriptionProgressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                tocText.setText(Html.fromHtml(tocHtml));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            descriptionProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the book named by the id that onNewIntent extracted and, on success, starts the rest
     * of the page loading.
     */
    private class LoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... search) {
            String result = "false";
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);
            ApplicationLevel.getInstance().getOrgId();
            Map<String, String> params = new HashMap<String, String>();
            if (country != null)
                params.put("country", country);
            try {
                apiResponse = ApiClient.get(
                        "books/description/" + URLEncoder.encode(search[0], "UTF-8"), params);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (apiResponse.getStatusCode() == 200) {
                try {
                    JSONObject response = new JSONObject(apiResponse.getBody());
                    JSONArray books = response.getJSONArray("data");
                    // Only the first element of "data" is used. An empty array makes
                    // getJSONObject(0) throw JSONException, which is reported as failure.
                    book = AppUtils.parseBook(books.getJSONObject(0), "eBooks", country);
                    result = "true";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    result = "false";
                }
            } else {
                result = "false";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Fallback text shown when the book has no usable description.
            String emptyDescription = "<html><body style=\"margin:20px;\"><div><h3>How to use</h3><p>After successful purchase, this eBook would be added to your Library.You can access the Library in the following ways :</p><ul><li>In Android app, you can download eBook from My eBooks section </li></ul></div></body></html>";
            if (result.equals("true")) {
                descriptionHtml = book.getDescription();
                // A null, empty or "{}" description counts as missing: the label is hidden and the
                // fallback is shown.
                if (descriptionHtml == null || descriptionHtml.length() <= 0 || descriptionHtml.equals("{}")) {
                    descriptionLabel.setVisibility(View.GONE);
                    descriptionText.setText(Html.fromHtml(emptyDescription));
                } else {
                    ParsedDescription parsedDescription = DescriptionParser.parse(descriptionHtml);
                    // Shows the parsed description as plain text, so its markup is not shown on
                    // this page.
                    descriptionText.setText(parsedDescription.getDocument().toPlainText());
                }
                // Both follow-up tasks read book, so they start only after it is set. On the
                // thread pool they run at the same time.
                tocLoadTask = new LoadTocTask();
                tocLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                relatedBooksTask = new RelatedBooksTask();
                relatedBooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The header is filled on the UI thread while the TOC and related lists are still
                // loading.
                bindBookDetails();
            } else {
                // No TOC task runs after a failure, so the progress bar has to be hidden here.
                descriptionProgressBar.setVisibility(View.GONE);
                android.widget.Toast.makeText(StoreBookDetailActivity.this, getResources().getString(R.string.somethingwentwrong), android.widget.Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared progress bar; LoadTocTask or the failure path in onPostExecute
            // hides it.
            descriptionProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the related-books strip. It appends pages as they arrive and asks for the next
     * page when the last item is bound.
     */
    private class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private class BookViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImage;
            private TextView priceText, mrpText, titleText, itemTitleText, publisherText;
            private ProgressBar progressBar;
            private ImageView overflowMenuButton;

            public BookViewHolder(View itemView) {
                super(itemView);

                mrpText = (TextView) itemView.findViewById(R.id.mrp_store_item);
                priceText = (TextView) itemView.findViewById(R.id.price_store_item);
                titleText = (TextView) itemView.findViewById(R.id.thumbnail_title);
                itemTitleText = (TextView) itemView.findViewById(R.id.store_item_title);
                publisherText = (TextView) itemView.findViewById(R.id.thumbnail_publisher);
                thumbnailImage = (ImageView) itemView.findViewById(R.id.img_store_item);
                overflowMenuButton = (ImageView) itemView.findViewById(R.id.store_item_overflow_menu);
                progressBar = (ProgressBar) itemView.findViewById(R.id.small_progress_bar);
                // Each holder creates one listener, and the book it refers to is put on the
                // button's tag at each bind, because holders are reused.
                overflowMenuButton.setOnClickListener(new OverflowMenuListener(StoreBookDetailActivity.this));
            }
        }

        /**
         * True while a page request is pending, so binding the last item again does not start a
         * duplicate request.
         */
        private boolean loadingMore;
        private ArrayList<BookEntity> books;

        public BookListAdapter() {
            books = new ArrayList<BookEntity>();
            loadingMore = false;
        }

        private boolean isLastPosition(int position) {
            // For an empty list size-1 is -1, which matches no position.
            return books.size() - 1 == position;
        }

        private void loadMoreBooks() {
            //if all the books have already loaded no need to proceed further
            if (books.size() < skip + relatedLimit) {
                return;
            }
            loadingMore = true;
            //cancel previous related books task
            if (relatedBooksTask != null) {
                // Only one related-books task is kept; the earlier one is cancelled before its
                // replacement starts.
                relatedBooksTask.cancel(true);
            }
            //creating the new load task
            relatedBooksTask = new RelatedBooksTask();
            relatedBooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final BookViewHolder holder = (BookViewHolder) viewHolder;
            // The spinner is shown on the last item only when loadMoreBooks actually started a
            // request; every other bind hides it, because views are reused.
            if (isLastPosition(position) && !loadingMore) {
                loadMoreBooks();
                if (loadingMore)
                    holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            final BookEntity book = books.get(position);
            holder.itemTitleText.setText(book.getTitle());
            // The strike-through is cleared in each branch that shows an unstruck MRP, because a
            // reused holder may still carry it from an earlier discounted book.
            if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                holder.mrpText.setText("");
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.priceText.setText("Free");
            } else {
                double discount = Double.parseDouble(book.getDiscount());
                if (discount > 0) {
                    holder.mrpText.setText(currencySymbol + book.getMrp());
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.priceText.setText(currencySymbol + book.getPrice());
                } else {
                    holder.mrpText.setText(currencySymbol + book.getMrp());
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.priceText.setText("");
                }
            }
            imageLoader.load(book.getThumbnailUrl()).transition(ImageOptions.defaultOptions()).into(holder.thumbnailImage);
            holder.titleText.setText(book.getTitle());
            String underReviewString = "";
            // A non-empty question count takes the publisher slot; otherwise the publisher name is
            // shown.
            if (book.getTotalQuestionCount() != null && book.getTotalQuestionCount().length() > 0) {
                underReviewString = book.getTotalQuestionCount() + " Questions";
                holder.publisherText.setText(underReviewString);
            } else {
                holder.publisherText.setText(book.getPublisher());
            }

            // Refreshed on every bind, so the overflow button carries the book now shown in this
            // holder.
            holder.overflowMenuButton.setTag(book);
            holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StoreBookDetailActivity.this, StoreBookDetailActivity.class);
                    intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());
                    // The current detail screen finishes before the new one starts, so one detail
                    // screen replaces another instead of stacking.
                    finish();
                    startActivity(intent);
                }
            });
        }

        public void addBooks(ArrayList<BookEntity> books) {
            // A null list is skipped, but loadingMore is still cleared and the list is refreshed.
            if (books != null)
                this.books.addAll(books);
            loadingMore = false;
            // A full refresh, which also rebinds the new last item so the next page check can run.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View gridItem = inflater.inflate(R.layout.store_end_level_grid_view_item, parent, false);
            return new BookViewHolder(gridItem);
        }

    }
}
