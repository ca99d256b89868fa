package com.amazon.android.apay.commonlibrary.browsinglib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.android.apay.commonlibrary.R;
import com.amazon.android.apay.commonlibrary.browsinglib.browsing.BrowsingLauncher;
import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.exception.ApayUncaughtExceptionHandler;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.UUID;

/**
 * Activity that opens the Pay URL in a browser through Browsing Launcher.
 * On redirecting from browser it returns the redirected Uri as its result.
 * On no redirection it finishes with a User's Operation Cancellation error.
 */
public class BrowsingActivity extends AppCompatActivity {
    public static final Integer BROWSER_LAUNCH_DELAY_MS = 100;
    public BrowsingRequest request;
    public ApayUncaughtExceptionHandler exceptionHandler;

    /**
     * Lookup order is saved state, then the restored request, then the intent extra, else a new
     * random UUID; onDestroy passes null so the id comes from the request.
     */
    public final String resolveStitchingId(Bundle savedInstanceState) {
        String id;

        if (savedInstanceState != null) {
            id = savedInstanceState.getString("stitchingId");
        } else if (null != request) {
            id = request.getStitchingId();
        } else if (null != getIntent().getExtras()) {
            id = getIntent().getStringExtra("stitchingId");
        } else {
            id = UUID.randomUUID().toString();
        }

        return id;
    }

    /**
     * @param savedInstanceState Collects {@link BrowsingRequest} from intent extras.
     *                           Restore it from the [savedInstanceState] in case the Activity
     *                           is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set default exception handler for uncaught exception
        exceptionHandler = new ApayUncaughtExceptionHandler(this, "UNKNOWN");
        // Installed before any state is restored, because restoreState writes the stitching id
        // into this handler and would fail on a null field.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        setContentView(R.layout.browsing_activity);

        // Resolved before restoreState runs, so on a first creation request is still null and the
        // id comes from the intent extra or a fresh UUID.
        String stitchingId = resolveStitchingId(savedInstanceState);

        // A first creation reads the request from the intent extras and a recreation reads it from
        // saved state; both use the key "BrowsingActivityRequest".
        if (null == savedInstanceState) {
            Bundle extras = getIntent().getExtras();

            // With no extras there is no request, so the activity finishes cancelled with
            // PAYMENT_ERROR and returns before anything reads request.
            if (null == extras) {
                InstrumentUtil.addMetricEvent(
                        "IntentExtrasNotFound",
                        "BrowsingActivity",
                        stitchingId);
                AmazonPayError e = new AmazonPayError("PAYMENT_ERROR", "Invalid Request : Intent Extras not passed from 3p App");
                Intent errorIntent = buildErrorIntent(e);
                finishWithResult(errorIntent, Activity.RESULT_CANCELED);
                return;
            } else {
                restoreState(extras);
            }
        } else {
            restoreState(savedInstanceState);
        }

        InstrumentUtil.addMetricEvent(
                "OnCreateCalled",
                "BrowsingActivity",
                stitchingId
        );
    }

    @Override
    public void onDestroy() {
        InstrumentUtil.addMetricEvent(
                "OnDestroyCalled",
                "BrowsingActivity",
                resolveStitchingId(null));

        // reset default exception handler
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler.getPrevDefaultExceptionHandler());
        // The previous default handler is put back first, so no uncaught exception reaches this
        // handler after tearDown.
        exceptionHandler.tearDown();
        exceptionHandler = null;

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets the next onResume read the redirect Uri from getIntent; the flag keeps a
        // resume after a data-less new intent from being treated as a cancel.
        setIntent(intent);
        request.setIsNewIntentCalled(true);
        InstrumentUtil.addMetricEvent(
                "OnNewIntentCalled",
                "BrowsingActivity",
                request.getStitchingId()
        );
    }

    /**
     * Launches the browser on the first resume. On later resumes:
     * 1. User redirection from browser: finishes with the redirected Uri
     * 2. User cancellation: finishes with a cancellation error, unless a new intent has arrived
     */
    @Override
    public void onResume() {
        super.onResume();
        //launch browser if it hasn't already been started
        if (!request.isBrowserLaunched()) {
            InstrumentUtil.addMetricEvent(
                    "BrowsingInitiated",
                    "BrowsingActivity",
                    request.getStitchingId()
            );

            // post the launch on the main looper after a short delay
            Handler h = new Handler(Looper.getMainLooper());

            // Launch runs 100 ms later on the main looper; a launch failure finishes the activity
            // cancelled, carrying the AmazonPayError under "ERROR".
            h.postDelayed(() -> {
                        try {
                            BrowsingLauncher.launch(request, this);

                            InstrumentUtil.addMetricEvent(
                                    "OpenUrlSuccess",
                                    "BrowsingActivity",
                                    request.getStitchingId()
                            );
                        } catch (AmazonPayError e) {
                            Intent errorIntent = buildErrorIntent(e);
                            finishWithResult(errorIntent, Activity.RESULT_CANCELED);
                        }
                    },
                    BROWSER_LAUNCH_DELAY_MS);

            // Set right after posting, not inside the runnable, so a resume before the delayed
            // launch runs does not post a second launch.
            request.setIsBrowserLaunched(true);
            return;
        }

        // On later resumes, intent data is present only when the browser redirected back into this
        // activity.
        Intent browserIntent = getIntent();
        Uri redirectUri = browserIntent.getData();

        // redirecting from the Browser
        if (null != redirectUri) {
            InstrumentUtil.addMetricEvent(
                    "BrowserRedirectSuccess",
                    "BrowsingActivity",
                    request.getStitchingId()
            );
            // The result is the browser intent itself, with its Uri copied under "SUCCESS".
            browserIntent.putExtra("SUCCESS", getIntent().getData());
            finishWithResult(browserIntent, Activity.RESULT_OK);
        } else if (!request.isNewIntentCalled()) {
            InstrumentUtil.addMetricEvent(
                    "BrowsingCanceled",
                    "BrowsingActivity",
                    request.getStitchingId()
            );
            runOnUiThread(this::showCanceled);
        }
    }

