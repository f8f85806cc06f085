package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

/** One live session (webinar) as the server lists it and as its page shows it. */
data class LiveSessionModel(
    @SerializedName("_id") val id: String? = null,
    val title: String? = null,
    /** "webinarV2" is held on Dyte, anything else on Zoom. */
    val type: String? = null,
    val isPaid: Boolean? = null,
    val currency: String? = null,
    val price: Double? = null,
    val mrp: Double? = null,
    val userRegistered: Boolean? = null,
    /** "upcoming", "live" or "expired" (SessionStatus). */
    val sessionStatus: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val coverPath: String? = null,
    val batchLimit: Boolean? = null,
    val batchSize: Int? = null,
    val registrations: Int = 0,
    val description: String? = null,
    val outcomes: List<Outcome>? = null,
    val testimonials: List<Person>? = null,
    val hosts: List<Person>? = null,
    val zoomResource: ZoomResource? = null
) {
    data class ZoomResource(val recordingCompleted: Boolean? = null)

    /** What a learner takes away: an icon key (DimenUtil.getOutcomeIcons) and its text. */
    data class Outcome(val icon: String? = null, val text: String? = null)

    /** A host or a testimonial's author: name, a line about them and their words. */
    data class Person(val name: String? = null, val about: String? = null, val text: String? = null)
}
