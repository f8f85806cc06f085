package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.binding.EmailPhoneLoginBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.UserSignUpActivity
import com.galridex.reader.home.activities.HomeActivity
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONObject
import tj.PlainViews
import util.SessionUtility

/**
 * Login with email and password (plain screen): the server checks them and issues a token; the
 * user's record and the org's settings are saved, then home opens at the GO_TO_TAB extra. With
 * IS_VERIFY_PHONE / IS_VERIFY_EMAIL it shows what is to be verified. "Sign up" opens the sign-up
 * form with the same extras.
 */
open class EmailPhoneLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = ApplicationLevel.getInstance()
        val session = SessionUtility.getInstance(app)
        val column = PlainViews.column(this)
        setContentView(PlainViews.scroll(column))
        when {
            intent.getBooleanExtra("IS_VERIFY_PHONE", false) -> {
                verifyPhone()
                return
            }
            intent.getBooleanExtra("IS_VERIFY_EMAIL", false) -> {
                PlainViews.row(column, app.getLabel(R.string.verify_email, "verify_email"), 22f, true)
                PlainViews.row(column, session.getUserString("email"))
                return
            }
        }
        PlainViews.row(column, app.getLabel(R.string.login, "login"), 22f, true)
        val email = EditText(this).apply { hint = app.getLabel(R.string.email, "email"); id = R.id.login_email }
        val password = EditText(this).apply {
            hint = app.getLabel(R.string.password, "password"); id = R.id.login_password
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        column.addView(email)
        column.addView(password)
        val message = PlainViews.row(column, "")
        addExtraViews(column)
        column.addView(Button(this).apply {
            text = app.getLabel(R.string.login, "login"); id = R.id.login_button
            setOnClickListener {
                isEnabled = false
                val params = hashMapOf("email" to email.text.toString(), "password" to password.text.toString(),
                    "app" to "android")
                ApiClient.inBackground({ logIn(params) }) { error ->
                    isEnabled = true
                    if (error == null) openHome() else message.text = error
                }
            }
        })
        column.addView(Button(this).apply {
            text = app.getLabel(R.string.sign_up, "sign_up"); id = R.id.login_sign_up
            setOnClickListener {
                startActivity(Intent(this@EmailPhoneLoginActivity, UserSignUpActivity::class.java).putExtras(forwardedExtras()))
                finish()
            }
        })
    }

    /**
     * Phone verification on the email/phone layout: the saved phone (editable) gets a code from the
     * server; the code typed back marks the phone verified on the profile. "Skip" leaves.
     */
    private fun verifyPhone() {
        val app = ApplicationLevel.getInstance()
        val session = SessionUtility.getInstance(app)
        val b = EmailPhoneLoginBinding.inflate(layoutInflater)
        setContentView(b.root)
        // field names follow the binding's constructor: txtTerms is the title, etOtp the phone
        // number, txtHeading the skip link, txtSubHeading the message
        for (v in listOf(b.fab, b.inputLayoutName, b.inputLayoutEmail, b.inputLayoutNumber, b.cvMain, b.otpView,
            b.rlProgress.root)) v.visibility = View.GONE
        b.txtTerms.text = app.getLabel(R.string.verify_phone, "verify_phone")
        b.etOtp.setText(session.getUserString("phone").removePrefix(b.countryCodePicker.selectedCountryCodeWithPlus))
        b.btnContinue.text = app.getLabel(R.string.send_code, "send_code")
        b.txtHeading.text = app.getLabel(R.string.skip, "skip")
        b.txtHeading.setOnClickListener { finish() }
        var sentCode: String? = null
        var phone = ""
        b.btnContinue.setOnClickListener {
            if (sentCode == null) {
                phone = (b.countryCodePicker.selectedCountryCodeWithPlus + b.etOtp.text).replace(" ", "")
                ApiClient.inBackground({ ApiClient.post("signup/mobile/sendotp", hashMapOf("phone" to phone)) }) { r ->
                    val answer = if (r?.statusCode == 200) JSONObject(r.body) else null
                    if (answer?.optBoolean("response") == true) {
                        sentCode = answer.getString("otp")
                        b.otpView.visibility = View.VISIBLE
                        b.btnContinue.text = app.getLabel(R.string.verify, "verify")
                        b.txtSubHeading.text = app.getFormattedString(R.string.otp_sent_on, "otp_sent_on", phone)
                    } else {
                        b.txtSubHeading.text = answer?.optString("message") ?: app.getLabel(R.string.somethingwentwrong, "somethingwentwrong")
                    }
                }
            } else if (b.otpView.text.toString().trim() != sentCode) {
                b.txtSubHeading.text = app.getLabel(R.string.invalid_otp, "invalid_otp")
            } else {
                val userData = JSONObject().put("phone", phone).put("phoneVerified", true).toString()
                ApiClient.inBackground({
                    val saved = ApiClient.post("/users/" + app.currentUserId + "/profile", hashMapOf("userData" to userData))
                    val user = if (saved.statusCode == 200) ApiClient.get("/user/getById", HashMap()) else saved
                    if (user.statusCode == 200) session.saveUserDetails(user.body)
                    user.statusCode == 200
                }) { ok -> if (ok == true) finish() else b.txtSubHeading.text = app.getLabel(R.string.somethingwentwrong, "somethingwentwrong") }
            }
        }
    }

    /** Views a kind of login adds above the login button. */
    protected open fun addExtraViews(column: LinearLayout) {}

    /** What sign-up and home are told about where the user was going. */
    protected fun forwardedExtras(): Bundle = Bundle().apply {
        for (key in listOf("IS_CART_READY", "GO_TO_TAB", "COURSE_WEB_URL")) intent.getStringExtra(key)?.let { putString(key, it) }
        putBoolean("BOOK_ENTITY_FLAG", intent.getBooleanExtra("BOOK_ENTITY_FLAG", false))
    }

    /** The status of the server's answer to the last logIn's login request (0 when none came). */
    protected var loginStatus = 0

    /** Logs in on the server and saves the session; answers null, or the server's message ("Something went wrong." when the login failed without one). */
    protected fun logIn(params: HashMap<String, String>): String? {
        val app = ApplicationLevel.getInstance()
        val session = SessionUtility.getInstance(app)
        loginStatus = 0
        try {
            val login = ApiClient.post("login", params)
            loginStatus = login.statusCode
            if (login.statusCode != 200) return JSONObject(login.body).optString("message")
            val body = JSONObject(login.body)
            app.setUserId(body.getString("_id"))
            app.setAccountId(body.getString("userId"))
            app.setAuthToken(body.getString("authToken"))
            val user = ApiClient.get("/user/getById", HashMap())
            if (user.statusCode != 200) return user.body
            session.saveUserDetails(user.body)
            val org = ApiClient.get("organizations/" + app.orgId + "/settings", HashMap())
            if (org.statusCode == 200) session.saveOrg(org.body)
            return null
        } catch (e: Exception) { // the server could not be reached, or its answer was not what a login gives
            return app.getLabel(R.string.somethingwentwrong, "somethingwentwrong")
        }
    }

    protected fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java)
            .putExtra("GO_TO_TAB", intent.getStringExtra("GO_TO_TAB") ?: "STORE")
            .putExtra("IS_FROM_LOGIN_REGISTER", true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }
}
