package livesessions

/** A page of the live-session list: filters (HappeningNowFilters or PastSessionsFilters), page, limit, sort. */
data class LiveSessionsRequest(
    val filters: Any? = null,
    val page: Int = 0,
    val limit: Int = 12,
    val sortOrder: SortOrder? = null
)
