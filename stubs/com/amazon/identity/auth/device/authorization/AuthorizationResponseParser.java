/*
 * Stand-in for Login with Amazon's AuthorizationResponseParser: reads an authorization response
 * in query-string form ("code=...&..." or "error=...") into a results bundle.
 */
package com.amazon.identity.auth.device.authorization;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY;

public final class AuthorizationResponseParser {

    /**
     * A code goes under "code" with GET_AUTH_CODE true; "access_denied" sets CAUSE_ID to
     * FAILED_AUTHENTICATION; another error throws an AuthError with its description, or else its
     * name. A response with neither gives an empty bundle. redirectUri is not checked here.
     */
    public Bundle extractResultsBundle(String response, String redirectUri) throws AuthError {
        Uri uri = new Uri.Builder().encodedQuery(response).build();
        String code = uri.getQueryParameter("code");
        String error = uri.getQueryParameter("error");
        Bundle results = new Bundle();
        if (code != null) {
            results.putString("code", code);
            results.putBoolean(BUNDLE_KEY.GET_AUTH_CODE.val, true);
        } else if ("access_denied".equals(error)) {
            results.putString(BUNDLE_KEY.CAUSE_ID.val, AuthCancellation.Cause.FAILED_AUTHENTICATION.name());
        } else if (error != null) {
            String description = uri.getQueryParameter("error_description");
            throw new AuthError(description != null ? description : error);
        }
        return results;
    }
}
