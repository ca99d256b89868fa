/*
 * Stand-in for Login with Amazon's RequestContext: ties an authorization to its activity and Custom
 * Tab, and turns the redirect the activity receives into its listener's callback.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants.BUNDLE_KEY;

public final class RequestContext {
    public final Activity activity;
    public final CustomTabsIntent customTabsIntent;
    private AuthorizeListener listener;

    private RequestContext(Activity activity, CustomTabsIntent customTabsIntent) {
        this.activity = activity;
        this.customTabsIntent = customTabsIntent;
    }

    /** The redirect is read later from the activity's current intent, not from this one. */
    public static RequestContext create(Activity activity, Intent intent, CustomTabsIntent customTabsIntent) {
        return new RequestContext(activity, customTabsIntent);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    /**
     * With a redirect Uri in the activity's intent: a code is a success (and the stored grant),
     * "access_denied" a FAILED_AUTHENTICATION cancel, another error an AuthError, and neither a
     * CANCELLED cancel. Without one, nothing happens.
     */
    public void onResume() {
        Uri data = activity.getIntent().getData();
        if (data == null) {
            return;
        }
        try {
            Bundle results = new AuthorizationResponseParser().extractResultsBundle(data.getEncodedQuery(), null);
            if (results.containsKey(BUNDLE_KEY.CAUSE_ID.val)) {
                listener.onCancel(new AuthCancellation(results));
            } else if (results.getBoolean(BUNDLE_KEY.GET_AUTH_CODE.val)) {
                InternalAuthManager authManager = InternalAuthManager.getInstance(activity);
                String code = results.getString("code");
                Bundle grant = new Bundle();
                grant.putString(BUNDLE_KEY.AUTHORIZATION_CODE.val, code);
                grant.putString(BUNDLE_KEY.CLIENT_ID.val, authManager.getClientId());
                grant.putString(BUNDLE_KEY.REDIRECT_URI.val, authManager.getRedirectURI(activity));
                activity.getSharedPreferences(AuthorizationManager.GRANT_PREFS, Context.MODE_PRIVATE)
                        .edit().putString(BUNDLE_KEY.AUTHORIZATION_CODE.val, code).apply();
                listener.onSuccess(new AuthorizeResult(grant));
            } else {
                Bundle cancel = new Bundle();
                cancel.putString(BUNDLE_KEY.CAUSE_ID.val, AuthCancellation.Cause.CANCELLED.name());
                listener.onCancel(new AuthCancellation(cancel));
            }
        } catch (AuthError e) {
            listener.onError(e);
        }
    }
}
