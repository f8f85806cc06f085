/*
 * Builds an order from one of three sources, chosen by the type of the ITEM extra: a BookEntity, a
 * ShoppingCartOrderEntity live seat, or otherwise the saved cart. onCreate fills itemIds, plans
 * and total, which placeOrder, pay and openPostPayment read later. placeOrder posts either the
 * orders call or the seat's livesessions call. For a normal order it then removes those items from
 * the cart and either opens post-payment when the server says enrolled, or shows
 * PaymentOptionSheet, whose result calls pay. pay opens FedaPayActivity or asks the server for the
 * payment status.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.OrderDetailsBinding
import app.binding.PaymentOptionSheetBinding
import app.viewmodel.PaymentOptionViewModel
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.satyblissed.learn.R
import helpers.DimenUtil
import network.ApiClient
import org.json.JSONObject
import util.SessionUtility
import utils.UserSession

/**
 * The order: the item given (ITEM, a store item) or the cart's items, each with its chosen plan,
 * their total, and the payment choice. Proceed places the order on the server (a free order enrols
 * at once); a paid one goes to the gateway picked (FedaPay's page, or another gateway, which answers
 * whether it was paid), then to the post-payment screen. A paid live seat (ITEM a
 * ShoppingCartOrderEntity, with PAYMENT_GATEWAY) is ordered through its session with that gateway
 * and left unpaid.
 */
class OrderDetailsActivity : AppCompatActivity() {

    lateinit var binding: OrderDetailsBinding
    /**
     * Holds the ids of everything in the order, in source order; they are sent comma-joined and
     * used to prune the cart.
     */
    private val itemIds = ArrayList<String>()
    /** The chosen plan of each item that has one, as "itemId:planId". */
    private val plans = ArrayList<String>()
    /**
     * Non-null only when ITEM was a live seat, which switches placeOrder to the seat's endpoint
     * and skips both the cart cleanup and the payment choice.
     */
    private var seat: ShoppingCartOrderEntity? = null
    /**
     * The sum of the item prices, where unparsable prices count as 0.0; for example, cart
     * subtotals "10", "abc" and "5.5" total 15.5.
     */
    private var total = 0.0
    /**
     * Prefixes every amount shown or passed on: the CURRENCY_SYMBOL extra if present, else the
     * session's symbol, else the app's currency_symbol string.
     */
    private var symbol = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OrderDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val app = ApplicationLevel.getInstance()
        symbol = intent.getStringExtra("CURRENCY_SYMBOL") ?: UserSession.getInstance(this).currencySymbol.ifEmpty { getString(R.string.currency_symbol) }
        binding.shimmerLayout.root.visibility = View.GONE
        binding.txtOrderDetailsLabel.text = app.getLabel(R.string.order_details, "order_details")
        val names = ArrayList<String>()
        val item = intent.getSerializableExtra("ITEM")
        if (item is BookEntity) {
            itemIds.add(item.bookId)
            names.add(item.title)
            total = item.price.toDoubleOrNull() ?: 0.0
            // A plan is recorded only when the book's JSON has a non-empty vid; for example, book
            // b1 with vid v2 adds "b1:v2".
            JSONObject(item.bookJsonObject).optString("vid").takeIf { it.isNotEmpty() }?.let { plans.add(item.bookId + ":" + it) }
        } else if (item is ShoppingCartOrderEntity) {
            seat = item
            itemIds.add(item.itemId)
            names.add(item.itemName)
            total = item.subTotal.toDoubleOrNull() ?: 0.0
        } else {
            val cart = UserSession.getInstance(this).cart
            for (i in 0 until cart.length()) {
                val o = cart.getJSONObject(i)
                itemIds.add(o.optString("itemId"))
                names.add(o.optString("itemName"))
                total += o.optString("subTotal", "0").toDoubleOrNull() ?: 0.0
                o.optString("vid").takeIf { it.isNotEmpty() }?.let { plans.add(o.optString("itemId") + ":" + it) }
            }
        }
        binding.txtCoursePriceLabel.text = names.joinToString("\n")
        // %.2f formats in the default locale, so 12.5 shows as 12.50 or 12,50 depending on that
        // locale.
        binding.txtCoursePrice.text = symbol + "%.2f".format(total)
        binding.txtNetPay.text = app.getLabel(R.string.total, "total") + ": " + symbol + "%.2f".format(total)
        binding.btnProceed.text = app.getLabel(R.string.proceed_to_pay, "proceed_to_pay")
        // With no ITEM and an empty cart there is nothing to order, so Proceed stays disabled.
        binding.btnProceed.isEnabled = itemIds.isNotEmpty()
        binding.btnProceed.setOnClickListener { placeOrder() }
        binding.ibBack.setOnClickListener { finish() }
    }

    private fun placeOrder() {
        val app = ApplicationLevel.getInstance()
        // When this returns true no order is placed and the button is left enabled.
        if (DimenUtil.showLoginAlertIfNeeded(this, "STORE", app.getLabel(R.string.login_alert_on_checkout, "login_alert_on_checkout"))) return
        // The button is disabled during the request so a second tap cannot post the order twice,
        // and it is re-enabled when any response arrives.
        binding.btnProceed.isEnabled = false
        // A local val copy lets the seat be smart-cast to non-null inside the lambdas, which a
        // mutable property would not allow.
        val seat = seat
        // This picks the endpoint and form fields. Items a and b with plan a:v1 post orders with
        // items "a,b" and plans "a:v1". A seat posts livesessions/{itemId}/order with only the
        // gateway, which is empty when PAYMENT_GATEWAY is absent.
        val call = if (seat == null) "orders" to hashMapOf("items" to itemIds.joinToString(","), "plans" to plans.joinToString(","))
            else "livesessions/${seat.itemId}/order" to hashMapOf("paymentGateway" to (intent.getStringExtra("PAYMENT_GATEWAY") ?: ""))
        ApiClient.inBackground({ ApiClient.post(call.first, call.second) }) { r ->
            binding.btnProceed.isEnabled = true
            if (r == null || r.statusCode != 200) {
                Toast.makeText(this, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
                return@inBackground
            }
            val order = JSONObject(r.body)
            // A seat order goes straight to post-payment with the server's own status, with no
            // payment step, and the cart is left alone.
            if (seat != null) return@inBackground openPostPayment(order.optString("orderId"), order.optString("status"), null)
            // The cart is cleared as soon as the server accepts the order, before any payment, so
            // the items leave the cart even if payment is then abandoned.
            removeFromCart()
            if (order.optString("status") == "enrolled") {
                openPostPayment(order.optString("orderId"), "success",
                    app.getLabel(R.string.enrolled_message, "enrolled_message"))
            } else {
                choosePayment(order.optString("orderId"))
            }
        }
    }

    private fun removeFromCart() {
        val session = UserSession.getInstance(this)
        val cart = session.cart
        // Walking from the end keeps the indices of entries not yet visited valid, because
        // removing an entry shifts the later ones left.
        for (i in cart.length() - 1 downTo 0) if (itemIds.contains(cart.getJSONObject(i).optString("itemId"))) cart.remove(i)
        session.saveCart(cart)
    }

    /** The payment choice: the org's gateway (default payment) or billing. */
    private fun choosePayment(orderId: String) {
        // An empty configured gateway falls back to razorpay, and the amount passed is the
        // formatted total with its symbol.
        PaymentOptionSheet.newInstance(orderId, SessionUtility.getInstance(this).getPaymentGateway().ifEmpty { "razorpay" },
            symbol + "%.2f".format(total)).show(supportFragmentManager, PaymentOptionSheet.TAG)
    }

    fun pay(orderId: String, gateway: String) {
        // FedaPay gets its own screen with the order, amount, item ids and the user's contact
        // fields, and this screen stays open behind it.
        if (gateway == "fedapay") {
            val user = SessionUtility.getInstance(this)
            startActivity(Intent(this, FedaPayActivity::class.java)
                .putExtra("ORDER_ID", orderId).putExtra("TOTAL_PAYABLE_AMOUNT", total)
                .putExtra("ITEM_COUNT", itemIds.size).putExtra("ITEM_IDS", itemIds.joinToString(","))
                .putExtra("EMAIL_ID", user.getUserString("email")).putExtra("NAME", user.getUserString("name"))
                .putExtra("PHONE_NUMBER", user.getUserString("phone")))
            return
        }
        // The other gateways and billing are billing services: the stand-in answers whether the order was paid.
        ApiClient.inBackground({ ApiClient.get("payments/$orderId/status", hashMapOf("gateway" to gateway)) }) { r ->
            val status = r?.takeIf { it.statusCode == 200 }?.let { JSONObject(it.body).optString("status") } ?: ""
            openPostPayment(orderId, if (status == "paid") "success" else status, null)
        }
    }

    private fun openPostPayment(orderId: String, response: String, message: String?) {
        startActivity(Intent(this, PostPaymentActivity::class.java)
            .putExtra("ORDER_ID", orderId).putExtra("RESPONSE", response).putExtra("MESSAGE", message)
            .putExtra("SUB_TOTAL", symbol + "%.2f".format(total)))
        // finish removes the order screen, so going back from post-payment does not return to an
        // order already placed.
        finish()
    }
}

