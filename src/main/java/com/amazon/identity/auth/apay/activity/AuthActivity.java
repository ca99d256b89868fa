/*
 * Runs one authorization-code sign-in with a PKCE verifier for the request state carried in its
 * intent, and returns the outcome to its caller through setResult. onCreate loads the
 * AuthRequestState from saved state or intent extras and installs a process-wide
 * uncaught-exception handler. The first onResume starts authorization in a Custom Tab, and later
 * resumes handle redirect data, an "authResponse" string extra, or a delayed service check.
 * Outcomes from AuthorizeCallback or handleAuthResponse go to the onAuthorize methods, which
 * ignore them once the cancelled or userDenied flag is set. Every exit goes through
 * finishWithResult.
 */
package com.amazon.identity.auth.apay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import authstate.AuthRequestState;

import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.Constants;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.authorization.AuthorizationResponseParser;
import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.authorization.ServiceConnectionState;
import com.amazon.identity.auth.device.authorization.ThirdPartyAuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class AuthActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance and replaced each time an authorization starts.
     */
    public static CustomTabsIntent customTabsIntent;
    /**
     * Runs every delayed task of this activity: showing the cancel button, the delayed cancel, the
     * service check and the canceling finish.
     */
    public final Handler handler = new Handler();
    public RequestContext requestContext;
    public ApayUncaughtExceptionHandler exceptionHandler;
    /**
     * Holds the flags that steer the lifecycle methods and is saved as a parcel across recreation.
     * It is null after onDestroy.
     */
    public AuthRequestState authRequest;
    public Runnable delayedCancelTask;
    public Runnable showCancelButtonTask;

    /**
     * Setting cancelled first makes any late authorize callback log a False* event and return, so
     * only this DENIED result is set. Unlike the back button, it returns RESULT_OK.
     */
    public void onCancelBtnClick(View view) {
        authRequest.cancelled = true;
        InstrumentUtil.addMetricEvent(
                "CancelBtnClick",
                "LWA_LITE_SDK.AUTH_RESPONSE",
                authRequest.stitchingId);
        View cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.INVISIBLE);

        Intent resultIntent = new Intent();
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("AUTH_STATUS", "DENIED");
        resultIntent.putExtras(resultBundle);
        finishWithResult(resultIntent, RESULT_OK, authRequest.stitchingId);
    }

    /**
     * The two fixed scopes always come first, followed by the caller's scopes in order, with no
     * de-duplication. For example, ["x"] gives 3 scopes, and null or an empty list gives only the
     * fixed 2.
     */
    public static Scope[] buildScopes(List<String> scopes) {
        List<Scope> scopeList = new ArrayList<Scope>();
        scopeList.add(ScopeFactory.scopeNamed("payments::conduct_silentpay"));
        scopeList.add(ScopeFactory.scopeNamed("profile:user_id"));
        if (!Objects.isNull(scopes) && !scopes.isEmpty()) {
            for (String scope : scopes) {
                scopeList.add(ScopeFactory.scopeNamed(scope));
            }
        }

        return scopeList.toArray(new Scope[scopeList.size()]);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Priority order: the saved state, then the intent extra (null if that key is absent),
        // then a random UUID when the intent has no extras.
        String stitchingId = null;
        Bundle intentBundle = getIntent().getExtras();
        if (Objects.nonNull(savedInstanceState)) {
            stitchingId = savedInstanceState.getString("stitchingId");
        } else {
            if(Objects.nonNull(getIntent().getExtras())) {
                stitchingId = getIntent().getStringExtra("stitchingId");
            } else {
                stitchingId = UUID.randomUUID().toString();
            }
        }

        // finish() does not return from onCreate, so the steps below still run. restoreState then
        // gets null extras and also reports an error.
        if (Objects.isNull(intentBundle)) {
            finishWithError("INVALID_REQUEST", "Invalid request", stitchingId);
        }
        // Installed for the whole process; onDestroy puts the previous default handler back.
        exceptionHandler = new ApayUncaughtExceptionHandler(this, stitchingId);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        // An empty saved bundle counts as absent, so the state comes from the intent extras
        // instead.
        if (Objects.nonNull(savedInstanceState) && !savedInstanceState.isEmpty()) {
            restoreState(savedInstanceState);
        } else {
            restoreState(getIntent().getExtras());
        }

        setContentView(R.layout.activity_browser_apay);
        ((TextView) findViewById(R.id.loading_text)).setText(R.string.processing_text);
        // showCancelButtonTask only shows the button, while delayedCancelTask also records a
        // metric. The copy capturedStitchingId exists because a lambda needs an effectively final
        // variable.
        showCancelButtonTask = () -> findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
        String capturedStitchingId = stitchingId;
        delayedCancelTask = () -> {
            findViewById(R.id.cancelBtn).setVisibility(View.VISIBLE);
            InstrumentUtil.addMetricEvent("DelayedCancel", "LWA_LITE_SDK.BUSINESS_METRICS",
                    capturedStitchingId);
        };

        InstrumentUtil.addMetricEvent("OnCreateCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION",
                stitchingId);
    }

    @Override
    public final void onStop() {
        // onResume reads stopCount and stopped. Removing delayedCancelTask stops the 12-second
        // timer from firing while the activity is in the background.
        authRequest.stopped = true;
        authRequest.stopCount += 1;
        handler.removeCallbacks(delayedCancelTask);
        super.onStop();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstrumentUtil.addMetricEvent(
                "SaveStateSuccess",
                "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION",
                authRequest.stitchingId);
        // Same keys that onCreate and restoreState read back.
        outState.putString("stitchingId", authRequest.stitchingId);
        // Read back by restoreState after recreation, together with the authorizeStarted, stopped
        // and cancel flags.
        outState.putParcelable("AuthRequest", authRequest);
    }

    @Override
    public final void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // setIntent makes the following onResume read this intent's redirect data and extras.
        // newIntentReceived suppresses the 6-second cancel button and picks the CCT or SSO success
        // metric.
        setIntent(intent);
        authRequest.newIntentReceived = true;
        InstrumentUtil.addMetricEvent("OnNewIntentCalled", "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION",
                authRequest.stitchingId);
    }

    @Override
    public final void onResume() {
        super.onResume();
        String stitchingId = authRequest.stitchingId;
        // A count above 1 means the activity has been stopped at least twice.
        if (authRequest.stopCount > 1) {
            InstrumentUtil.addMetricEvent("AppSwitchDone",
                    "LWA_LITE_SDK.BUSINESS_METRICS",
                    stitchingId);
        }

        // Runs only on the first resume of a request. authorizeStarted is set after the try even
        // when setup fails, and because it is saved with the state, recreation never starts a
        // second authorization.
        if (!authRequest.authorizeStarted) {
            // auth start we would set delayedCancelTask to run 12 seconds later
            handler.postDelayed(delayedCancelTask, 12000);
            InstrumentUtil.addMetricEvent("AuthInitialize", "LWA_LITE_SDK.AUTH_OPERATION",
                    authRequest.stitchingId);
            try {
                CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(Color.WHITE)
                        .build();
                customTabsIntent = new CustomTabsIntent.Builder()
                        .setShowTitle(true)
                        .setDefaultColorSchemeParams(params)
                        .build();
                // Restricts the custom tab to one browser package.
                customTabsIntent.intent.setPackage("com.android.chrome");

                // Only an instance that ran this block has a requestContext; after recreation it
                // is null, so onResume takes the authResponse path below.
                requestContext = RequestContext.create(this, getIntent(), customTabsIntent);
                requestContext.registerListener(new AuthorizeCallback());

                AuthorizeRequest.Builder builder = new AuthorizeRequest.Builder(requestContext);

                // Sends the code verifier from the request state with the "S256" method. User data
                // is not returned, only the authorization code.
                AuthorizeRequest request = builder.addScopes(buildScopes(authRequest.scopes))
                        .shouldReturnUserData(false)
                        .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                        .withProofKeyParameters(authRequest.codeVerifier, "S256")
                        .splitSignInForSubRegion(Constants.AuthConstants.b)
                        .build();

                AuthorizationManager.setRegion(this, Constants.AuthConstants.a);
                AuthorizationManager.authorize(request);

            } catch (Exception e) {
                // Only this exact exception message maps to INVALID_API_KEY_ERROR; any other
                // failure maps to AUTH_FAILURE.
                if (Objects.equals(e.getMessage(), "Invalid API Key")) {
                    finishWithError("INVALID_API_KEY_ERROR", "Invalid API key provided",
                            authRequest.stitchingId);
                } else {
                    finishWithError("AUTH_FAILURE", "Authorisation failed",
                            authRequest.stitchingId);
                }
            }
            authRequest.authorizeStarted = true;
            // Nothing else in onResume runs on the resume that starts authorization.
            return;
        }

        Intent intent = getIntent();
        // Redirect data means the browser returned here, so the intent's own extras go back with
        // AUTH_STATUS GRANTED. Finishing does not return, so the checks below still run.
        if (null != intent.getData()) {
            InstrumentUtil.addMetricEvent("CCTAuthRedirectSuccess",
                    "LWA_LITE_SDK.AUTH_OPERATION", stitchingId);
            Bundle response = intent.getExtras();
            response.putSerializable("AUTH_STATUS", "GRANTED");
            intent.putExtras(response);
            finishWithResult(intent, RESULT_OK,
                    authRequest.stitchingId);
        }

        // Stopped with no new intent means the user came back without a redirect, so the cancel
        // button appears after 6 seconds.
        if (authRequest.stopped && !authRequest.newIntentReceived) {
            handler.postDelayed(showCancelButtonTask, 6000);
        }

        if (null != requestContext) {
            requestContext.onResume();
        } else {
            String authResponse = getIntent().getStringExtra("authResponse");
            if (Objects.nonNull(authResponse)) {
                try {
                    handleAuthResponse(authResponse);
                } catch (AuthError e) {
                    // authRequest is null only after onDestroy; it is then rebuilt from the intent
                    // extras so the flags below can be read.
                    if (Objects.isNull(authRequest) && Objects.nonNull(getIntent().getExtras())) {
                        restoreState(getIntent().getExtras());
                        InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE",
                                authRequest.stitchingId);
                    }
                    String metricStitchingId = authRequest.stitchingId;
                    if (authRequest.cancelled || authRequest.userDenied) {
                        // Ignore errors if user has clicked the cancel button or denies transaction
                        InstrumentUtil.addMetricEvent(
                                "FalseLoginFailed",
                                "LWA_LITE_SDK.AUTH_RESPONSE",
                                metricStitchingId);
                    } else {
                        InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE",
                                metricStitchingId);
                        finishWithError("START_BROWSING_ERROR", e.getMessage(),
                                metricStitchingId);
                    }
                } catch (Exception e) {
                    finishWithError("AUTH_FAILURE", "Authorisation failed",
                            authRequest.stitchingId);
                }
            } else {
                // Cancel if the authorization service connection was never initiated
                handler.postDelayed(() -> {
                    if (!isFinishing()) {
                        // Checked 200 ms later and skipped if the activity is already finishing. A
                        // connection still UNINITIATED by then leads to cancelling.
                        if (ThirdPartyAuthorizationHelper.serviceStatus == ServiceConnectionState.UNINITIATED) {
                            cancelAuthorization();
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Reached only from showCancelingThenFinish, one second after the canceling text is shown.
     */
    private void onLoginDroppedOff(String errorCode) {
        InstrumentUtil.addMetricEvent("LoginDroppedOff", "LWA_LITE_SDK.BUSINESS_METRICS",
                authRequest.stitchingId);
        finishWithError(errorCode, "Auth cancelled", authRequest.stitchingId);
    }

    private void showCancelingThenFinish(String errorCode) {
        ((TextView) findViewById(R.id.loading_text))
                .setText("Canceling your Amazon Pay authorization");
        // Keep the canceling text on screen for a second before finishing; onDestroy removes it
        handler.postDelayed(() -> onLoginDroppedOff(errorCode), 1000);
    }

    @Override
    public final void onBackPressed() {
        // After the cancel button, back presses are swallowed so no second result replaces the one
        // already set.
        if (authRequest.cancelled) {
            InstrumentUtil.addMetricEvent(
                    "BackBtnClickAfterCancel",
                    "LWA_LITE_SDK.AUTH_RESPONSE",
                    authRequest.stitchingId);
            return;
        }
        InstrumentUtil.addMetricEvent(
                "BackBtnClick",
                "LWA_LITE_SDK.AUTH_RESPONSE",
                authRequest.stitchingId);
        // userDenied makes late authorize callbacks ignore their outcome. The result is DENIED
        // with RESULT_CANCELED.
        authRequest.userDenied = true;
        Intent resultIntent = new Intent();
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("AUTH_STATUS", "DENIED");
        resultIntent.putExtras(resultBundle);
        finishWithResult(resultIntent, RESULT_CANCELED, authRequest.stitchingId);
    }

    /**
     * Marks the request as cancelled and finishes this activity on the UI thread.
     */
    public final void cancelAuthorization() {
        authRequest.cancelled = true;
        // runOnUiThread lets callers on any thread reach the view and handler work in
        // showCancelingThenFinish.
        runOnUiThread(() -> showCancelingThenFinish("AuthCancelled"));
    }

    public final void finishWithError(String errorCode, String errorMessage, String stitchingId) {
        // The error code is the metric event name and the message is its second argument. The
        // result itself holds only an AmazonPayError with code "AUTH_ERROR" and errorCode as its
        // message.
        InstrumentUtil.addMetricEvent(errorCode, errorMessage, stitchingId);
        AmazonPayError apayErr = new AmazonPayError("AUTH_ERROR", errorCode);
        Bundle resultBundle = new Bundle();
        resultBundle.putParcelable("ERROR", apayErr);
        Intent resultIntent = new Intent().putExtras(resultBundle);
        finishWithResult(resultIntent, RESULT_CANCELED, stitchingId);
    }

    public final void finishWithResult(Intent resultIntent, int resultCode, String stitchingId) {
        InstrumentUtil.addMetricEvent("AUTHORIZE.OperationCompleted",
                "AUTHORIZE",
                stitchingId);
        // The result must be set before finish() so the caller receives it.
        setResult(resultCode, resultIntent);
        InstrumentUtil.addMetricEvent("AuthComplete", "LWA_LITE_SDK.BUSINESS_METRICS",
                stitchingId);
        finish();
    }

    @Override
    public final void onDestroy() {
        // Callbacks that arrive after this rebuild the state from the intent extras.
        authRequest = null;
        if (!Objects.isNull(findViewById(R.id.cancelBtn))) {
            findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
        }
        // Every task posted on handler (cancel button, delayed cancel check and finish) is removed:
        // they read authRequest, which is null from here on.
        handler.removeCallbacksAndMessages(null);
        // The previous default handler is restored before tearDown, and the field is cleared
        // afterwards.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler.getPrevDefaultExceptionHandler());
        exceptionHandler.tearDown();
        exceptionHandler = null;
        super.onDestroy();
    }

    /**
     * Restores the state from savedInstanceState for this activity.
     */
    public final void restoreState(Bundle savedInstanceState) {
        // With a bundle, the id comes from it and may be null. Without one, it comes from the
        // intent extra or a fresh UUID.
        String stitchingId = null;
        if (Objects.nonNull(savedInstanceState)) {
            stitchingId = savedInstanceState.getString("stitchingId");
        } else {
            if(Objects.nonNull(getIntent().getExtras())) {
                stitchingId = getIntent().getStringExtra("stitchingId");
            } else {
                stitchingId = UUID.randomUUID().toString();
            }
        }
        authRequest = null;
        if (Objects.nonNull(savedInstanceState)) {
            // A bundle without the "AuthRequest" parcel leaves authRequest null, and the activity
            // finishes with AUTH_FAILURE.
            authRequest = savedInstanceState.getParcelable("AuthRequest");
        }
        if (Objects.isNull(authRequest)) {
            InstrumentUtil.addMetricEvent("ExtractStateFailed",
                    "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);
            finishWithError("AUTH_FAILURE", "NullAuthRequestExtracted", stitchingId);
            return;
        }
        InstrumentUtil.addMetricEvent("ExtractStateSuccess",
                "LWA_LITE_SDK.AUTH_ACTIVITY_OPERATION", stitchingId);
    }

    public final void onAuthorizeSuccess(AuthorizeResult result) {
        // The listener can fire after onDestroy has nulled authRequest, so the state is rebuilt
        // from the intent extras first.
        if (Objects.isNull(authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreState(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE",
                    authRequest.stitchingId);
        }

        if (authRequest.cancelled || authRequest.userDenied) {
            // Ignore success result if user has clicked the cancel button or denies transaction
            InstrumentUtil.addMetricEvent(
                    "FalseLoginSuccess",
                    "LWA_LITE_SDK.AUTH_RESPONSE",
                    authRequest.stitchingId);
            return;
        }

        // Only the metric name depends on this flag; the result is built the same way either way.
        if (authRequest.newIntentReceived) {
            InstrumentUtil.addMetricEvent("CCTAuthSuccess",
                    "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        } else {
            InstrumentUtil.addMetricEvent("SSOAuthSuccess",
                    "LWA_LITE_SDK.AUTH_RESPONSE", authRequest.stitchingId);
        }
        Intent resultIntent = new Intent();
        Bundle resultBundle = new Bundle();

        // The caller receives authCode, lwaClientId and redirectUri, plus AUTH_STATUS GRANTED,
        // with RESULT_OK.
        resultBundle.putSerializable("authCode", result.getAuthorizationCode());
        resultBundle.putSerializable("lwaClientId", result.getClientId());
        resultBundle.putSerializable("redirectUri", result.getRedirectURI());
        resultIntent.putExtras(resultBundle);

        Bundle response = resultIntent.getExtras();
        response.putSerializable("AUTH_STATUS", "GRANTED");
        resultIntent.putExtras(response);
        finishWithResult(resultIntent, RESULT_OK, authRequest.stitchingId);
    }

    public final void onAuthorizeCancel(AuthCancellation cancellation) {
        if (Objects.isNull(authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreState(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE",
                    authRequest.stitchingId);
        }
        String metricStitchingId = authRequest.stitchingId;
        if (authRequest.cancelled || authRequest.userDenied) {
            // Ignore errors if user has clicked the cancel button or denies transaction
            InstrumentUtil.addMetricEvent(
                    "FalseLoginCanceled",
                    "LWA_LITE_SDK.AUTH_RESPONSE",
                    metricStitchingId);
            return;
        }

        InstrumentUtil.addMetricEvent("AuthCancelled",
                "LWA_LITE_SDK.AUTH_RESPONSE", metricStitchingId);
        // FAILED_AUTHENTICATION maps to DENIED and any other cause to FAILURE, both with
        // RESULT_OK.
        if (cancellation.getCause() == AuthCancellation.Cause.FAILED_AUTHENTICATION) {
            Intent resultIntent = new Intent();
            Bundle resultBundle = new Bundle();
            resultBundle.putSerializable("AUTH_STATUS", "DENIED");
            resultIntent.putExtras(resultBundle);
            finishWithResult(resultIntent, RESULT_OK, authRequest.stitchingId);
        } else {
            Intent resultIntent = new Intent();
            Bundle resultBundle = new Bundle();
            resultBundle.putSerializable("AUTH_STATUS", "FAILURE");
            resultIntent.putExtras(resultBundle);
            finishWithResult(resultIntent, RESULT_OK, authRequest.stitchingId);
        }
    }

    public final void onAuthorizeError(AuthError error) {
        if (Objects.isNull(authRequest) && Objects.nonNull(getIntent().getExtras())) {
            restoreState(getIntent().getExtras());
            InstrumentUtil.addMetricEvent("ListenerInvokedAfterActivityDestroyed", "LWA_LITE_SDK.AUTH_RESPONSE",
                    authRequest.stitchingId);
        }
        String metricStitchingId = authRequest.stitchingId;

        if (authRequest.cancelled || authRequest.userDenied) {
            // Ignore errors if user has clicked the cancel button or denies transaction
            InstrumentUtil.addMetricEvent(
                    "FalseLoginFailed",
                    "LWA_LITE_SDK.AUTH_RESPONSE",
                    metricStitchingId);
            return;
        }

        InstrumentUtil.addMetricEvent("AuthError", "LWA_LITE_SDK.AUTH_RESPONSE",
                metricStitchingId);
        // The error's message goes only into the metric; the result carries START_BROWSING_ERROR.
        finishWithError("START_BROWSING_ERROR", error.getMessage(),
                metricStitchingId);
    }

    public final void handleAuthResponse(String authResponse) throws AuthError {

        // Parse the auth response handed over in the intent and report it like a listener callback
        AuthorizationResponseParser parser = new AuthorizationResponseParser();
        Bundle resultsBundle = parser.extractResultsBundle(authResponse, null);
        // A CAUSE_ID key marks the response as a cancellation, which is handled like a listener
        // cancel.
        if (resultsBundle.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
            AuthCancellation authCancellation = new AuthCancellation(resultsBundle);
            onAuthorizeCancel(authCancellation);
        } else {
            // A missing or false GET_AUTH_CODE flag and an empty or null code both end with
            // AUTH_FAILURE.
            if (!resultsBundle.getBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, false)) {
                InstrumentUtil.addMetricEvent("ReturnAuthCodeFalse",
                        "LWA_LITE_SDK.AUTH_RESPONSE",
                        authRequest.stitchingId);
                finishWithError("AUTH_FAILURE",
                        "Authorisation failed", authRequest.stitchingId);
                return;
            }
            String authCode = resultsBundle.getString("code");
            if (TextUtils.isEmpty(authCode)) {
                InstrumentUtil.addMetricEvent("EmptyCode",
                        "LWA_LITE_SDK.AUTH_RESPONSE",
                        authRequest.stitchingId);
                finishWithError("AUTH_FAILURE",
                        "Authorisation failed", authRequest.stitchingId);
                return;
            }

            // The client id and redirect URI come from InternalAuthManager, not from the response,
            // so onAuthorizeSuccess gets the same fields as a listener result.
            Bundle bundle = new Bundle();
            bundle.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, authCode);
            bundle.putString(AuthzConstants.BUNDLE_KEY.CLIENT_ID.val,
                    InternalAuthManager.getInstance(this).getClientId());
            bundle.putString(AuthzConstants.BUNDLE_KEY.REDIRECT_URI.val,
                    InternalAuthManager.getInstance(this).getRedirectURI(this));
            AuthorizeResult authorizeResult = new AuthorizeResult(bundle);
            onAuthorizeSuccess(authorizeResult);
        }
    }

    /**
     * Forwards each listener outcome to the matching method of the enclosing activity instance.
     */
    public final class AuthorizeCallback extends AuthorizeListener {
        @Override
        public final void onSuccess(AuthorizeResult result) {
            AuthActivity.this.onAuthorizeSuccess(result);
        }

        @Override
        public final void onError(AuthError error) {
            AuthActivity.this.onAuthorizeError(error);
        }

        @Override
        public final void onCancel(AuthCancellation cancellation) {
            AuthActivity.this.onAuthorizeCancel(cancellation);
        }
    }
}
