/*
 * Stand-in for Login with Amazon's AuthorizeResult: the code, client id and redirect URI of a grant.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY;

public final class AuthorizeResult {
    private final Bundle bundle;

    public AuthorizeResult(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getAuthorizationCode() {
        return bundle.getString(BUNDLE_KEY.AUTHORIZATION_CODE.val);
    }

    public String getClientId() {
        return bundle.getString(BUNDLE_KEY.CLIENT_ID.val);
    }

    public String getRedirectURI() {
        return bundle.getString(BUNDLE_KEY.REDIRECT_URI.val);
    }
}
