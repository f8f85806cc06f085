/*
 * Holds one store product as plain mutable fields: identifiers, text, pricing, validity,
 * pricing-plan and checkout flags, a list of ProductVariantOld variants, and a few fields declared
 * after the accessors (download status, progress, expiry, market availability). Amounts, counts
 * and sizes that arrive as text stay Strings, so callers parse them. Most strings default to "" or
 * "0", so getters return text before any setter runs. priceWithoutTax and sizeInMb have no
 * initializer and stay null until set.
 */
package com.galridex.reader.entities;

import java.io.Serializable;
import java.util.ArrayList;

/** A course, package or eBook of the store, as the server describes it (AppUtils.parseBookEntity / parseBook). */
public class BookEntity implements Serializable {
    private String bookId = "";
    private String bookIdExist = "";
    private String webUrlId = "";
    private String title = "";
    private String description = "";
    private String author = "";
    private String publisher = "";
    private String thumbnailUrl = "";
    /**
     * A fresh object counts as a "course" until setCourseType says otherwise.
     */
    private String courseType = "course";
    private String bookType = "";
    /**
     * price, mrp and discount are text that defaults to "0", so parsing a price that was never set
     * yields zero instead of failing on empty text.
     */
    private String price = "0";
    private String mrp = "0";
    private String discount = "0";
    /**
     * It has no initializer, so getPriceWithoutTax returns null until it is set, unlike price.
     */
    private String priceWithoutTax;
    private String validity = "";
    /**
     * It defaults to "none" rather than "", so callers see a named value before any validity is
     * set.
     */
    private String validityType = "none";
    private String displayLanguage = "";
    private String sampleCertificatePath = "";
    private String courseCreditLabel = "";
    /**
     * It is null until set, like priceWithoutTax, so callers must check it before using it as
     * text.
     */
    private String sizeInMb;
    private String totalQuestionCount = "";
    /**
     * It starts as "", not "[]", so code that parses it as a JSON array must handle the empty
     * case.
     */
    private String sampleSectionJsonArray = "";
    /**
     * It starts as "{}", the text of an empty JSON object, so parsing an unset value gives an
     * empty object rather than an error.
     */
    private String bookJsonObject = "{}";
    private String pricingPlanType = "";
    private String setupFee = "0";
    private String recurPeriod = "";
    /**
     * totalPayments and trialDays start at 0, and no setter rejects negative values.
     */
    private int totalPayments;
    private int trialDays;
    private boolean freeTrial;
    private boolean allowOffLine;
    private boolean sample;
    /**
     * This is one of only two flags that default to true, so a fresh object counts as available on
     * Android.
     */
    private boolean availableOnAndroid = true;
    private boolean availableForMembership;
    /**
     * This is the other flag that defaults to true, so an object never told otherwise reports a
     * pricing plan as added.
     */
    private boolean pricingPlanAdded = true;
    private boolean productVariant;
    private boolean hasPricingPlanV2;
    private boolean singleClickCheckout;
    private boolean hasPhysicalGoods;
    private boolean actionPartPayment;
    private boolean recurringCheckoutV2;
    /**
     * For this Serializable object to serialize, the ProductVariantOld values in this list must be
     * serializable too; otherwise writing it throws NotSerializableException.
     */
    private ArrayList<ProductVariantOld> productVariants = new ArrayList<>();

