/*
 * Shows the result of a payment from the extras it was started with, then sends the user on: to
 * the library tab when the gateway answered "success", else to the store tab. The screen is filled
 * once in onCreate and keeps no state beyond its view binding.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.binding.CheckoutPostPaymentBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.home.activities.HomeActivity
import com.satyblissed.learn.R

/**
 * After a payment: the gateway's answer (RESPONSE "success" or not, MESSAGE), the order and the
 * amount; the button goes to the library when paid, else back to the store.
 */
class PostPaymentActivity : AppCompatActivity() {

    lateinit var binding: CheckoutPostPaymentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CheckoutPostPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val app = ApplicationLevel.getInstance()
        // Only the exact string "success" counts as paid. A missing or any other RESPONSE takes
        // the unpaid path for the button label, the keep-learning text and the tab.
        val paid = intent.getStringExtra("RESPONSE") == "success"
        val orderId = intent.getStringExtra("ORDER_ID") ?: ""
        // When MESSAGE is missing, the not-received text formatted with the order id is shown,
        // whether or not the payment counts as paid.
        binding.txtSuccessMessage.text = intent.getStringExtra("MESSAGE")
            ?: app.getFormattedString(R.string.payment_not_received, "payment_not_received", orderId)
        binding.txtOrderId.text = app.getFormattedString(R.string.order_placed, "order_placed", orderId)
        binding.txtPrice.text = intent.getStringExtra("SUB_TOTAL") ?: ""
        binding.txtKeepLearning.visibility = if (paid) View.VISIBLE else View.GONE
        binding.btnLogin.text = app.getLabel(if (paid) R.string.library else R.string.home, if (paid) "library" else "home")
        binding.btnLogin.setOnClickListener {
            // CLEAR_TOP removes the screens above an existing HomeActivity in the task, and finish
            // closes this one, so back does not return to the payment result.
            startActivity(Intent(this, HomeActivity::class.java).putExtra("GO_TO_TAB", if (paid) "LIBRARY" else "STORE")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }
}
