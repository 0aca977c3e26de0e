// Stand-in for the Swrve SDK (its server can't be had here): the SDK's settings.
package com.swrve.sdk.config;

public class SwrveConfig {
    private String userId;
    private String senderId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
}
