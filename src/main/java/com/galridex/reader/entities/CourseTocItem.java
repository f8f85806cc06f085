/*
 * Holds the state of one table-of-contents entry as mutable fields: identity and type, drip
 * timing, several lock and prerequisite flags, completion and time spent, discussion post links,
 * activity and live-class JSON text, video details and test status. Each getter and setter returns
 * or stores its field unchanged. Nothing checks related values against each other, such as
 * dripDays against dripTotalDays or videoSeekPosition against videoDuration. Strings start as "",
 * numbers at 0 and flags at false, so a fresh item reads as unlocked and not completed. All fields
 * are primitives or Strings, so Java serialization needs nothing extra.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One item of a course's table of contents, with the user's progress and its locks. */
public class CourseTocItem implements Serializable {
    private boolean newItem;
    /**
     * dripEndDate and dripdate are longs that start at 0. Nothing here converts or compares them,
     * so their unit is whatever the setter received.
     */
    private long dripEndDate;
    private long dripdate;
    /**
     * locked and locked2 are separate flags with separate setters; changing one leaves the other
     * as it was.
     */
    private boolean locked;
    private int dripDays;
    private int dripTotalDays;
    private boolean forceVideoCompletion;
    private String type = "";
    private String id = "";
    private String title = "";
    private String downloadStatus = "";
    private boolean completed;
    /**
     * It is an int starting at 0; setTotalTimeSpent replaces it rather than adding to it.
     */
    private int totalTimeSpent;
    private String postId = "";
    private String commentId = "";
    private String postInstruction = "";
    /**
     * It starts as "" rather than JSON text, so code that parses it has to handle the empty case
     * first.
     */
    private String activityDataJson = "";
    /**
     * It is a long, unlike the int videoDuration, so reading it into an int needs a narrowing
     * cast.
     */
    private long videoSeekPosition;
    private String videoType = "";
    private String videoId = "";
    /** The course answer's liveclasses entry for this item (JSON: status, startTime, url, recordingId...), or "". */
    private String liveClass = "";
    private int videoDuration;
    private boolean prerequisite;
    private String testStatus = "";
    private boolean locked2;
    /**
     * resourceId is an int while id is a String; the two are set separately and need not match.
     */
    private int resourceId;
    private String subTitle = "";
    /**
     * It starts as "" like the other strings and changes only through setChatToken.
     */
    private String chatToken = "";
    /**
     * It is independent of downloadStatus; setting one does not change the other.
     */
    private boolean showDownloadIcon;

    public boolean isNewItem() { return newItem; }
    public void setNewItem(boolean newItem) { this.newItem = newItem; }
    public long getDripEndDate() { return dripEndDate; }
    public void setDripEndDate(long dripEndDate) { this.dripEndDate = dripEndDate; }
    public long getDripdate() { return dripdate; }
    public void setDripdate(long dripdate) { this.dripdate = dripdate; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public int getDripDays() { return dripDays; }
    public void setDripDays(int dripDays) { this.dripDays = dripDays; }
    public int getDripTotalDays() { return dripTotalDays; }
    public void setDripTotalDays(int dripTotalDays) { this.dripTotalDays = dripTotalDays; }
    public boolean isForceVideoCompletion() { return forceVideoCompletion; }
    public void setForceVideoCompletion(boolean forceVideoCompletion) { this.forceVideoCompletion = forceVideoCompletion; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(String downloadStatus) { this.downloadStatus = downloadStatus; }
    public boolean isCompleted() { return completed; }
    public void setCompleted(boolean completed) { this.completed = completed; }
    public int getTotalTimeSpent() { return totalTimeSpent; }
    public void setTotalTimeSpent(int totalTimeSpent) { this.totalTimeSpent = totalTimeSpent; }
    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }
    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getPostInstruction() { return postInstruction; }
    public void setPostInstruction(String postInstruction) { this.postInstruction = postInstruction; }
    public String getActivityDataJson() { return activityDataJson; }
    public void setActivityDataJson(String activityDataJson) { this.activityDataJson = activityDataJson; }
    public long getVideoSeekPosition() { return videoSeekPosition; }
    public void setVideoSeekPosition(long videoSeekPosition) { this.videoSeekPosition = videoSeekPosition; }
    public String getVideoType() { return videoType; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public String getLiveClass() { return liveClass; }
    public void setLiveClass(String liveClass) { this.liveClass = liveClass; }
    public int getVideoDuration() { return videoDuration; }
    public void setVideoDuration(int videoDuration) { this.videoDuration = videoDuration; }
    public boolean isPrerequisite() { return prerequisite; }
    public void setPrerequisite(boolean prerequisite) { this.prerequisite = prerequisite; }
    public String getTestStatus() { return testStatus; }
    public void setTestStatus(String testStatus) { this.testStatus = testStatus; }
    public boolean isLocked2() { return locked2; }
    public void setLocked2(boolean locked2) { this.locked2 = locked2; }
    public int getResourceId() { return resourceId; }
    public void setResourceId(int resourceId) { this.resourceId = resourceId; }
    public String getChatToken() { return chatToken; }
    public void setChatToken(String chatToken) { this.chatToken = chatToken; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public boolean isShowDownloadIcon() { return showDownloadIcon; }
    public void setShowDownloadIcon(boolean showDownloadIcon) { this.showDownloadIcon = showDownloadIcon; }
}
