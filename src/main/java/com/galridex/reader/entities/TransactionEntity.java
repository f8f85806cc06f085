/*
 * Holds one sale as display-ready strings, each with a getter and setter. Nothing is parsed or
 * validated, and every field is null until set. Because amount and date are already formatted
 * text, comparing or summing them means parsing that text back.
 */
package com.galridex.reader.entities;

/** One sale in the sales dashboard, as shown (amount with its symbol, date formatted). */
public class TransactionEntity {
    /**
     * All ten fields are Strings declared on one line, and items is a single string, not a list.
     */
    private String amount, channel, date, status, userName, userPhone, txnId, orderId, items, profilePicUrl;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserPhone() { return userPhone; }
    public void setUserPhone(String userPhone) { this.userPhone = userPhone; }
    public String getTxnId() { return txnId; }
    public void setTxnId(String txnId) { this.txnId = txnId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getItems() { return items; }
    public void setItems(String items) { this.items = items; }
    public String getProfilePicUrl() { return profilePicUrl; }
    public void setProfilePicUrl(String profilePicUrl) { this.profilePicUrl = profilePicUrl; }
}
