package util;

import android.app.Activity;
import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.entities.BookEntity;
import com.satyblissed.learn.R;

import helpers.DimenUtil;

/** Checkout of one item: its order details and payment choice (login first). */
public final class CheckoutHelper {
    private CheckoutHelper() { }

    public static void openCheckout(BookEntity book, Activity activity, boolean fromStore) {
        if (DimenUtil.showLoginAlertIfNeeded(activity, "STORE",
                ApplicationLevel.getInstance().getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"),
                "course", book.getBookId(), book.getWebUrlId())) {
            return;
        }
        activity.startActivity(new Intent(activity, OrderDetailsActivity.class).putExtra("ITEM", book));
    }

    /** Single-click checkout: the same order screen for the one item. */
    public static void openSingleClickCheckout(BookEntity book, Activity activity, boolean fromStore) {
        openCheckout(book, activity, fromStore);
    }
}