    /**
     * bookId and bookIdExist are separate fields with separate setters; setting one leaves the
     * other unchanged.
     */
    public String getBookId() { return bookId; }
    public void setBookId(String v) { bookId = v; }
    public String getBookIdExist() { return bookIdExist; }
    public void setBookIdExist(String v) { bookIdExist = v; }
    public String getWebUrlId() { return webUrlId; }
    public void setWebUrlId(String v) { webUrlId = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getDescription() { return description; }
    public void setDescription(String v) { description = v; }
    public String getAuthor() { return author; }
    public void setAuthor(String v) { author = v; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String v) { publisher = v; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String v) { thumbnailUrl = v; }
    public String getCourseType() { return courseType; }
    public void setCourseType(String v) { courseType = v; }
    public String getBookType() { return bookType; }
    public void setBookType(String v) { bookType = v; }
    public String getPrice() { return price; }
    public void setPrice(String v) { price = v; }
    public String getMrp() { return mrp; }
    public void setMrp(String v) { mrp = v; }
    public String getDiscount() { return discount; }
    public void setDiscount(String v) { discount = v; }
    public String getPriceWithoutTax() { return priceWithoutTax; }
    public void setPriceWithoutTax(String v) { priceWithoutTax = v; }
    public String getValidity() { return validity; }
    public void setValidity(String v) { validity = v; }
    public String getValidityType() { return validityType; }
    public void setValidityType(String v) { validityType = v; }
    public String getDisplayLanguage() { return displayLanguage; }
    public void setDisplayLanguage(String v) { displayLanguage = v; }
    public String getSampleCertificatePath() { return sampleCertificatePath; }
    public void setSampleCertificatePath(String v) { sampleCertificatePath = v; }
    public String getCourseCreditLabel() { return courseCreditLabel; }
    public void setCourseCreditLabel(String v) { courseCreditLabel = v; }
    public String getSizeInMb() { return sizeInMb; }
    public void setSizeInMb(String v) { sizeInMb = v; }
    public String getTotalQuestionCount() { return totalQuestionCount; }
    public void setTotalQuestionCount(String v) { totalQuestionCount = v; }
    public String getSampleSectionJsonArray() { return sampleSectionJsonArray; }
    public void setSampleSectionJsonArray(String v) { sampleSectionJsonArray = v; }
    public String getBookJsonObject() { return bookJsonObject; }
    public void setBookJsonObject(String v) { bookJsonObject = v; }
    public String getPricingPlanType() { return pricingPlanType; }
    public void setPricingPlanType(String v) { pricingPlanType = v; }
    public String getSetupFee() { return setupFee; }
    public void setSetupFee(String v) { setupFee = v; }
    public String getRecurPeriod() { return recurPeriod; }
    public void setRecurPeriod(String v) { recurPeriod = v; }
    public int getTotalPayments() { return totalPayments; }
    public void setTotalPayments(int v) { totalPayments = v; }
    public int getTrialDays() { return trialDays; }
    public void setTrialDays(int v) { trialDays = v; }
    public boolean isFreeTrial() { return freeTrial; }
    public void setFreeTrial(boolean v) { freeTrial = v; }
    public boolean isAllowOffLine() { return allowOffLine; }
    public void setAllowOffLine(boolean v) { allowOffLine = v; }
    public boolean isSample() { return sample; }
    public void setSample(boolean v) { sample = v; }
    public boolean isAvailableOnAndroid() { return availableOnAndroid; }
    public void setAvailableOnAndroid(boolean v) { availableOnAndroid = v; }
    public boolean isAvailableForMembership() { return availableForMembership; }
    public void setAvailableForMembership(boolean v) { availableForMembership = v; }
    public boolean isPricingPlanAdded() { return pricingPlanAdded; }
    public void setPricingPlanAdded(boolean v) { pricingPlanAdded = v; }
    public boolean isProductVariant() { return productVariant; }
    public void setProductVariant(boolean v) { productVariant = v; }
    public boolean isHasPricingPlanV2() { return hasPricingPlanV2; }
    public void setHasPricingPlanV2(boolean v) { hasPricingPlanV2 = v; }
    public boolean isSingleClickCheckout() { return singleClickCheckout; }
    public void setSingleClickCheckout(boolean v) { singleClickCheckout = v; }
    public boolean isHasPhysicalGoods() { return hasPhysicalGoods; }
    public void setHasPhysicalGoods(boolean v) { hasPhysicalGoods = v; }
    public boolean isActionPartPayment() { return actionPartPayment; }
    public void setActionPartPayment(boolean v) { actionPartPayment = v; }
    public boolean isRecurringCheckoutV2() { return recurringCheckoutV2; }
    public void setRecurringCheckoutV2(boolean v) { recurringCheckoutV2 = v; }
    /**
     * Returns the stored list itself, so callers that add variants change this object.
     */
    public ArrayList<ProductVariantOld> getProductVariants() { return productVariants; }
    /**
     * Stores the given list by reference; null replaces the empty default.
     */
    public void setProductVariants(ArrayList<ProductVariantOld> v) { productVariants = v; }
    /**
     * Although it is declared after the accessors, it is an ordinary field like the rest. It
     * starts as "Download" and changes through setDonloadStatus.
     */
    private String donloadStatus = "Download";
    /**
     * courseProgress starts at 0, and expired and availableForMarket start at false; their setters
     * store values unchecked.
     */
    private int courseProgress;
    private boolean expired;
    private boolean availableForMarket;
    public String getDonloadStatus() { return donloadStatus; }
    public void setDonloadStatus(String donloadStatus) { this.donloadStatus = donloadStatus; }
    public int getCourseProgress() { return courseProgress; }
    public void setCourseProgress(int courseProgress) { this.courseProgress = courseProgress; }
    public boolean isExpired() { return expired; }
    public void setExpired(boolean expired) { this.expired = expired; }
    public boolean isAvailableForMarket() { return availableForMarket; }
    public void setAvailableForMarket(boolean availableForMarket) { this.availableForMarket = availableForMarket; }
}
