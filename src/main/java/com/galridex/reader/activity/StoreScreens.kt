/*
 * Store screens built in code as a scrolling column of rows under a title through the shared
 * StoreScreen base, plus two screens with their own layouts, for search and for access codes. Each
 * screen reads what it shows from its intent extras or loads it through ApiClient, then adds rows
 * or a RecyclerView list to the column. A StoreScreen subclass must call start before it touches
 * column, since start creates it. The description screen returns a result to its opener when its
 * buy row is tapped.
 */
package com.galridex.reader.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.CourseTocAdapter
import adapters.ReviewAdapter
import analytics.DiscussionFragment
import analytics.WebinarSearchFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.CourseTocParent
import com.galridex.reader.home.activities.BaseActivity
import com.satyblissed.learn.R
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import store.CourseListAdapter
import tj.PlainViews
import utils.AppUtils
import utils.UserSession
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The screens of the store's course and eBook pages: a column of rows under a title. */
abstract class StoreScreen : AppCompatActivity() {
    /**
     * Fetched on each read instead of held in a field.
     */
    protected val app: ApplicationLevel get() = ApplicationLevel.getInstance()
    /**
     * Set by start. Because the property is lateinit, reading it before start throws.
     */
    protected lateinit var column: LinearLayout

    /**
     * Creates the column and puts the title both in the window title and in the first row, then
     * shows the column inside a scroll view. Later rows go below that title row.
     */
    protected fun start(title: String) {
        column = PlainViews.column(this)
        setTitle(title)
        PlainViews.row(column, title, 22f, true)
        setContentView(PlainViews.scroll(column))
    }

    /**
     * Appends a vertical RecyclerView list with the given adapter as the next row of the column.
     */
    protected fun list(adapter: RecyclerView.Adapter<*>) {
        column.addView(RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@StoreScreen)
            this.adapter = adapter
        })
    }
}

/** A course's full description (from its page's read-more); the buy button goes back and buys. */
class StoreBookDescriptionDetailActivity : StoreScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(intent.getStringExtra("BOOK_TITLE") ?: "")
        // A missing description gives an empty row. The how-to-use row and the buy row appear only
        // when their extras are present.
        PlainViews.row(column, Html.fromHtml(intent.getStringExtra("BOOK_DESCRIPTION") ?: ""))
        intent.getStringExtra("HOW_TO_USE")?.let { PlainViews.row(column, Html.fromHtml(it)) }
        intent.getStringExtra("BUY_BTN_TEXT")?.let { label ->
            PlainViews.row(column, label, 18f, true) {
                // The tap is reported to the opener as RESULT_OK with IS_BUTTON_CLICKED set to
                // true, and the screen closes.
                setResult(Activity.RESULT_OK, Intent().putExtra("IS_BUTTON_CLICKED", true))
                finish()
            }
        }
    }
}

/** An eBook's whole table of contents (the server's TOC JSON: {"toc":[{"label"}]}). */
class StoreBookTocDetailActivity : StoreScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(app.getLabel(R.string.table_of_contents, "table_of_contents"))
        PlainViews.row(column, intent.getStringExtra("BOOK_TITLE") ?: "", 18f, true)
        // A missing BOOK_TOC parses as an empty object, so toc is null and no rows are added. The
        // loop count is zero in that case, so the !! below is reached only when there is an array.
        val toc = JSONObject(intent.getStringExtra("BOOK_TOC") ?: "{}").optJSONArray("toc")
        for (i in 0 until (toc?.length() ?: 0)) PlainViews.row(column, toc!!.getJSONObject(i).optString("label"))
    }
}

/** All modules of a course, or all courses of a package. */
class CourseModulesDetailActivity : StoreScreen() {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(intent.getStringExtra("TITLE") ?: app.getLabel(R.string.course_modules, "course_modules"))
        // IS_PACKAGE_COURSE picks between a package's courses and a course's module tree. A
        // missing list extra, or one of another type, gives an empty list instead of failing the
        // cast.
        if (intent.getBooleanExtra("IS_PACKAGE_COURSE", false)) {
            val courses = intent.getSerializableExtra("PACKAGE_ITEMS") as? ArrayList<BookEntity> ?: ArrayList()
            list(CourseListAdapter(this, courses, true, true, null))
        } else {
            val toc = intent.getSerializableExtra("COURSE_TOC_ITEMS") as? ArrayList<CourseTocParent> ?: ArrayList()
            list(CourseTocAdapter(this, intent.getStringExtra("COURSE_ID"), toc, false,
                intent.getBooleanExtra("IS_SAMPLE", false), intent.getStringExtra("SAMPLE_SECTIONS"),
                intent.getBooleanExtra("IS_PURCHASED", false)))
        }
    }
}

