/*
 * Builds a bottom sheet in code with a title, a five-star bar and a review box, and posts the
 * rating and text for the course through ApiClient.postReview. On success the listener is told to
 * refresh and the sheet closes; on error a toast appears and the sheet stays open.
 */
package analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Toast
import com.galridex.applicationlevel.ApplicationLevel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.satyblissed.learn.R
import errors.ApiError
import network.ApiClient
import tj.PlainViews

/** Rate a course from its table of contents: stars and a review, posted to the server. */
class ReviewDialog() : BottomSheetDialogFragment() {

    /** The course is kept in the arguments, so the sheet the fragment manager re-creates has it too. */
    constructor(courseId: String) : this() {
        arguments = Bundle().apply { putString("COURSE_ID", courseId) }
    }

    /**
     * Read from the arguments on each use; requireArguments throws if the no-argument constructor
     * was used and none were set.
     */
    private val courseId get() = requireArguments().getString("COURSE_ID")

    interface Listener {
        fun onOpenMyReview()
        fun onRefreshReview()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val app = ApplicationLevel.getInstance()
        val list = PlainViews.column(requireContext())
        PlainViews.row(list, app.getLabel(R.string.rate_course_label, "rate_course_label"), 20f, true)
        // stepSize 1 keeps ratings whole; toInt below sends 0 when no star was picked, as a string
        // such as "4".
        val stars = RatingBar(requireContext()).apply { numStars = 5; stepSize = 1f }
        list.addView(stars)
        val text = EditText(requireContext()).apply { hint = app.getLabel(R.string.write_a_review_hint, "write_a_review_hint") }
        list.addView(text)
        PlainViews.row(list, app.getLabel(R.string.submit, "submit"), 18f, true) {
            ApiClient.postReview(stars.rating.toInt().toString(), text.text.toString(), courseId, object : ApiClient.ReviewsListener {
                override fun onError(error: ApiError) {
                    // The application object is the toast's context, so the toast does not depend
                    // on the sheet still being attached.
                    Toast.makeText(app, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(courseReviews: String) {
                    // The listener hears first; isAdded guards the dismiss because the reply can
                    // arrive after the sheet is gone.
                    listener?.onRefreshReview()
                    if (isAdded) dismissAllowingStateLoss() // the sheet may be gone or its screen stopped by now
                }
            })
        }
        return PlainViews.scroll(list)
    }
}
