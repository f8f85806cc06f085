package com.galridex.reader.activity

import com.satyblissed.learn.R

/** A course's reviews (plain screen until its own issue). */
class ReviewDetailActivity : PlainScreenActivity() {
    override val label get() = R.string.course_reviews to "course_reviews"
}
