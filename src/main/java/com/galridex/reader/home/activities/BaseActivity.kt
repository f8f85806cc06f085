package com.galridex.reader.home.activities

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import util.SessionUtility

/** The app's screens: the session, the labels by key, and the org's screen-capture rule. */
open class BaseActivity : AppCompatActivity() {

    fun getSessionUtility(): SessionUtility = SessionUtility.getInstance(this)

    fun getLanguageUtility(): ApplicationLevel = ApplicationLevel.getInstance()

    /** Blocks screen capture when the org asks for it. */
    fun setupBaseViews() {
        if (getLanguageUtility().isScreenshotBlocked()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun getApp(): ApplicationLevel = ApplicationLevel.getInstance()
}
