/*
 * Opens a BrowsingRequest's pay URL, using CustomTabBrowser when Chrome offers Custom Tabs and
 * AppBrowser otherwise. If CustomTabBrowser throws AmazonPayError, it records two metrics and
 * instead starts an ACTION_VIEW intent in a new task, carrying an application id and the headers
 * from buildHeaders. Errors from AppBrowser, or from starting that external intent, reach the
 * caller as AmazonPayError.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil;
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayError;

import java.util.Collections;

/**
 * Launches the Browser to the Pay URL
 * It launches Amazon Pay URL in CCT or AppBrowser, falling back to an external browser if CCT fails
 */
public class BrowsingLauncher {

    public static void launch(BrowsingRequest request, Context context) throws AmazonPayError {
        // CustomTabsClient.getPackageName returns null unless a listed package supports the Custom
        // Tabs service, so the check is effectively whether Chrome can host a custom tab.
        boolean isCustomTabAvailable =
                CustomTabsClient.getPackageName(context, Collections.singletonList("com.android.chrome")) != null;
        BrowserLauncher launcher =
                isCustomTabAvailable ? new CustomTabBrowser(context) : new AppBrowser(context);
        try {
            launcher.open(request);
        } catch (AmazonPayError amazonPayError) {
            // ONLY allow fall back for CCT (not AppBrowser)
            if (!(launcher instanceof CustomTabBrowser)) {
                // Rethrown unchanged, so an AppBrowser failure is never retried in an external
                // browser.
                throw amazonPayError;
            }
            InstrumentUtil.addMetricEvent(
                    "ExternalBrowserFallback",
                    "BrowsingExperience",
                    request.getStitchingId()
            );
            InstrumentUtil.addMetricEvent(
                    "ExternalBrowserInvoked",
                    "BrowsingManager",
                    request.getStitchingId()
            );
            try {
                Uri url = Uri.parse(request.getPayUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // For an app package "com.example.shop" this yields
                // "com.example.shop.amazon.apay".
                intent.putExtra("com.android.browser.application_id", context.getPackageName() + ".amazon.apay");

                Bundle b = buildHeaders(request);
                intent.putExtra("com.android.browser.headers", b);
                context.startActivity(intent);
            } catch (Exception exception) {
                InstrumentUtil.addMetricEvent(
                        "ExternalBrowserInvokedError",
                        "BrowsingManager",
                        request.getStitchingId()
                );
                // Any failure, such as no app resolving the ACTION_VIEW intent, is wrapped so
                // callers only handle AmazonPayError.
                throw new AmazonPayError(
                        "BROWSING_EXPERIENCE_ERROR",
                        "Unable to launch url on external browser",
                        exception
                );
            }
        }
    }

    public static Bundle buildHeaders(BrowsingRequest request) {
        Bundle b = new Bundle();

        b.putString("x-amz-sdk-version", "L.1.3.5");
        // The stitching id is sent as both the stitching and request id headers.
        b.putString("x-amz-sdk-stitching-id", request.getStitchingId());
        b.putString("x-amz-sdk-request-id", request.getStitchingId());
        b.putString("x-amz-sdk-client-id", request.getMerchantId());
        return b;
    }

}
