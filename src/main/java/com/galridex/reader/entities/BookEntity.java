package com.galridex.reader.entities;

/** A course or an eBook in the user's library, as the lists show it. */
public class BookEntity {
    private String bookId = "";
    private String bookIdExist = "";
    private String title = "";
    private String author = "";
    private String bookType = "";
    private String courseType = "";
    private String bookJsonObject = "";
    private String donloadStatus = "Download";
    private String thumbnailUrl = "";
    private String webUrlId = "";
    private String validityType = "";
    private int courseProgress;
    private boolean availableOnAndroid = true;
    private boolean expired;
    private boolean availableForMarket;
    private boolean allowOffLine;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookIdExist() { return bookIdExist; }
    public void setBookIdExist(String bookIdExist) { this.bookIdExist = bookIdExist; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getBookType() { return bookType; }
    public void setBookType(String bookType) { this.bookType = bookType; }
    public String getCourseType() { return courseType; }
    public void setCourseType(String courseType) { this.courseType = courseType; }
    public String getBookJsonObject() { return bookJsonObject; }
    public void setBookJsonObject(String bookJsonObject) { this.bookJsonObject = bookJsonObject; }
    public String getDonloadStatus() { return donloadStatus; }
    public void setDonloadStatus(String donloadStatus) { this.donloadStatus = donloadStatus; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getWebUrlId() { return webUrlId; }
    public void setWebUrlId(String webUrlId) { this.webUrlId = webUrlId; }
    public String getValidityType() { return validityType; }
    public void setValidityType(String validityType) { this.validityType = validityType; }
    public int getCourseProgress() { return courseProgress; }
    public void setCourseProgress(int courseProgress) { this.courseProgress = courseProgress; }
    public boolean isAvailableOnAndroid() { return availableOnAndroid; }
    public void setAvailableOnAndroid(boolean availableOnAndroid) { this.availableOnAndroid = availableOnAndroid; }
    public boolean isExpired() { return expired; }
    public void setExpired(boolean expired) { this.expired = expired; }
    public boolean isAvailableForMarket() { return availableForMarket; }
    public void setAvailableForMarket(boolean availableForMarket) { this.availableForMarket = availableForMarket; }
    public boolean isAllowOffLine() { return allowOffLine; }
    public void setAllowOffLine(boolean allowOffLine) { this.allowOffLine = allowOffLine; }
}
