package analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.satyblissed.learn.R
import tj.PlainViews
import utils.UserSession

/** The cart sheet: the session's cart items and their total (checkout comes with its own issue). */
class CartDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val session = UserSession.getInstance(requireContext())
        val list = PlainViews.column(requireContext())
        PlainViews.row(list, app.getLabel(R.string.cart, "cart"), 20f, true)
        var total = 0.0
        for (item in session.cartItems) {
            PlainViews.row(list, item.itemName + "  " + session.currencySymbol + item.subTotal)
            total += item.subTotal.toDouble()
        }
        PlainViews.row(list, app.getLabel(R.string.total, "total") + ": " + session.currencySymbol + "%.2f".format(total), 18f, true)
        return PlainViews.scroll(list)
    }

    companion object {
        private var instance: CartDialogFragment? = null

        @JvmStatic
        fun getInstance(): CartDialogFragment {
            if (instance == null || instance!!.isAdded) instance = CartDialogFragment()
            return instance!!
        }
    }

    /** The cart's items (the session's). */
    fun getCartItems(): List<UserSession.CartItem> = UserSession.getInstance(ApplicationLevel.getInstance()).cartItems

    fun isCartEmpty(): Boolean = getCartItems().isEmpty()

    fun clearCart() {
        util.SessionUtility.getInstance(ApplicationLevel.getInstance()).prefs.edit().remove("cart").apply()
    }
}
