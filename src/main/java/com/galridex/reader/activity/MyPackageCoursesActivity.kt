package com.galridex.reader.activity

import com.satyblissed.learn.R

/** The courses of a package (plain screen until its own issue). */
class MyPackageCoursesActivity : PlainScreenActivity() {
    override val label get() = R.string.package_courses to "package_courses"
}
