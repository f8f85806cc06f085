package com.galridex.reader.entities;

import java.io.Serializable;

/** One row of a course's table of contents (or an FAQ question/answer). */
public class CourseTocItem implements Serializable {
    private String type = "", id = "", title = "", subTitle = "", videoType = "", postId = "", commentId = "",
            postInstruction = "", activityDataJson = "";
    private boolean completed, showDownloadIcon;
    private int totalTimeSpent, resourceId;
    private long videoSeekPosition;

    public String getType() { return type; }
    public void setType(String v) { type = v; }
    public String getId() { return id; }
    public void setId(String v) { id = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String v) { subTitle = v; }
    public String getVideoType() { return videoType; }
    public void setVideoType(String v) { videoType = v; }
    public void setPostId(String v) { postId = v; }
    public void setCommentId(String v) { commentId = v; }
    public void setPostInstruction(String v) { postInstruction = v; }
    public void setActivityDataJson(String v) { activityDataJson = v; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean v) { completed = v; }
    public boolean isShowDownloadIcon() { return showDownloadIcon; }
    public void setShowDownloadIcon(boolean v) { showDownloadIcon = v; }
    public void setTotalTimeSpent(int v) { totalTimeSpent = v; }
    public int getResourceId() { return resourceId; }
    public void setResourceId(int v) { resourceId = v; }
    public void setVideoSeekPosition(long v) { videoSeekPosition = v; }
}
