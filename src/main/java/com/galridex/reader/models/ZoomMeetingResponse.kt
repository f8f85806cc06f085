package com.galridex.reader.models

/** How to join a session: Dyte's participant token (webinarV2) or Zoom's meeting fields. */
data class ZoomMeetingResponse(
    val type: String? = null,
    val url: String? = null,
    val dyteAuthToken: String? = null,
    val meetingId: String? = null,
    val meetingPassword: String? = null,
    val jwtToken: String? = null,
    val sdkkey: String? = null,
    val sdksecret: String? = null
)
