/*
 * Stand-in for Login with Amazon's AuthCancellation: a sign-in that ended without a grant. The
 * bundle holds the Cause's name under CAUSE_ID.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY;

public final class AuthCancellation {
    public enum Cause {
        /** The user refused the sign-in or the grant. */
        FAILED_AUTHENTICATION,
        /** The sign-in came back with neither a grant nor a refusal. */
        CANCELLED
    }

    private final Cause cause;

    public AuthCancellation(Bundle bundle) {
        cause = Cause.valueOf(bundle.getString(BUNDLE_KEY.CAUSE_ID.val));
    }

    public Cause getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "AuthCancellation(cause=" + cause + ")";
    }
}
