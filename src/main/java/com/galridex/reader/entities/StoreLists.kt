/*
 * Declares the serializable shapes of a course page's store content: covers, creators, enrolled
 * learners, FAQs, features, highlights and testimonials. Every property is nullable with a null or
 * 0 default, so an unset value stays null or 0. The list types are named subclasses of ArrayList.
 */
package com.galridex.reader.entities

import com.galridex.reader.models.Testimonial
import java.io.Serializable

/** A cover video or image of a course page ("covers"). */
data class VideoItem(
    var type: String? = null,
    var image: String? = null,
    var status: String? = null,
    var url: String? = null
) : Serializable

/** The course page's cover videos and images. */
class Covers : Serializable {
    var videos: ArrayList<VideoItem>? = null
    var images: ArrayList<String>? = null
}

class CreatorInfo : Serializable {
    var imagePath: String? = null
    var imageVersion: Int? = 0
    var name: String? = null
    var aboutCreator: String? = null
}

/**
 * Subclassing ArrayList with a fixed element type gives the list a concrete class whose element
 * type is kept in its superclass signature.
 */
class CreatorsInfoList : ArrayList<CreatorInfo>()

class EnrolledLearners : Serializable {
    class Learner : Serializable {
        var url: String? = null
    }

    var totalCount: Int? = 0
    var users: ArrayList<Learner>? = null
}

class FaqItem : Serializable {
    var question: String? = null
    var answer: String? = null
}

class Faq : ArrayList<FaqItem>()

class Feature : Serializable {
    var icon: String? = null
    var title: String? = null
    var description: String? = null
}

class Features : ArrayList<Feature>()

class Highlights : ArrayList<String>()

class Testimonials : ArrayList<Testimonial>()
