/*
 * Stacks two instances of the same fragment in one column: the one with IS_LINK false sits on top
 * at its own height, and the one with IS_LINK true fills the remaining height. The frames get
 * generated ids so the fragment manager can place each fragment by container id.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import analytics.AffiliateFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.satyblissed.learn.R

/** The affiliate page: the affiliate's code, then a link to each store course with it. */
class AffiliateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ApplicationLevel.getInstance().getLabel(R.string.affiliate, "affiliate")
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val codes = FrameLayout(this).apply { id = View.generateViewId() }
        val links = FrameLayout(this).apply { id = View.generateViewId() }
        column.addView(codes, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // A height of 0 with weight 1 gives this frame all the space left after the top frame
        // wraps its content.
        column.addView(links, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(column)
        if (savedInstanceState == null) {
            // Both replacements go in one transaction, so the two fragments are attached together.
            supportFragmentManager.beginTransaction()
                .replace(codes.id, AffiliateFragment().apply { arguments = Bundle().apply { putBoolean("IS_LINK", false) } })
                .replace(links.id, AffiliateFragment().apply { arguments = Bundle().apply { putBoolean("IS_LINK", true) } })
                .commit()
        }
    }
}
