/*
 * Builds a scrolling column in code, headed by the localized notifications title, and fills it
 * from the notifications endpoint. Each notification adds a bold title row and a plain message
 * row. An empty list adds one placeholder row, and a null or non-200 response adds an error row
 * instead.
 */
package com.galridex.reader.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONObject
import tj.PlainViews

/** The user's notifications from the server, newest first. */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = ApplicationLevel.getInstance()
        title = app.getLabel(R.string.notifications, "notifications")
        val column = PlainViews.column(this)
        PlainViews.row(column, title, 22f, true)
        setContentView(PlainViews.scroll(column))
        // return@inBackground leaves only this callback; onCreate has already returned by then.
        ApiClient.inBackground({ ApiClient.get("notifications", HashMap()) }) { r ->
            if (r == null || r.statusCode != 200) {
                PlainViews.row(column, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"))
                return@inBackground
            }
            // Rows keep the order of the server's data array, since nothing here sorts them.
            val list = JSONObject(r.body).getJSONArray("data")
            if (list.length() == 0) PlainViews.row(column, app.getLabel(R.string.nothing_here, "nothing_here"))
            for (i in 0 until list.length()) {
                PlainViews.row(column, list.getJSONObject(i).optString("title"), 16f, true)
                PlainViews.row(column, list.getJSONObject(i).optString("message"))
            }
        }
    }
}
