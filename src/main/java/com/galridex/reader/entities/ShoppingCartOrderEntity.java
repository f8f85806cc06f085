/*
 * Holds one ordered item as mutable, serializable data, with a plain getter and setter for every
 * field. None has a default, so an unset string reads as null and hasPhysicalGoods reads as false.
 * Because it is Serializable, the whole item can be passed between screens, for example as an
 * intent extra. The prices stay strings, so any arithmetic on them means parsing that text first.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/** One item ordered through the order screen (extra "ITEM"): what it is, its price and its picture. */
public class ShoppingCartOrderEntity implements Serializable {
    /**
     * The item's JSON is kept as text. Nothing here parses it or keeps it in step with the
     * separate fields below.
     */
    private String itemJsonObject;
    /**
     * The price fields discount, mrp and subTotal are free-form strings. Nothing here checks that
     * they parse as numbers or agree with each other.
     */
    private String discount;
    private String itemName;
    private String mrp;
    private String subTotal;
    private String itemId;
    private String itemType;
    private String courseType;
    private String thumbnailUrl;
    private String publisher;
    private String title;
    private String category;
    /**
     * This is the only non-string field, and it is false until set.
     */
    private boolean hasPhysicalGoods;

    public String getItemJsonObject() { return itemJsonObject; }
    public void setItemJsonObject(String itemJsonObject) { this.itemJsonObject = itemJsonObject; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getItemName() { return itemName; }
    public void setItemName(String itemName) { this.itemName = itemName; }
    public String getMrp() { return mrp; }
    public void setMrp(String mrp) { this.mrp = mrp; }
    public String getSubTotal() { return subTotal; }
    public void setSubTotal(String subTotal) { this.subTotal = subTotal; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public String getItemType() { return itemType; }
    public void setItemType(String itemType) { this.itemType = itemType; }
    public String getCourseType() { return courseType; }
    public void setCourseType(String courseType) { this.courseType = courseType; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public boolean isHasPhysicalGoods() { return hasPhysicalGoods; }
    public void setHasPhysicalGoods(boolean hasPhysicalGoods) { this.hasPhysicalGoods = hasPhysicalGoods; }
}
