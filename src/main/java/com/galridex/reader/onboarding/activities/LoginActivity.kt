package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import auth.google.GoogleSignInClients
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.UserSignUpActivity
import com.satyblissed.learn.R
import network.ApiClient
import signin.SignInService
import utils.AppUtils

/**
 * The login screen: email and password, or "Continue with Google". A Google account the server
 * knows is logged in; a new one (the server refuses its login) goes to sign-up with its name, email
 * and token (a social sign-up). Any other failure shows its message and the screen stays.
 */
class LoginActivity : EmailPhoneLoginActivity() {

    override fun addExtraViews(column: LinearLayout) {
        val app = ApplicationLevel.getInstance()
        column.addView(Button(this).apply {
            text = app.getLabel(R.string.continue_with_google, "continue_with_google"); id = R.id.login_google
            setOnClickListener { signInWithGoogle() }
        })
    }

    private fun signInWithGoogle() {
        GoogleSignInClients.build(this, GoogleSignInClients.options())
        val account = SignInService.signIn("google")
        val params = hashMapOf("email" to account.email, "fname" to account.name, "group" to "google",
            "id_token" to account.token, "app" to "android", "deviceId" to AppUtils.getDeviceId(this))
        ApiClient.inBackground({ logIn(params) }) { error ->
            if (error == null) {
                openHome()
            } else if (loginStatus == 401) {
                startActivity(Intent(this, UserSignUpActivity::class.java).putExtras(forwardedExtras())
                    .putExtra("group", "google").putExtra("FNAME", account.name)
                    .putExtra("EMAIL_ID", account.email).putExtra("id_token", account.token))
                finish()
            } else {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
