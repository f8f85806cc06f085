/*
 * Carries one course review as a serializable value. The only constructor sets all six fields, and
 * only getters follow, so a review is not changed after it is built.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** A course review: who, the rating, the text, when, and whether it is the user's own. */
public class ReviewsEntity implements Serializable {
    /**
     * The empty-string initialisers are always overwritten by the constructor, so these fields
     * hold whatever it is passed, null included.
     */
    private String id = "", userName = "", review = "";
    private float rating;
    private long createdAt;
    private boolean myReview;

    public ReviewsEntity(String id, String userName, float rating, String review, long createdAt, boolean myReview) {
        this.id = id;
        this.userName = userName;
        this.rating = rating;
        this.review = review;
        this.createdAt = createdAt;
        this.myReview = myReview;
    }

    public String getId() { return id; }
    public String getUserName() { return userName; }
    public float getRating() { return rating; }
    public String getReview() { return review; }
    public long getCreatedAt() { return createdAt; }
    public boolean isMyReview() { return myReview; }
}
