/*
 * Stand-in for Login with Amazon's User: the signed-in user's profile entries.
 */
package com.amazon.identity.auth.device.api.authorization;

import java.util.Map;

public final class User {
    private final Map<String, String> userInfo;

    public User(Map<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }
}
