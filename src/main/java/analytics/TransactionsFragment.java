/*
 * Shows a paged list of an organisation's transactions with summary figures, fetched from the
 * server for the chosen date segment and filters. The spinner, the custom date fields and the
 * filter sheet each update this fragment's filter fields and then call loadTransactions, which
 * starts a LoadTransactionsTask. That task builds the query from those fields on a background
 * thread and parses a page of twelve rows. On the main thread it appends them to the shared
 * transactions list that the adapter displays. reloadTransactions must run before any load, since
 * it sets the currency symbol, user session and adapter that loading uses, while skipCount and
 * loadingMoreTransactions carry the paging state that the task reads and changes.
 */
package analytics;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.satyblissed.learn.R;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.TransactionEntity;

import adapters.TransactionsAdapter;

import utils.UserSession;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient;
import network.ApiResponse;

public class TransactionsFragment extends Fragment implements TransactionsAdapter.TransactionsAdapterListener, TransactionFiltersBottomSheet.TransactionFiltersListener {
    private TextInputEditText fromDateTextInputEditText;
    private TextInputEditText toDateTextInputEditText;
    private AppCompatSpinner dateSegmentSpinner;
    /**
     * The task in flight, if any; loadTransactions cancels it before starting another, and a
     * cancelled AsyncTask does not reach onPostExecute, so only the newer task's result is
     * applied.
     */
    private LoadTransactionsTask loadTransactionsTask;
    /**
     * Rows shown by the adapter. The same list is handed to every new TransactionsAdapter, so it
     * is cleared and appended in place and never reassigned.
     */
    private final ArrayList<TransactionEntity> transactions = new ArrayList<>();
    /**
     * Set by loadTransactions just before a task is built; the task copies it into its loadMore
     * field, onPreExecute reads it to pick the page offset, and onPostExecute resets it to false
     * if the fragment is still attached.
     */
    private boolean loadingMoreTransactions = false;
    private String currencySymbol;
    private TransactionsAdapter transactionsAdapter;
    private RecyclerView transactionsRecyclerView;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private TextView noDataTextView;
    private UserSession userSession;
    /**
     * Offset sent as "skip"; it moves in steps of 12 to match the page limit. Example: first page
     * 0, two load-mores reach 24, and a failed third load-more steps back from 36 to 24.
     */
    private int skipCount = 0;
    /**
     * One of "7days", "30days", "date_range" (range chosen but not applied, so nothing loads) or
     * "custom-<from>-<to>" once the range button is pressed; sent as the createdDate value in the
     * query.
     */
    private String dateSegment = "7days";
    private int totalTransactionCount = 0;
    /**
     * Taken from successfulTransactionData, summed over its keys; when that object is absent or
     * empty it keeps the value from an earlier load.
     */
    private int successfulTransactionCount = 0;
    private TextView totalTransactionsTextView;
    private TextView successfulTransactionsTextView;
    private TextView transactionAmountTextView;
    private TextView affiliateCommissionTextView;
    private LinearLayout statusTagParent;
    private LinearLayout channelTagParent;
    private LinearLayout itemTagParent;
    private TextView statusTagTextView;
    private TextView channelTagTextView;
    private TextView itemTagTextView;
    private HorizontalScrollView tagsParent;
    private LinearLayout dateRangeParent;
    /**
     * "All" adds no status condition to the query; channelFilter works the same way.
     */
    private String statusFilter = "All";
    private String channelFilter = "All";
    /**
     * Empty means no item condition; itemNameFilter is only the text shown in the item tag.
     */
    private String itemIdFilter = "";
    private String itemNameFilter = "";
    private ApplicationLevel appLevel;
    private TransactionFiltersBottomSheet filtersBottomSheet;
    /**
     * True while the date range fields should be shown; set by reloadTransactions and
     * applyCustomDateRange.
     */
    private boolean isCustomDate = false;
    /**
     * Last position the spinner listener handled; -1 until one is handled, which lets
     * setupDateSpinner tell a fresh view from a recreated one.
     */
    private int lastSpinnerPosition = -1;
    /**
     * Kept so a second tap can dismiss the open dialog before another one is shown.
     */
    private DatePickerDialog datePickerDialog;

