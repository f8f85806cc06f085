/*
 * Lists the caller's transaction list with one card per sale, rebuilding each card's text rows on
 * bind. Paging is driven from binding: when the last row of a full page is bound, the adapter sets
 * the static refreshing flag and asks the listener to load more. The list is shared by reference,
 * so updateItems only has to redraw.
 */
package adapters;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.TransactionEntity;

import java.util.ArrayList;

import tj.PlainViews;

/** The sales list: one card a sale; reaching the last row asks the listener for the next page. */
public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.Holder> {

    public interface TransactionsAdapterListener {
        void loadTransactions(boolean loadMore);

        int getSkipCount();
    }

    /** A page load is running (reset by the listener when it ends). */
    public static boolean refreshing = false;
    private static final int PAGE = 12;
    private final Activity activity;
    private final ArrayList<TransactionEntity> transactions;
    private final TransactionsAdapterListener listener;

    public TransactionsAdapter(Activity activity, ArrayList<TransactionEntity> transactions, TransactionsAdapterListener listener) {
        this.activity = activity;
        this.transactions = transactions;
        this.listener = listener;
    }

    /** The shared list changed. */
    public void updateItems() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout column = PlainViews.column(activity);
        column.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(column);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TransactionEntity t = transactions.get(position);
        // Holders are recycled and rows are appended to them, so old rows are cleared first;
        // otherwise a reused card would show two sales.
        holder.column.removeAllViews();
        PlainViews.row(holder.column, t.getUserName() + "  " + t.getAmount(), 16f, true);
        PlainViews.row(holder.column, t.getItems());
        PlainViews.row(holder.column, t.getStatus() + " · " + t.getChannel() + " · " + t.getDate(), 12f);
        PlainViews.row(holder.column, "Order " + t.getOrderId() + " · Txn " + t.getTxnId() + " · " + t.getUserPhone(), 12f);
        // The last row of a full page: the next page (the listener moves skip on by 12).
        if (position == transactions.size() - 1 && transactions.size() >= listener.getSkipCount() + PAGE && !refreshing) {
            // The flag is set before the call, so binding the last row again before the load ends
            // asks for nothing. With skip 0 and 12 sales, binding row 11 loads more. With 7 sales
            // nothing loads, since 7 is under 0 + 12.
            refreshing = true;
            listener.loadTransactions(true);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout column;

        Holder(LinearLayout column) {
            super(column);
            this.column = column;
        }
    }
}
