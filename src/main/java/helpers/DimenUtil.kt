package helpers

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.satyblissed.learn.R
import util.SessionUtility

object DimenUtil {

    /** dp to pixels at the screen's density. */
    fun dpToPx(dp: Float): Int = (dp * android.content.res.Resources.getSystem().displayMetrics.density).toInt()

    /**
     * For a guest: shows [message] with a login button (login returns to [tab]) and answers true.
     * For a logged-in user: answers false.
     */
    @JvmStatic
    @JvmOverloads
    fun showLoginAlertIfNeeded(activity: Activity, tab: String, message: String, source: String = ""): Boolean {
        if (SessionUtility.getInstance(activity).isLoggedIn()) return false
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.login) { _, _ ->
                activity.startActivity(Intent(activity, EmailPhoneLoginActivity::class.java)
                    .putExtra("GO_TO_TAB", tab).putExtra("source", source))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
        return true
    }

    /** Set when a review changes elsewhere: the course page reloads its reviews when shown again. */
    var shouldRefreshReviews = false

    /** dp to pixels at the context's density. */
    fun dpToPx(context: android.content.Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /** The height of a 16:9 picture of this width. */
    fun getAspectHeight(width: Int): Int = width * 9 / 16

    /** A count as people read it: 950, 1.2K, 3.4M. */
    fun formatCount(count: Float): String = when {
        count >= 1_000_000f -> String.format(java.util.Locale.US, "%.1fM", count / 1_000_000f)
        count >= 1_000f -> String.format(java.util.Locale.US, "%.1fK", count / 1_000f)
        else -> count.toInt().toString()
    }

    /** Outcome icons by name: the glyph shown for each. */
    fun getIconMap(): HashMap<String, String> = hashMapOf(
        "check" to "\u2713", "star" to "\u2605", "book" to "\uD83D\uDCD6", "video" to "\u25B6",
        "certificate" to "\uD83C\uDF93", "clock" to "\u23F0", "code" to "</>", "chat" to "\uD83D\uDCAC"
    )

    /** As showLoginAlertIfNeeded; login comes back to the item (source, its id and web url). */
    @JvmStatic
    fun showLoginAlertIfNeeded(activity: Activity, tab: String, message: String, source: String,
                               sourceId: String?, webUrl: String?): Boolean {
        if (SessionUtility.getInstance(activity).isLoggedIn()) return false
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.login) { _, _ ->
                activity.startActivity(Intent(activity, EmailPhoneLoginActivity::class.java)
                    .putExtra("GO_TO_TAB", tab).putExtra("source", source)
                    .putExtra("sourceId", sourceId).putExtra("COURSE_WEB_URL", webUrl))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
        return true
    }

    /** The screen's width in pixels. */
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels


    fun roundToPx(px: Float): Int = Math.round(px)

    /** A cover's height for its width (16:9). */
    fun getCoverHeight(width: Float): Float = width * 9f / 16f

    /** How much below the MRP the price is, in percent (0 when there is no MRP). */
    fun getDiscountPercent(mrp: Double, price: Double): Double = if (mrp > 0) (mrp - price) * 100.0 / mrp else 0.0

    /** The glyphs shown before an outcome, by the outcome's icon key. */
    fun getOutcomeIcons(): HashMap<String, String> =
        hashMapOf("check" to "\u2714", "star" to "\u2605", "bulb" to "\u2600", "book" to "\u270E")
}