    // UTC offset of the default time zone in minutes, with inverted sign
    private int getTimeZoneOffsetMinutes() {
        long offsetInMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // The offset includes any daylight saving now in effect. Example: UTC+5:30 gives 330
        // minutes, which is sent as -330.
        return -(int) TimeUnit.MILLISECONDS.toMinutes(offsetInMillis);
    }

    /**
     * Fetches one page of transactions plus the summary on a background thread and applies it on
     * the main thread. The result string is "true" on success, "false" on a non-200 status or an
     * unparsable body, or the token-mismatch message, which logs the user out.
     */
    public class LoadTransactionsTask extends AsyncTask<Void, String, String> {
        /**
         * Summary display strings; they stay null when successfulTransactionData is missing or has
         * no keys.
         */
        String revenue, commission;
        /**
         * Captured when the task is constructed, which loadTransactions does right after setting
         * the flag, so the task still knows whether it advanced skipCount after the flag is reset.
         */
        final boolean loadMore = loadingMoreTransactions;
        /**
         * Parsed off the main thread and only added to the shared list in onPostExecute.
         */
        final List<TransactionEntity> loadedTransactions = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            // If building or sending the request throws, this default response is kept. A token
            // mismatch is checked first; then any status other than 200 returns "false".
            ApiResponse apiResponse = new ApiResponse("", AppUtils.DEFAULT_STATUS);

            // Requests 12 rows, newest first by createdDate; skipCount has already been moved by
            // onPreExecute, which runs before doInBackground.
            Map<String, String> queryParams = new HashMap<String, String>();
            queryParams.put("limit", "12");
            queryParams.put("skip", skipCount + "");
            queryParams.put("sortBy", "createdDate");
            queryParams.put("sortDir", "-1");
            queryParams.put("timezoneOffset", String.valueOf(getTimeZoneOffsetMinutes()));