    /**
     * @param savedInstanceState System triggers serialization of the object in onSaveInstance method.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Parcelling the request keeps the launched and new-intent flags across recreation.
        savedInstanceState.putParcelable("BrowsingActivityRequest", request);
        // resolveStitchingId reads it back first on recreation.
        savedInstanceState.putString("stitchingId", request.getStitchingId());
        super.onSaveInstanceState(savedInstanceState);
    }

    private void showCanceled() {
        TextView contentText = findViewById(R.id.loading_text);
        contentText.setText(R.string.canceling_your_amazon_pay_transaction);
        AmazonPayError amazonPayError = new AmazonPayError("PAYMENT_ERROR", "Operation Canceled by User");
        Intent errorIntent = buildErrorIntent(amazonPayError);
        finishWithResult(errorIntent, RESULT_CANCELED);
    }

    public final Intent buildErrorIntent(AmazonPayError e) {
        Bundle extras = new Bundle();
        extras.putParcelable("ERROR", e);
        return new Intent().putExtras(extras);
    }

    /**
     * @param resultIntent sends the result and marks the end of the activity
     * @param resultCode   RESULT_OK in case of successful redirection from browser else RESULT_CANCELED
     */
    public final void finishWithResult(Intent resultIntent, Integer resultCode) {
        setResult(resultCode, resultIntent);
        finish();
    }

    public final void restoreState(Bundle extras) {
        // Requires a non-null exceptionHandler and a request under "BrowsingActivityRequest"; both
        // intent extras and saved state use this key.
        request = extras.getParcelable("BrowsingActivityRequest");
        exceptionHandler.setStitchingId(request.getStitchingId());

        InstrumentUtil.addMetricEvent(
                "ExtractStateSuccess",
                "BrowsingActivity",
                request.getStitchingId()
        );
    }
}
