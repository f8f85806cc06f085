/*
 * Holds one discussion post: its id, pinned flag, HTML body, owner id, name, admin flag, profile
 * and image URLs, creation date, and the list of CommentsEntity replies. Strings start as "" and
 * the list starts empty, so a fresh post has no nulls. It is Serializable, and because
 * CommentsEntity is Serializable too, a post can be serialized together with its comments.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/** One post of a discussion feed, with its comments. */
public class DiscussionEntity implements Serializable {
    private String feedId = "";
    private boolean pinned;
    private String postHtml = "";
    private String ownerId = "";
    private String profileImageUrl = "";
    private String name = "";
    private boolean isAdmin;
    private String createdDate = "";
    private String imageUrl = "";
    private ArrayList<CommentsEntity> comments = new ArrayList<>();

    public String getFeedId() { return feedId; }
    public void setFeedId(String feedId) { this.feedId = feedId; }
    public boolean isPinned() { return pinned; }
    public void setPinned(boolean pinned) { this.pinned = pinned; }
    public String getPostHtml() { return postHtml; }
    public void setPostHtml(String postHtml) { this.postHtml = postHtml; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getProfileImageUrl() { return profileImageUrl; }
    public void setProfileImageUrl(String profileImageUrl) { this.profileImageUrl = profileImageUrl; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isAdmin() { return isAdmin; }
    public void setIsAdmin(boolean isAdmin) { this.isAdmin = isAdmin; }
    public String getCreatedDate() { return createdDate; }
    public void setCreatedDate(String createdDate) { this.createdDate = createdDate; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    /**
     * Returns the stored list itself, so adding a comment through it changes this post directly.
     */
    public ArrayList<CommentsEntity> getComments() { return comments; }
    /**
     * Keeps the caller's list by reference; null replaces the empty default.
     */
    public void setComments(ArrayList<CommentsEntity> comments) { this.comments = comments; }
}
