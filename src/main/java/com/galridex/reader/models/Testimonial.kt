package com.galridex.reader.models

import java.io.Serializable

/** A learner's testimonial on a course page. */
class Testimonial : Serializable {
    var name: String? = null
    var text: String? = null
    var imagePath: String? = null
}
