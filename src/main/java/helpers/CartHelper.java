package helpers;

import androidx.fragment.app.FragmentActivity;

import analytics.CartDialogFragment;

public final class CartHelper {
    private CartHelper() { }

    /** Shows the cart sheet over the activity. */
    public static void openCart(android.app.Activity activity) {
        CartDialogFragment.getInstance().show(((FragmentActivity) activity).getSupportFragmentManager(), "Order Dialog Fragment");
    }
}
