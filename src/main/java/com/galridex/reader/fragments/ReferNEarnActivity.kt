/*
 * Builds its whole view in code: a title row, then either a prompt to log in or the referral link
 * and a share button, all inside a scroll view. The link is built from the app's API host and the
 * current user id. Sharing hands the link to the system chooser as plain text.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import tj.PlainViews
import util.SessionUtility

/** Refer and earn: the user's sign-up link with their referral code, and a button to share it. */
class ReferNEarnActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = ApplicationLevel.getInstance()
        title = app.getLabel(R.string.refer_and_earn, "refer_and_earn")
        val column = PlainViews.column(this)
        PlainViews.row(column, title, 22f, true)
        if (!SessionUtility.getInstance(this).isLoggedIn) {
            PlainViews.row(column, app.getLabel(R.string.login_referral_alert, "login_referral_alert"))
        } else {
            // Every "/readerapi/" in the host becomes "/", so a host ending in ".../readerapi/"
            // with user id u1 gives ".../signup?referralCode=u1".
            val link = app.hostUrl.replace("/readerapi/", "/") + "signup?referralCode=" + app.currentUserId
            PlainViews.row(column, app.getLabel(R.string.refer_and_earn_message, "refer_and_earn_message"))
            PlainViews.row(column, link, 14f, true)
            column.addView(Button(this).apply {
                text = app.getLabel(R.string.share, "share")
                setOnClickListener {
                    // The chooser's title is the button's own text.
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, link), text))
                }
            })
        }
        setContentView(PlainViews.scroll(column))
    }
}