/** All reviews of a course (the server's list). */
class ReviewDetailActivity : StoreScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(intent.getStringExtra("RATING_LABEL") ?: app.getLabel(R.string.reviews, "reviews"))
        // Without COURSE_ID the screen shows only its title and makes no request.
        val courseId = intent.getStringExtra("COURSE_ID") ?: return
        ApiClient.getCourseReviews("100", "0", courseId, object : ApiClient.ReviewsListener {
            override fun onError(error: errors.ApiError) {
                PlainViews.row(column, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"))
            }
            override fun onSuccess(courseReviews: String) {
                // The pattern matches timestamps with milliseconds and a literal Z, and is read in
                // UTC so no device offset is applied.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                val o = JSONObject(courseReviews)
                val reviews = ArrayList<com.galridex.reader.entities.ReviewsEntity>()
                // The user's own review, when the answer has one, goes first and is flagged true.
                // The other reviews from data follow, flagged false.
                o.optJSONObject("userReview")?.let { reviews.add(AppUtils.parseReview(it, format, true)) }
                val data = o.optJSONArray("data")
                for (i in 0 until (data?.length() ?: 0)) reviews.add(AppUtils.parseReview(data!!.getJSONObject(i), format, false))
                // The list is added only after the answer arrives, below the title row.
                list(ReviewAdapter(this@ReviewDetailActivity, reviews, courseId, true, true))
            }
        })
    }
}

/** The user's wishlist (the server's list); a course opens its page. */
class MyWishListActivity : StoreScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(app.getLabel(R.string.my_wishlist, "my_wishlist"))
    }

    override fun onResume() {
        super.onResume()
        // Loading in onResume reloads the list each time the screen comes back to the front. The
        // shared flag is cleared as that reload starts.
        shouldRefresh = false
        // Everything after the title row is removed first, so repeated resumes replace the
        // previous list or error row instead of stacking them.
        ApiClient.inBackground({ ApiClient.get("wishlist", HashMap()) }) { r ->
            while (column.childCount > 1) column.removeViewAt(1)
            if (r == null || r.statusCode != 200) {
                PlainViews.row(column, app.getLabel(R.string.somethingwentwrong, "somethingwentwrong"))
                return@inBackground
            }
            val data = JSONObject(r.body).optJSONArray("data")
            val courses = ArrayList<BookEntity>()
            // Each item is parsed as a course into a BookEntity for the list adapter.
            for (i in 0 until (data?.length() ?: 0)) courses.add(AppUtils.parseBook(data!!.getJSONObject(i), "courses", null))
            list(CourseListAdapter(this, courses, true, false, null))
        }
    }

    /**
     * Held in the companion, so other screens can mark the wishlist as changed without holding an
     * instance of this one.
     */
    companion object {
        /** Set when the wishlist changed elsewhere. */
        @JvmStatic
        var shouldRefresh = false
    }
}

/** The courses of a bought package (the store's package page lists them). */
class MyPackageCoursesActivity : StoreScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(intent.getStringExtra("PACKAGE_TITLE") ?: "")
    }
}

/** Billing details of a subscription plan, then its order. */
class BillingDetailsActivity : StoreScreen() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        start(app.getLabel(R.string.billing_details, "billing_details"))
        // Without an ITEM extra of the entity type, only the title is shown.
        val item = intent.getSerializableExtra("ITEM") as? BookEntity ?: return
        PlainViews.row(column, item.title)
        PlainViews.row(column, app.getLabel(R.string.proceed_to_pay, "proceed_to_pay"), 18f, true) {
            // The item is passed on and this screen is finished, so back from the order skips
            // billing.
            startActivity(Intent(this, OrderDetailsActivity::class.java).putExtra("ITEM", item))
            finish()
        }
    }
}

