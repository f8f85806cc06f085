/*
 * Holds a live-session search that ApiClient.getLiveSessions sends as JSON; Gson reads the fields
 * directly, so most of them need only setters.
 */
package livesessions;

/** A live-session search: the list request's fields and the words searched for. */
public class SessionSearchRequest {
    /**
     * Object fields left unset stay null, and Gson leaves them out of the JSON by default.
     */
    private PastSessionsFilters filters;
    private SortOrder sortOrder;
    private int page;
    private int limit;
    private String query;

    public void setFilters(PastSessionsFilters filters) { this.filters = filters; }

    public void setSortOrder(SortOrder sortOrder) { this.sortOrder = sortOrder; }

    public void setPage(int page) { this.page = page; }

    public void setLimit(int limit) { this.limit = limit; }

    public String getQuery() { return query; }

    public void setQuery(String query) { this.query = query; }
}
