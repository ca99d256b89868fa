/*
 * Stand-in for Login with Amazon's AuthorizationManager: starts an authorization in a Custom Tab
 * and signs out. The code granted last is kept in the GRANT_PREFS preferences until sign-out.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;

public final class AuthorizationManager {
    public static final String GRANT_PREFS = "com.amazon.identity.auth.device.grant";
    public static final String AUTHORIZE_ENDPOINT = "https://signin.example.com/oauth2/authorize";

    /** One sign-in endpoint serves every region here, so the region changes nothing. */
    public static void setRegion(Context context, String region) {
    }

    /**
     * Opens the sign-in page in the request context's Custom Tab. The answer comes back through
     * the redirect URI to RequestContext.onResume. Throws "Invalid API Key" without a client id.
     */
    public static void authorize(AuthorizeRequest request) throws AuthError {
        Activity activity = request.requestContext.activity;
        InternalAuthManager authManager = InternalAuthManager.getInstance(activity);
        StringBuilder scope = new StringBuilder();
        for (Scope s : request.scopes) {
            if (scope.length() > 0) {
                scope.append(' ');
            }
            scope.append(s.getName());
        }
        Uri uri = Uri.parse(AUTHORIZE_ENDPOINT).buildUpon()
                .appendQueryParameter("client_id", authManager.getClientId())
                .appendQueryParameter("scope", scope.toString())
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("redirect_uri", authManager.getRedirectURI(activity))
                .appendQueryParameter("code_challenge", request.codeChallenge)
                .appendQueryParameter("code_challenge_method", request.codeChallengeMethod)
                .build();
        request.requestContext.customTabsIntent.launchUrl(activity, uri);
    }

    /** Forgets the stored grant, then tells the listener. */
    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        if (context.getSharedPreferences(GRANT_PREFS, Context.MODE_PRIVATE).edit().clear().commit()) {
            listener.onSuccess(null);
        } else {
            listener.onError(new AuthError("Sign out failed"));
        }
    }
}