            try {
                // Filters travel as one JSON string under "queryData". Each status or channel
                // choice maps to a fixed RESPCODE or CHANNELID value; "All" or any unmatched value
                // adds no key.
                JSONObject queryData = new JSONObject();
                if (statusFilter.equalsIgnoreCase("Success")) {
                    queryData.put("RESPCODE", "01");
                } else if (statusFilter.equalsIgnoreCase("Initiated")) {
                    queryData.put("RESPCODE", "123456");
                } else if (statusFilter.equalsIgnoreCase("Refund")) {
                    queryData.put("RESPCODE", "REFUND");
                }
                if (channelFilter.equalsIgnoreCase("Web")) {
                    queryData.put("CHANNELID", "WEB");
                } else if (channelFilter.equalsIgnoreCase("Android")) {
                    queryData.put("CHANNELID", "WAP");
                } else if (channelFilter.equalsIgnoreCase("iOS")) {
                    queryData.put("CHANNELID", "iOS");
                }
                if (!itemIdFilter.isEmpty()) {
                    queryData.put("items.id", itemIdFilter);
                }
                // Always set, so the date segment applies even when no other filter is chosen.
                queryData.put("createdDate", dateSegment);
                queryParams.put("queryData", queryData.toString());
                apiResponse = ApiClient.get("/transactions/" + appLevel.getOrgId() + "/get", queryParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (apiResponse.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            if (apiResponse.getStatusCode() != 200) {
                return "false";
            }
            try {
                JSONObject response = new JSONObject(apiResponse.getBody());
                JSONArray transactionsArray;
                // Overwritten on every successful parse, load-more pages included.
                totalTransactionCount = response.optInt("total", 0);
                JSONObject extraObject = response.optJSONObject("successfulTransactionData");
                // Used as a percentage: commission is amount * percentage / 100. Example: amount
                // 2000.0 at 10 gives 200.0, prefixed by the symbol AppUtils gives for the key.
                double affiliateCommissionPercentage = userSession.getAffiliateCommissionPercentage();
                if (extraObject != null) {
                    // With exactly one key the count is assigned rather than summed, and the
                    // strings hold one value each; an amount of zero or less gives "-" as
                    // commission.
                    if (extraObject.length() == 1) {
                        Iterator<String> keys = extraObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject obj = extraObject.getJSONObject(key);
                            successfulTransactionCount = obj.optInt("count", 0);
                            double amount = obj.optDouble("amount", 0);
                            revenue = AppUtils.getCurrencySymbol(key) + amount;
                            if (amount > 0) {
                                commission = AppUtils.getCurrencySymbol(key) + amount * affiliateCommissionPercentage / 100;
                            } else {
                                commission = "-";
                            }
                        }
                    } else if (extraObject.length() > 1) {
                        // With several keys each one adds a "|"-prefixed part and the counts are
                        // summed; substring(1) drops the leading "|". Example at 10%: amounts
                        // 100.0 and 0.0 give revenue "<s1>100.0|<s2>0.0" and commission
                        // "<s1>10.0|-".
                        StringBuilder revenueStrBuilder = new StringBuilder();
                        StringBuilder commissionStrBuilder = new StringBuilder();
                        successfulTransactionCount = 0;
                        Iterator<String> keys = extraObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject obj = extraObject.getJSONObject(key);
                            successfulTransactionCount += obj.optInt("count", 0);
                            double amount = obj.optDouble("amount", 0);
                            revenueStrBuilder.append("|").append(AppUtils.getCurrencySymbol(key)).append(amount);
                            if (amount > 0) {
                                commissionStrBuilder.append("|").append(AppUtils.getCurrencySymbol(key)).append(amount * affiliateCommissionPercentage / 100);
                            } else {
                                commissionStrBuilder.append("|").append("-");
                            }
                        }
                        revenue = revenueStrBuilder.substring(1);
                        commission = commissionStrBuilder.substring(1);
                    }
                }
                // Rows are collected here and appended to the shared list on the main thread; they
                // never replace it. Callers clear the list first when they want a fresh first page.
                transactionsArray = response.getJSONArray("data");
                for (byte i = 0; i < transactionsArray.length(); i++) {
                    JSONObject singleTransaction = transactionsArray.getJSONObject(i);
                    // A missing field in any row makes parseTransaction throw, so the whole page
                    // returns "false" and none of its rows are added.
                    loadedTransactions.add(parseTransaction(singleTransaction));
                }
                return "true";
            } catch (JSONException e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden at the start of every load; onPostExecute shows it again only when a
            // successful load leaves the adapter empty.
            noDataTextView.setVisibility(View.GONE);
            // Runs on the main thread before doInBackground, so the query sees the updated offset.
            // A load-more shows the footer spinner and advances one page; a fresh load shows the
            // main spinner and restarts at 0.
            if (loadingMoreTransactions) {
                skipCount += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                skipCount = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The list and offset are settled before the attachment check, so a load that finishes
            // after the view is gone still leaves paging consistent; a failed load-more undoes the
            // +12 from onPreExecute. Past the check, views and the activity are used.
            if (result.equals("true")) {
                transactions.addAll(loadedTransactions);
            } else if (loadMore) {
                skipCount -= 12;
            }
            if (!isAdded() || getActivity() == null) {
                return;
            }
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingMoreTransactions = false;

            if (result.equals("Auth token do not match")) {
                // A token mismatch logs out and closes the activity instead of showing an error
                // toast.
                this.cancel(true);
                AppUtils.logout(getActivity());
                getActivity().finish();
            } else if (result.equalsIgnoreCase("true")) {
                // The adapter already holds the shared list, so it only needs to refresh; the tags
                // and date fields are synced with the state this load used.
                transactionsAdapter.updateItems();
                showHideDateRangeButton();
                updateFilterTags();
                totalTransactionsTextView.setText(String.valueOf(totalTransactionCount));
                successfulTransactionsTextView.setText(String.valueOf(successfulTransactionCount));
                transactionAmountTextView.setText(revenue);
                affiliateCommissionTextView.setText(commission);
                // Checked through the adapter after the new rows are appended, so a load-more that
                // brings no rows does not show the message while earlier rows remain.
                if (transactionsAdapter.getItemCount() == 0) {
                    noDataTextView.setText(appLevel.getLabel(R.string.no_data_found, "no_data_found"));
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), appLevel.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            // Static flag on the adapter, cleared after every load whatever its result.
            if (TransactionsAdapter.refreshing) {
                TransactionsAdapter.refreshing = false;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView already fetched this, because it runs earlier and needs labels for the
        // spinner.
        appLevel = ApplicationLevel.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Binds views, sets translated labels and click handlers, and builds the date spinner; the
        // first load comes from the spinner setup rather than from here.
        View v = inflater.inflate(R.layout.transactions_fragment, container, false);
        transactionsRecyclerView = v.findViewById(R.id.transactions_recycler_view);
        progressBar = v.findViewById(R.id.transactions_progress_bar);
        footerProgressBar = v.findViewById(R.id.footer_progress_bar);
        totalTransactionsTextView = v.findViewById(R.id.total_transactions_text_view);
        successfulTransactionsTextView = v.findViewById(R.id.successful_transactions_text_view);
        transactionAmountTextView = v.findViewById(R.id.transaction_amount_text_view);
        affiliateCommissionTextView = v.findViewById(R.id.affiliate_commission_text_view);
        noDataTextView = v.findViewById(R.id.no_data_text);
        TextView filterBtn = v.findViewById(R.id.filter_btn);
        Button dateRangeButton = v.findViewById(R.id.date_range_button);
        fromDateTextInputEditText = v.findViewById(R.id.from_date);
        toDateTextInputEditText = v.findViewById(R.id.to_date);
        ImageView fromDateCalender = v.findViewById(R.id.from_date_calendar);
        ImageView toDateCalender = v.findViewById(R.id.to_date_calendar);
        dateRangeParent = v.findViewById(R.id.date_picker_container);
        dateSegmentSpinner = v.findViewById(R.id.date_spinner);
        statusTagParent = v.findViewById(R.id.status_tag_parent);
        channelTagParent = v.findViewById(R.id.channel_tag_parent);
        itemTagParent = v.findViewById(R.id.item_tag_parent);
        ImageView statusTagCloseButton = v.findViewById(R.id.status_tag_icon);
        ImageView channelTagCloseButton = v.findViewById(R.id.channel_tag_icon);
        ImageView itemTagCloseButton = v.findViewById(R.id.item_tag_icon);
        statusTagTextView = v.findViewById(R.id.status_tag_text);
        channelTagTextView = v.findViewById(R.id.channel_tag_text);
        itemTagTextView = v.findViewById(R.id.item_tag_text);
        tagsParent = v.findViewById(R.id.tags_parent);

        TextView totalTransactionTItleTextView = v.findViewById(R.id.total_transactions_label);
        TextView successfullTransactionTitleTextView = v.findViewById(R.id.successful_transactions_label);
        TextView transactionAmountTitleTextView = v.findViewById(R.id.transaction_amount_label);
        TextView affiliateCommissionTitleTextView = v.findViewById(R.id.affiliate_commission_label);
        TextView transactionTitleTextView = v.findViewById(R.id.transactions);

        appLevel = ApplicationLevel.getInstance();
        totalTransactionTItleTextView.setText(appLevel.getLabel(R.string.total_transactions_label, "total_transactions_label"));
        successfullTransactionTitleTextView.setText(appLevel.getLabel(R.string.successful_transactions_label, "successful_transactions_label"));
        transactionAmountTitleTextView.setText(appLevel.getLabel(R.string.transaction_amount_label, "transaction_amount_label"));
        affiliateCommissionTitleTextView.setText(appLevel.getLabel(R.string.affiliate_commission_label, "affiliate_commission_label"));
        transactionTitleTextView.setText(appLevel.getLabel(R.string.transactions, "transactions"));
        filterBtn.setText(appLevel.getLabel(R.string.filters, "filters"));
        dateRangeButton.setOnClickListener(this::applyCustomDateRange);
        fromDateCalender.setOnClickListener(this::onFromCalendarClick);
        toDateCalender.setOnClickListener(this::onToCalendarClick);
        fromDateTextInputEditText.setOnClickListener(this::onFromFieldClick);
        toDateTextInputEditText.setOnClickListener(this::onToFieldClick);
        statusTagCloseButton.setOnClickListener(this::clearStatusFilter);
        channelTagCloseButton.setOnClickListener(this::clearChannelFilter);
        itemTagCloseButton.setOnClickListener(this::clearItemFilter);
        filterBtn.setOnClickListener(this::onFilterClick);
        // The column count comes from a resource integer, so it can differ between screen
        // configurations.
        transactionsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.store_courses_columns_count_list)));
        setupDateSpinner();
        return v;
    }

    /**
     * Turns one row into a TransactionEntity. getDouble, getString and getJSONObject throw
     * JSONException on a missing key, which the task treats as a failed page. The amount gets the
     * currency symbol from resources, not one from the row.
     */
    private TransactionEntity parseTransaction(JSONObject transactionJson) throws JSONException {
        TransactionEntity transactionEntity = new TransactionEntity();
        transactionEntity.setAmount(currencySymbol + transactionJson.getDouble("TXNAMOUNT"));
        transactionEntity.setChannel(transactionJson.getString("CHANNELID"));
        // The date is nested as an object whose "$date" string is passed to AppUtils.formatDate.
        JSONObject dateOb = transactionJson.getJSONObject("createdDate");
        transactionEntity.setDate(AppUtils.formatDate(dateOb.getString("$date")));
        transactionEntity.setStatus(transactionJson.getString("STATUS"));
        transactionEntity.setUserName(transactionJson.getString("userName"));
        transactionEntity.setUserPhone(transactionJson.getString("userPhone"));
        transactionEntity.setTxnId(transactionJson.getString("TXNID"));
        transactionEntity.setOrderId(transactionJson.getString("ORDERID"));

        StringBuilder items = new StringBuilder();
        JSONArray itemsArray = transactionJson.getJSONArray("items");
        for (byte i = 0; i < itemsArray.length(); i++) {
            // Each title gets a ", " prefix; the first one is dropped below.
            items.append(", ").append(itemsArray.getJSONObject(i).getString("title"));
        }
        // Example: titles A and B build ", A, B", which becomes "A, B"; no items gives "".
        transactionEntity.setItems(items.length() > 0 ? items.substring(2) : "");

        // Thumbnail URL built from the host URL and the row's userId.
        transactionEntity.setProfilePicUrl(appLevel.getHostUrl() + "profile/" + transactionJson.getString("userId") + "/thumb");

        return transactionEntity;
    }

    /**
     * Both fields must be filled; otherwise a toast names the empty one and nothing loads. The
     * dates go into the segment string in the d/M/yyyy text that onDateSet wrote.
     */
    private void applyCustomDateRange(View v) {
        if (fromDateTextInputEditText.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), appLevel.getLabel(R.string.from_date_empty, "from_date_empty"), Toast.LENGTH_SHORT).show();
        } else if (toDateTextInputEditText.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), appLevel.getLabel(R.string.to_date_empty, "to_date_empty"), Toast.LENGTH_SHORT).show();
        } else {
            // Cleared before loading because results are appended, not replaced.
            transactions.clear();
            isCustomDate = true;
            dateSegment = "custom-" + fromDateTextInputEditText.getText() + "-" + toDateTextInputEditText.getText();
            loadTransactions(false);
        }
    }

    private void onFromCalendarClick(View v) {
        showDatePicker(true);
    }

    private void onToCalendarClick(View v) {
        showDatePicker(false);
    }

    private void onFromFieldClick(View v) {
        showDatePicker(true);
    }

    private void onToFieldClick(View v) {
        showDatePicker(false);
    }

    /**
     * Each tag's close button resets only its own filter and reloads from the first page through
     * applyFilters, keeping the other filters.
     */
    private void clearStatusFilter(View v) {
        statusFilter = "All";
        statusTagParent.setVisibility(View.GONE);
        applyFilters(statusFilter, channelFilter, itemIdFilter, itemNameFilter);
    }

    private void clearChannelFilter(View v) {
        channelFilter = "All";
        channelTagParent.setVisibility(View.GONE);
        applyFilters(statusFilter, channelFilter, itemIdFilter, itemNameFilter);
    }

    private void clearItemFilter(View v) {
        itemIdFilter = "";
        itemNameFilter = "";
        itemTagParent.setVisibility(View.GONE);
        applyFilters(statusFilter, channelFilter, itemIdFilter, itemNameFilter);
    }

    private void onFilterClick(View v) {
        showFiltersSheet();
    }

    /**
     * DatePicker months start at 0, hence the +1; day and month are not zero-padded.
     */
    private void onDateSet(boolean isFromDate, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (isFromDate) fromDateTextInputEditText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        else toDateTextInputEditText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
    }

    /**
     * Shows a tag for each filter that differs from its default and hides the whole tag row when
     * none does; called after each successful load.
     */
    private void updateFilterTags() {
        boolean areFiltersApplied = false;
        if (statusFilter.equalsIgnoreCase("All")) {
            statusTagParent.setVisibility(View.GONE);
        } else {
            areFiltersApplied = true;
            statusTagParent.setVisibility(View.VISIBLE);
        }

        if (channelFilter.equalsIgnoreCase("All")) {
            channelTagParent.setVisibility(View.GONE);
        } else {
            channelTagParent.setVisibility(View.VISIBLE);
            areFiltersApplied = true;
        }
        if (itemIdFilter.isEmpty()) {
            itemTagParent.setVisibility(View.GONE);
        } else {
            itemTagParent.setVisibility(View.VISIBLE);
            areFiltersApplied = true;
        }
        statusTagTextView.setText(statusFilter);
        channelTagTextView.setText(channelFilter);
        itemTagTextView.setText(itemNameFilter);
        if (areFiltersApplied)
            tagsParent.setVisibility(View.VISIBLE);
        else tagsParent.setVisibility(View.GONE);
    }

    private void showHideDateRangeButton() {
        if (isCustomDate)
            dateRangeParent.setVisibility(View.VISIBLE);
        else
            dateRangeParent.setVisibility(View.GONE);
    }

    /**
     * Fills the spinner with three translated options whose positions map to segment values in the
     * listener. It restores the position of a recreated view, or otherwise takes it from the
     * "DAYS" argument.
     */
    private void setupDateSpinner() {
        List<String> list = new ArrayList<>();
        list.add(appLevel.getLabel(R.string.last_7_days, "last_7_days"));
        list.add(appLevel.getLabel(R.string.last_30_days, "last_30_days"));
        list.add(appLevel.getLabel(R.string.date_range, "date_range"));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(requireActivity(), R.layout.item_course_search, R.id.autoCompleteItem, list);
        dateSegmentSpinner.setAdapter(dataAdapter);
        // Restores the previous choice when the view is recreated. The same-position guard below
        // then stops the listener from handling that restore, so it is handled here.
        if (lastSpinnerPosition != -1) {
            dateSegmentSpinner.setSelection(lastSpinnerPosition);
            reloadTransactions();
        } else if (getArguments() != null) {
            // indexOf gives -1 for an unknown value, so Math.max falls back to position 0
            // ("7days"). lastSpinnerPosition is still -1 here, so the listener handles the first
            // selection it receives, and that starts the first load.
            dateSegmentSpinner.setSelection(Math.max(0, java.util.Arrays.asList("7days", "30days", "date_range").indexOf(getArguments().getString("DAYS", "7days"))));
        }
        dateSegmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Ignores a position that was already handled, including the restored one, so the
                // same segment is not fetched twice.
                if (lastSpinnerPosition == position) {
                    return;
                }
                lastSpinnerPosition = position;
                switch (position) {
                    case 0:
                        dateSegment = "7days";
                        break;
                    case 1:
                        dateSegment = "30days";
                        break;
                    case 2:
                        // Nothing loads for this choice: reloadTransactions sees "date_range" and
                        // shows the date fields, and applyCustomDateRange later replaces the
                        // segment.
                        dateSegment = "date_range";
                        break;
                    default:
                        dateSegment = "7days";
                }
                // Cleared so reloadTransactions finds an empty list and, unless the range choice
                // is active, starts a fresh load.
                transactions.clear();
                reloadTransactions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Listener method, also called from this fragment; true fetches the next page and false the
     * first.
     */
    @Override
    public void loadTransactions(boolean loadMore) {
        loadingMoreTransactions = loadMore;
        // A load-more still running has already added 12 to skipCount in onPreExecute and, once
        // cancelled, will not reach onPostExecute, so its step is undone here. Example: a
        // load-more at 12 in flight, then another load-more, gives 0 here and 12 again in
        // onPreExecute, not 24.
        if (loadTransactionsTask != null) {
            if (loadTransactionsTask.getStatus() != AsyncTask.Status.FINISHED && loadTransactionsTask.loadMore) {
                skipCount -= 12;
            }
            loadTransactionsTask.cancel(true);
        }
        loadTransactionsTask = new LoadTransactionsTask();
        // Runs on the shared thread pool rather than the serial default executor.
        loadTransactionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getSkipCount() {
        return skipCount;
    }

    private void showDatePicker(boolean isFromDate) {
        // Keeps at most one picker open at a time.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }
        Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);    // current year
        int mMonth = cal.get(Calendar.MONTH);  // current month
        int mDay = cal.get(Calendar.DAY_OF_MONTH); // current day

        // Opens at today's date; the lambda carries which field the chosen date is written to.
        datePickerDialog = new DatePickerDialog(getActivity(), (view, year, monthOfYear, dayOfMonth) -> onDateSet(isFromDate, view, year, monthOfYear, dayOfMonth), mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Reuses one sheet instance, dismissing it first if it is showing, and passes the current
     * filters as arguments so the sheet starts from them. The sheet reports back through
     * resetFilters or applyFilters.
     */
    private void showFiltersSheet() {
        if (filtersBottomSheet == null) {
            filtersBottomSheet = new TransactionFiltersBottomSheet();
        } else if (filtersBottomSheet.isAdded()) {
            filtersBottomSheet.dismiss();
        }
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL", channelFilter);
        bundle.putString("STATUS", statusFilter);
        bundle.putString("ITEM_ID", itemIdFilter);
        bundle.putString("ITEM_TITLE", itemNameFilter);
        filtersBottomSheet.setArguments(bundle);
        filtersBottomSheet.setFiltersListener(this);
        // The sheet is not shown when no fragment manager is available.
        if (getFragmentManager() != null)
            filtersBottomSheet.show(getFragmentManager(), "TransactionFiltersBottomSheet");
    }

    @Override
    public void resetFilters() {
        statusFilter = "All";
        channelFilter = "All";
        itemIdFilter = "";
        transactions.clear();
        skipCount = 0;
        loadTransactions(false);
    }

    @Override
    public void applyFilters(String statusFilter, String channelFilter, String itemId, String itemTitle) {
        this.statusFilter = statusFilter;
        this.channelFilter = channelFilter;
        this.itemIdFilter = itemId;
        this.itemNameFilter = itemTitle;
        transactions.clear();
        skipCount = 0;
        loadTransactions(false);
    }

    /**
     * Sets what a load depends on (currency symbol, user session, and an adapter over the shared
     * list), then loads the first page only when the list is empty and no custom range is pending.
     * Called from the spinner listener and when setupDateSpinner restores a position.
     */
    void reloadTransactions() {
        // Only the unapplied "date_range" segment turns the flag on here; applyCustomDateRange
        // sets it itself when a range is sent.
        isCustomDate = dateSegment != null && dateSegment.equalsIgnoreCase("date_range");
        showHideDateRangeButton();
        if (getActivity() != null) {
            getActivity().setTitle(appLevel.getLabel(R.string.sales, "sales"));
        }
        currencySymbol = getString(R.string.currency_symbol);
        userSession = UserSession.getInstance(getActivity());
        transactionsAdapter = new TransactionsAdapter(getActivity(), transactions, this);
        transactionsRecyclerView.setAdapter(transactionsAdapter);
        // When the view is recreated with rows still in the list, they are shown again without a
        // network call.
        if (transactions.size() == 0 && !isCustomDate) {
            loadTransactions(false);
        }
    }
}
