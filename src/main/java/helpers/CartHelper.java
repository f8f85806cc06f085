/*
 * Sends a store item either to enrolment or to the cart. Free items are ordered at once through
 * the orders endpoint; paid ones are added to the cart kept in UserSession. The cart sheet or the
 * billing screen opens on request. Every method is static and works on the Activity the caller
 * passes in.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.entities.BookEntity;
import com.satyblissed.learn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import analytics.CartDialogFragment;
import network.ApiClient;
import utils.UserSession;

public final class CartHelper {
    private CartHelper() { }

    /** Shows the cart sheet over the activity. */
    public static void openCart(android.app.Activity activity) {
        // The activity is cast to FragmentActivity, so passing any other activity throws
        // ClassCastException.
        CartDialogFragment.getInstance().show(((FragmentActivity) activity).getSupportFragmentManager(), "Order Dialog Fragment");
    }

    /**
     * A free item is ordered at once (the server enrols the user) and the screen reloads to show
     * it; a paid item goes into the cart, and the cart opens when showCart.
     */
    public static void addToCart(BookEntity book, Activity activity, boolean showCart) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // An item counts as free only when its price or MRP is exactly the string "0"; "0.00" goes
        // to the cart.
        if ("0".equals(book.getPrice()) || "0".equals(book.getMrp())) {
            // A guest sees the login alert instead, and nothing is ordered.
            if (DimenUtil.showLoginAlertIfNeeded(activity, "STORE",
                    app.getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"), "course",
                    book.getBookId(), book.getWebUrlId())) {
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("items", book.getBookId());
            ApiClient.inBackground(() -> ApiClient.post("orders", params), r -> {
                // A null response counts as a failure, the same as a non-200 status.
                if (r != null && r.getStatusCode() == 200) {
                    Toast.makeText(activity, app.getLabel(R.string.enrolled_message, "enrolled_message"), Toast.LENGTH_SHORT).show();
                    // Restarting with the same intent reloads the screen, so it shows the new
                    // enrolment.
                    activity.startActivity(new Intent(activity.getIntent()));
                    activity.finish();
                } else {
                    Toast.makeText(activity, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        UserSession session = UserSession.getInstance(activity);
        JSONArray cart = session.getCart();
        boolean present = false;
        for (int i = 0; i < cart.length(); i++) {
            // Scans every entry; |= keeps present true once any itemId matches.
            present |= book.getBookId().equals(cart.optJSONObject(i).optString("itemId"));
        }
        if (!present) {
            try {
                // If building the entry throws, for example because the book's JSON cannot be
                // parsed for vid, the cart is left without the new item.
                cart.put(new JSONObject().put("itemId", book.getBookId()).put("itemName", book.getTitle())
                        .put("imageSrc", book.getThumbnailUrl()).put("subTotal", book.getPrice())
                        .put("itemType", book.getCourseType()).put("vid", new JSONObject(book.getBookJsonObject()).optString("vid")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cart is saved only when an item was added.
            session.saveCart(cart);
        }
        // The sheet opens even when the item was already in the cart.
        if (showCart) openCart(activity);
    }

    /** A subscription plan: billing details first, then its checkout. */
    public static void startRecurringPurchase(Activity activity, BookEntity book) {
        activity.startActivity(new Intent(activity, BillingDetailsActivity.class).putExtra("ITEM", book));
    }
}
