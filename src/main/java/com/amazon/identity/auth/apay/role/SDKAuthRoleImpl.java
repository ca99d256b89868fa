package com.amazon.identity.auth.apay.role;

import android.app.Activity;
import android.content.Intent;

import authstate.AuthRequestState;

import com.amazon.android.apay.commonlibrary.interfaces.internal.SDKAuthRole;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayCallback;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.apay.activity.AuthActivity;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Links Amazon Pay through AuthActivity and signs out through Login with Amazon. Each intent
 * carries a new AuthRequestState under "AuthRequest" and its stitching id under "stitchingId".
 */
public class SDKAuthRoleImpl implements SDKAuthRole {

    @Override
    public void startAuth(List<String> additionalAuthScopes, String clientId, String codeChallenge,
                          Activity activity, int launchCode) {
        activity.startActivityForResult(
                buildAuthIntent(activity, new ArrayList<>(additionalAuthScopes), codeChallenge),
                launchCode);
    }

    @Override
    public Intent getAuthorizationIntent(AmazonPayAuthorizationRequest request, Activity activity) {
        return buildAuthIntent(activity, new ArrayList<>(), request.getCodeChallenge());
    }

    /**
     * The client id is not needed here: Login with Amazon reads its own from the app's assets.
     * Success gives the callback a null bundle; a failure gives it an AmazonPayError with code
     * "SIGN_OUT_ERROR".
     */
    @Override
    public void signOut(String clientId, Activity activity, AmazonPayCallback callback) {
        AuthorizationManager.signOut(activity, new Listener<Void, AuthError>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(AuthError error) {
                callback.onError(new AmazonPayError("SIGN_OUT_ERROR", String.valueOf(error.getMessage()), error));
            }
        });
    }

    private static Intent buildAuthIntent(Activity activity, List<String> scopes, String codeChallenge) {
        String stitchingId = UUID.randomUUID().toString();
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra("AuthRequest", new AuthRequestState(stitchingId, scopes, codeChallenge));
        intent.putExtra("stitchingId", stitchingId);
        return intent;
    }
}
