package com.galridex.reader.activity

/** Before My Courses: the profile fields the account still lacks, on the complete-details form. */
class CompleteMyCourseUserDetailsActivity : CompleteUserDetailsActivity()
