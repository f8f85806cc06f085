/*
 * Holds one comment's id, author name and id, admin flag, HTML text, time, profile and image URLs,
 * and image size. Strings start as "" and the two image sizes at 0, so an unset comment yields
 * empty text and zero dimensions rather than nulls. Because it is Serializable with only String,
 * boolean and int fields, it serializes without extra work, which also lets a DiscussionEntity
 * carry a list of them.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One comment on a discussion post. */
public class CommentsEntity implements Serializable {
    private String commentId = "";
    private String name = "";
    private boolean isAdmin;
    private String commentHtml = "";
    private String time = "";
    private String userId = "";
    private String profileUrl = "";
    private String imgUrl = "";
    private int imgHeight;
    private int imgWidth;

    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isAdmin() { return isAdmin; }
    /**
     * The setter is setIsAdmin while the getter is isAdmin(); both read and write the one isAdmin
     * field.
     */
    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }
    public String getCommentHtml() { return commentHtml; }
    public void setCommentHtml(String commentHtml) { this.commentHtml = commentHtml; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getProfileUrl() { return profileUrl; }
    public void setProfileUrl(String profileUrl) { this.profileUrl = profileUrl; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getImgHeight() { return imgHeight; }
    public void setImgHeight(int imgHeight) { this.imgHeight = imgHeight; }
    public int getImgWidth() { return imgWidth; }
    public void setImgWidth(int imgWidth) { this.imgWidth = imgWidth; }
}
