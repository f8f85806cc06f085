/*
 * Serves two sheets from one class; which one depends on whether product variants were set before
 * the view is built. With variants, it lists each plan's type and first validity price, and a tap
 * dismisses the sheet and hands the plan to the registered callback. Without them, it lists the
 * session's cart JSON, sums the subtotals, and lets a row be removed and saved. Checkout is
 * offered only when the cart has items. getInstance keeps one cached sheet and makes a fresh one
 * only when none exists or the cached one is already added.
 */
package analytics

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.ProductVariantOld
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.satyblissed.learn.R
import tj.PlainViews
import utils.UserSession

/**
 * The cart sheet (getInstance): the session's cart items, their total, remove, and checkout to the
 * order screen. newInstance() is the plan sheet of a course: its plans, a tap picks one.
 */
class CartDialogFragment : BottomSheetDialogFragment() {

    private var productVariants: ArrayList<ProductVariantOld>? = null
    private var onVariantSelected: ((ProductVariantOld?) -> Unit)? = null

    fun setProductVariants(variants: ArrayList<ProductVariantOld>?) {
        productVariants = variants
    }

    fun setOnVariantSelectedListener(listener: (ProductVariantOld?) -> Unit) {
        onVariantSelected = listener
    }

    fun getCartItems(): List<UserSession.CartItem> = UserSession.getInstance(ApplicationLevel.getInstance()).cartItems

    fun isCartEmpty() = getCartItems().isEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val session = UserSession.getInstance(requireContext())
        // An empty session symbol falls back to the currency_symbol resource.
        val symbol = session.currencySymbol.ifEmpty { getString(R.string.currency_symbol) }
        val list = PlainViews.column(requireContext())
        val variants = productVariants
        if (variants != null) {
            PlainViews.row(list, app.getLabel(R.string.choose_plan, "choose_plan"), 20f, true)
            for (v in variants) {
                // Only the first validity option is shown; with none, the label and price are
                // blank.
                val price = v.validityVariants.firstOrNull()
                PlainViews.row(list, v.productType + "  " + (price?.label ?: "") + "  " + symbol + (price?.price ?: ""), 16f) {
                    dismiss()
                    onVariantSelected?.invoke(v)
                }
            }
            return PlainViews.scroll(list)
        }
        PlainViews.row(list, app.getLabel(R.string.cart, "cart"), 20f, true)
        var total = 0.0
        val cart = session.cart
        for (i in 0 until cart.length()) {
            val item = cart.getJSONObject(i)
            PlainViews.row(list, item.optString("itemName") + "  " + symbol + item.optString("subTotal"))
            PlainViews.row(list, app.getLabel(R.string.remove, "remove"), 14f) {
                // Each remove row captured its own index, so the sheet closes after saving. Left
                // open, the later rows would point one past their item.
                cart.remove(i)
                session.saveCart(cart)
                dismiss()
            }
            // Subtotals are summed as doubles and printed with two decimals: "100" and "49.5" give
            // 149.50.
            total += item.optString("subTotal", "0").toDouble()
        }
        PlainViews.row(list, app.getLabel(R.string.total, "total") + ": " + symbol + "%.2f".format(total), 18f, true)
        if (cart.length() > 0) {
            PlainViews.row(list, app.getLabel(R.string.checkout, "checkout"), 18f, true) {
                dismiss()
                startActivity(Intent(requireContext(), OrderDetailsActivity::class.java))
            }
        }
        return PlainViews.scroll(list)
    }

    companion object {
        private var instance: CartDialogFragment? = null

        @JvmStatic
        fun getInstance(): CartDialogFragment {
            // An already added fragment cannot be shown again, so a new sheet is made then;
            // otherwise the cached one is returned.
            if (instance == null || instance!!.isAdded) instance = CartDialogFragment()
            return instance!!
        }

        /** The plan sheet. */
        @JvmStatic
        fun newInstance() = CartDialogFragment()
    }

    fun clearCart() {
        // Only the cart key is removed from SessionUtility's preferences.
        util.SessionUtility.getInstance(ApplicationLevel.getInstance()).prefs.edit().remove("cart").apply()
    }
}