/**
 * Search: from the public forum (FROM_TAB "Public Forum", with FEED_TYPE) its feed searched with
 * SEARCH_QUERY, else the store's upcoming live sessions; a cleared field clears the results.
 */
class SearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        title = getApp().getLabel(R.string.search, "search")
        // FROM_TAB "Public Forum" leaves webinars null, which switches every later branch to forum
        // search. Otherwise the webinar fragment is attached at once with commitNow, so it exists
        // before the first search reaches it.
        val webinars = if (intent.getStringExtra("FROM_TAB") == "Public Forum") null else WebinarSearchFragment().also {
            supportFragmentManager.beginTransaction().replace(R.id.search_results, it).commitNow()
        }
        val field = findViewById<EditText>(R.id.search_field)
        field.hint = title
        // Handles every editor action the same way and returns true, so the action is consumed
        // even for an empty query, which starts no search.
        field.setOnEditorActionListener { _, _, _ ->
            val query = field.text.toString().trim()
            if (query.isEmpty()) return@setOnEditorActionListener true
            // In forum mode each search replaces the results with a new DiscussionFragment
            // carrying FEED_TYPE and the query.
            if (webinars != null) webinars.search(query)
            else supportFragmentManager.beginTransaction().replace(R.id.search_results, DiscussionFragment().apply {
                arguments = Bundle().apply {
                    putString("FEED_TYPE", intent.getStringExtra("FEED_TYPE"))
                    putString("SEARCH_QUERY", query)
                }
            }).commit()
            true
        }
        // Only a blank field acts here: it clears the webinar results, or removes whatever
        // fragment holds the forum results.
        field.doAfterTextChanged { text ->
            if (!text.isNullOrBlank()) return@doAfterTextChanged
            if (webinars != null) webinars.clearResults()
            else supportFragmentManager.findFragmentById(R.id.search_results)?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }
    }
}

/**
 * An access code: its field and the redeem call. The server unlocks the code's courses and eBooks
 * for the user or refuses the code with its message (an empty field is refused here). The eBooks
 * unlocked become the user's recent ones, and the screen closes back to the list that opened it,
 * which reloads.
 */
class RedeemCouponActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_coupon)
        val app = ApplicationLevel.getInstance()
        title = app.getLabel(R.string.apply_access_code, "apply_access_code")
        val field = findViewById<EditText>(R.id.et_access_code)
        val button = findViewById<Button>(R.id.btn_redeem)
        button.text = app.getLabel(R.string.redeem, "redeem")
        // A blank code is refused on the field without sending a request.
        button.setOnClickListener {
            val code = field.text.toString().trim()
            if (code.isEmpty()) {
                field.error = app.getLabel(R.string.enter_access_code, "enter_access_code")
                return@setOnClickListener
            }
            // The button stays disabled while the request runs, so a second tap cannot send the
            // code again. It is enabled again whatever the answer.
            button.isEnabled = false
            ApiClient.inBackground({ ApiClient.post("accessCodes/redeem", hashMapOf("code" to code)) }) { r ->
                button.isEnabled = true
                // A null response and a body that is not JSON both leave answer null.
                val answer = runCatching { JSONObject(r!!.body) }.getOrNull()
                if (r?.statusCode != 200 || answer == null) {
                    field.requestFocus()
                    // A refusal with a JSON body shows the server's message on the field, which is
                    // empty when the body has none. Without a JSON body the generic error label is
                    // shown.
                    field.error = answer?.optString("message") ?: app.getLabel(R.string.somethingwentwrong, "somethingwentwrong")
                    return@inBackground
                }
                val books = answer.optJSONArray("books") ?: JSONArray()
                for (i in 0 until books.length()) {
                    val book = books.getJSONObject(i)
                    // Each unlocked eBook is saved as a recent book under the id in its
                    // galridex:resource object, stamped with the current time.
                    UserSession.getInstance(this).saveRecentBook(book, book.getJSONObject("galridex:resource").getString("id"), System.currentTimeMillis())
                }
                Toast.makeText(this, answer.optString("message"), Toast.LENGTH_SHORT).show()
                // Closing returns to the screen that opened this one.
                finish()
            }
        }
    }
}
