package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.home.activities.HomeActivity
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONObject
import tj.PlainViews
import util.SessionUtility

/**
 * Login with email and password (plain screen): the server checks them and issues a token; the
 * user's record and the org's settings are saved, then home opens at the GO_TO_TAB extra. With
 * IS_VERIFY_PHONE / IS_VERIFY_EMAIL it shows what is to be verified.
 */
class EmailPhoneLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = ApplicationLevel.getInstance()
        val session = SessionUtility.getInstance(app)
        val column = PlainViews.column(this)
        setContentView(PlainViews.scroll(column))
        when {
            intent.getBooleanExtra("IS_VERIFY_PHONE", false) -> {
                PlainViews.row(column, app.getLabel(R.string.verify_phone, "verify_phone"), 22f, true)
                PlainViews.row(column, session.getUserString("phone"))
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
    }

    /** Logs in on the server and saves the session; answers null, or the server's message. */
    private fun logIn(params: HashMap<String, String>): String? {
        val app = ApplicationLevel.getInstance()
        val session = SessionUtility.getInstance(app)
        val login = ApiClient.post("login", params)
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
    }

    private fun openHome() {
        startActivity(Intent(this, HomeActivity::class.java)
            .putExtra("GO_TO_TAB", intent.getStringExtra("GO_TO_TAB") ?: "STORE")
            .putExtra("IS_FROM_LOGIN_REGISTER", true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }
}
