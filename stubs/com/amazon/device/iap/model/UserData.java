// Stand-in for the Amazon In-App Purchasing service (not rebuilt here): the signed-in user.
package com.amazon.device.iap.model;

public final class UserData {

    private final String userId;

    public UserData(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
