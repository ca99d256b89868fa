/*
 * Stand-in for Login with Amazon's AuthzConstants: the bundle keys of authorization results.
 */
package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {
    public enum BUNDLE_KEY {
        CAUSE_ID("causeId"),
        GET_AUTH_CODE("getAuthCode"),
        AUTHORIZATION_CODE("authorizationCode"),
        CLIENT_ID("clientId"),
        REDIRECT_URI("redirectUri"),
        PROFILE("profile");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }
}