/**
 * How to pay an order: the default payment (the org's gateway) or billing. Continue hands the
 * choice to the order screen; the check icon leaves without paying.
 */
class PaymentOptionSheet : BottomSheetDialogFragment() {

    lateinit var binding: PaymentOptionSheetBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the sheet was created without the Bundle that newInstance
        // sets.
        val args = requireArguments()
        val model = ViewModelProvider(this)[PaymentOptionViewModel::class.java]
        binding = PaymentOptionSheetBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        binding.setViewModel(model)
        binding.defaultPayText.text = args.getString("GATEWAY")
        binding.finalText.text = args.getString("AMOUNT")
        binding.finalBillingPayText.text = args.getString("AMOUNT")
        // A null result means nothing has been submitted yet. False only dismisses; true pays with
        // the gateway unless useDefaultPayment is exactly false, in which case it pays with
        // billing, so a null choice counts as the default.
        model.result.observe(viewLifecycleOwner) { submitted ->
            if (submitted == null) return@observe
            dismiss()
            // The safe cast skips payment when the host activity is not OrderDetailsActivity.
            if (submitted) (activity as? OrderDetailsActivity)?.pay(args.getString("ORDER_ID")!!,
                if (model.useDefaultPayment.value != false) args.getString("GATEWAY")!! else "billing")
        }
        return binding.root
    }

    companion object {
        const val TAG = "payment_option"

        /**
         * All three values travel in the arguments, so they survive the sheet being recreated.
         */
        fun newInstance(orderId: String, gateway: String, amount: String) = PaymentOptionSheet().apply {
            arguments = Bundle().apply {
                putString("ORDER_ID", orderId)
                putString("GATEWAY", gateway)
                putString("AMOUNT", amount)
            }
        }
    }
}
