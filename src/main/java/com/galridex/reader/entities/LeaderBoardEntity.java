/*
 * Holds one leaderboard row: name, marks as text, an integer rank and a profile image URL. The
 * strings start as null and rank starts at 0.
 */
package com.galridex.reader.entities;

/** One row of an assessment's leaderboard. */
public class LeaderBoardEntity {
    private String name;
    private String marksObtained;
    private int rank;
    private String profileImageUrl;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getMarksObtained() { return marksObtained; }

    /**
     * It is named setMarksObtainer, yet it writes the marksObtained field that getMarksObtained
     * returns.
     */
    public void setMarksObtainer(String marks) { marksObtained = marks; }

    public int getRank() { return rank; }

    public void setRank(int rank) { this.rank = rank; }

    public String getProfileImageUrl() { return profileImageUrl; }

    public void setProfileImageUrl(String url) { profileImageUrl = url; }
}
