package com.galridex.reader.models;

import java.util.List;

/** A page of live sessions: the sessions, how many this page holds, and whether more follow. */
public class LiveSessionsListResponse {
    private List<LiveSessionModel> data;
    private Integer total;
    private Boolean hasMore;

    public List<LiveSessionModel> getData() { return data; }

    public Integer getTotal() { return total; }

    public Boolean getHasMore() { return hasMore; }
}
